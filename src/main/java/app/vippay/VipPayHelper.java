/*
 * Starts a VIP purchase from an Activity through either Alipay or WeChat Pay. The caller sets
 * product index, product id and pay type, then calls pay. pay picks the channel from payType and
 * creates the matching payment center on first use. Messages from the centers come back through a
 * MessageCallback and are shown in an info dialog over the stored Activity.
 */
package app.vippay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelvetor.bookshop.charge.alipay.AlipayCenter;
import com.pelvetor.bookshop.charge.wxpay.WXPayCenter;
import com.pelvetor.bookshop.plusvip.adapter.BSPlusVipProductsAdapter;

import app.model3.RechargeOption;
import app.util.VerifyDialogs;
import util.ToastUtil;

import java.lang.ref.WeakReference;

public class VipPayHelper {

    public Activity activity;
    public String payType;
    public WXPayCenter wxPayCenter;
    public AlipayCenter alipayCenter;
    /**
     * productIndex and productId are passed unchanged to whichever payment center runs, so set
     * both before calling pay.
     */
    public int productIndex;
    public long productId;

    public VipPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void setProductIndex(int productIndex) {
        this.productIndex = productIndex;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public static Activity getActivity(VipPayHelper helper) {
        return helper.activity;
    }

    /**
     * Asks the PackageManager whether any activity handles a VIEW intent for the alipays scheme; a
     * null component means none does.
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    // --------------------------------------------alipay-----------------------------------

    public final void payWithAlipay() {
        // Shows a toast and stops before creating any payment center when nothing handles the
        // alipays scheme.
        if (!isAlipayInstalled(activity)) {
            ToastUtil.show("请先安装支付宝APP");
            return;
        }
        if (alipayCenter == null) {
            alipayCenter = new AlipayCenter(activity);
            alipayCenter.setOnAlipayCallback(new AlipayCallback(this));
        }
        alipayCenter.startPlusVipWXPay(productIndex, productId, new BSPlusVipProductsAdapter.MessageCallback() {
            @Override
            public void onMessage(String message) {
                Dialog dialog = VerifyDialogs.showInfoDialog(getActivity(VipPayHelper.this), "温馨提示", message, "确定");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.show();
            }
        });
    }

    public static class AlipayCallback implements AlipayCenter.OnAlipayCallback {

        /**
         * The weak reference leaves the helper collectable while the payment center still holds
         * this callback. Each method returns early once the helper is gone.
         */
        public final WeakReference<VipPayHelper> helperRef;

        public AlipayCallback(VipPayHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void onAlipayCancel() {
            VipPayHelper helper = helperRef.get();
            if (helper == null) return;

        }

        @Override
        public void onAlipayFail() {
            VipPayHelper helper = helperRef.get();
            if (helper == null) return;

        }

        @Override
        public void onAlipaySuccess() {
            VipPayHelper helper = helperRef.get();
            if (helper == null) return;

        }
    }


    // --------------------------------------------wxpay----------------------------------

    public static WXPayCenter.OnWXpayCallback wxPayCallback;

    /**
     * wxPayCallback is static and shared by every helper. Clearing it lets the next call to pay
     * create a fresh one bound to that helper.
     */
    public void clearWxCallback() {
        if (wxPayCallback != null) {
            wxPayCallback = null;
        }
    }

    public void pay() {
        // Only the first pay after a clear creates the callback, so the callback stays tied to the
        // helper that created it.
        if (wxPayCallback == null) {
            wxPayCallback = new WxPayCallback(this);
        }
        // payType must be set first, because equals is called on it and a null value throws
        // NullPointerException. Any value other than the ALIPAY name, including unknown ones, goes
        // to WeChat Pay.
        if (payType.equals(RechargeOption.RechargeType.WEIXIN.name())) {
            payWithWeixin();
        } else if (payType.equals(RechargeOption.RechargeType.ALIPAY.name())) {
            payWithAlipay();
        } else {
            payWithWeixin();
        }
    }

    public final void payWithWeixin() {
        // Created on first use and reused afterwards. Unlike the Alipay path, there is no
        // installed-app check here.
        if (wxPayCenter == null) {
            wxPayCenter = new WXPayCenter(activity);
        }
        wxPayCenter.startPlusVipWXPay(productIndex, productId, new BSPlusVipProductsAdapter.MessageCallback() {

            @Override
            public void onMessage(String message) {
                Dialog dialog = VerifyDialogs.showInfoDialog(getActivity(VipPayHelper.this), "温馨提示", message, "确定");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.show();

            }
        });
    }

    public static class WxPayCallback implements WXPayCenter.OnWXpayCallback {

        public final WeakReference<VipPayHelper> helperRef;

        public WxPayCallback(VipPayHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void onWXpaySuccess() {
        }

        @Override
        public void onWXpayFail() {
        }

        @Override
        public void onWXpayCancel() {
        }

    }

}
