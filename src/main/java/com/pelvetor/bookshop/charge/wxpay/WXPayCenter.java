/*
 * Starts WeChat payments from order data fetched from the server and hands the resulting request
 * to the WeChat SDK. There are two entry points. startPlusVipWXPay requests a Plus VIP order
 * through PlusMemberApi with RxJava. startWXPayNew goes through the inherited getPayOrderInfo and
 * gets its result through MyGetOrderInfoListener. Both set isPaying and show the progress dialog,
 * clear both when a result arrives, check that the WeChat client is installed, and then call
 * sendPayReq. Failures are shown as toasts and reported through the optional OnWXpayCallback.
 */
package com.pelvetor.bookshop.charge.wxpay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.plusvip.adapter.BSPlusVipProductsAdapter;
import com.pelvetor.bookshop.view.NormalProgressDialog2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.entity.PayOrderInfo;
import com.pelvetor.network.entity.PlusThirdPayOrderDTO;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import api.ApiClient;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.network.api.PlusMemberApi;
import app.rx.BaseObserver;
import app.vip.VipConstants;
import util.ToastUtil;

/**
 * 微信支付功能
 */
public class WXPayCenter extends ThirdPayHelper {
    /**
     * Used both to build the progress dialog and to create each IWXAPI instance.
     */
    private Context context;
    /**
     * Bound to the looper of the constructing thread, so work posted from MyGetOrderInfoListener
     * runs on that thread.
     */
    private Handler mHandler;
    /**
     * Set when a payment starts and cleared in every result branch. startWXPayNew ignores calls
     * while it is set.
     */
    private boolean isPaying;
    public static final String TAG = "WXPay";
    // 进度圈对话框
    private NormalProgressDialog2 dialog;
    // 支付回调
    private OnWXpayCallback mOnWXpayCallback;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread's
     * looper.
     */
    public WXPayCenter(Context context) {
        this.context = context;
        mHandler = new Handler();
        dialog = new NormalProgressDialog2(context, "准备充值");
    }

    /**
     * 创建微信支付请求
     */
    private PayReq genPayReq(PayOrderInfo orderInfo) {
        // Copies the seven order fields one to one into the SDK request. Nothing is computed or
        // signed locally, so the server's values reach WeChat as received.
        PayReq request = new PayReq();
        request.appId = orderInfo.getAppId();
        request.partnerId = orderInfo.getPartnerId();
        request.nonceStr = orderInfo.getNonceStr();
        request.timeStamp = orderInfo.getTimeStamp();
        request.packageValue = orderInfo.getPackageValue();
        request.prepayId = orderInfo.getPrepayId();
        request.sign = orderInfo.getSign();
        return request;
    }

    /**
     * 发送微信支付的请求
     */
    private void sendPayReq(PayOrderInfo wxOrderInfo) {
        PayReq request = genPayReq(wxOrderInfo);
        // A new API object is created for each payment and registered with the order's appId
        // before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(wxOrderInfo.getAppId());
        api.sendReq(request);
    }

    /**
     * In this method the isPaying check only decides whether to show the dialog; the order request
     * is sent in either case. A SUCCESS status launches WeChat pay, and the other known statuses
     * go to callback as messages.
     */
    public void startPlusVipWXPay(final int productType, long productPrice, final BSPlusVipProductsAdapter.MessageCallback callback) {
        if (!isPaying) {
            isPaying = true;
            dialog.show();
        }
        String payType = "WXPAY";
        String jsonRequest = BookStoreApi.getInstance().buildThirdPayOrderRequest(payType, productType, productPrice);
        PlusMemberApi plusMemberApi = ApiClient.getInstance().getRetrofit().create(PlusMemberApi.class);
        // The request runs on the IO scheduler and the results arrive on the main thread, so the
        // observer can touch the dialog and toasts directly.
        plusMemberApi.fetchThirdPayOrder(jsonRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PlusThirdPayOrderDTO>() {

                    @Override
                    public void onApiError(String message, PlusThirdPayOrderDTO errorDto) {
                        // Any API error is shown to the user as a network failure and reported
                        // through onWXpayFail.
                        dialog.dismiss();
                        isPaying = false;
                        String errorStr = "充值失败，请检查网络连接";
                        ToastUtil.show(errorStr);
                        if (mOnWXpayCallback != null) {
                            mOnWXpayCallback.onWXpayFail();
                        }
                    }

                    @Override
                    public void onSuccess(PlusThirdPayOrderDTO payOrderDTO) {
                        String status = payOrderDTO.getStatus();
                        // The dialog and flag are reset before the status is checked, so every
                        // branch, including an unknown status that does nothing else, ends the
                        // in-progress state.
                        dialog.dismiss();
                        isPaying = false;
                        if ("SUCCESS".equals(status)) {
                            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                            PayOrderInfo wxpay_info = payOrderDTO.getWxpay_info();
                            String appid = wxpay_info.getAppId();
                            // An empty appId ends the flow before the SDK is registered, with a
                            // toast and the fail callback.
                            if (TextUtils.isEmpty(appid)) {
                                ToastUtil.show("充值失败，appId为空");
                                if (mOnWXpayCallback != null) {
                                    mOnWXpayCallback.onWXpayFail();
                                }
                                return;
                            }
                            api.registerApp(appid);
                            if (!api.isWXAppInstalled()) {
                                ToastUtil.show("请安装微信客户端");
                                if (mOnWXpayCallback != null) {
                                    mOnWXpayCallback.onWXpayFail();
                                }
                            } else {
                                // The product type and purpose are kept in static fields rather
                                // than in the PayReq, so they outlive this call.
                                VipConstants.typeCode = productType;
                                DocinApplication.payPurpose = PayPurpose.BuyPlusVip;
                                sendPayReq(wxpay_info);
                            }
                        } else if ("PRODUCT_PURCHASED".equals(status)) {
                            if (callback != null) {
                                callback.onMessage("已购买过此套餐不能再次购买。");
                            }
                        } else if ("EXPIRY_MAX_LIMIT".equals(status)) {
                            if (callback != null) {
                                callback.onMessage("会员累计天数已超过2年。");
                            }
                        } else if ("VIP_NOT_PAID".equals(status)) {
                            if (callback != null) {
                                callback.onMessage("需要补差价。");
                            }
                        }
                    }
                });
    }

    /**
     * 微信支付
     */
    public void startWXPayNew(final PayPurpose payPurpose, String book_id, String book_name,
                              String book_price, String extra, String extraData, MonthOrigin origin) {
        if (!isPaying) {
            isPaying = true;
            // The lock is on the class object, so it is shared by all WXPayCenter instances.
            synchronized (WXPayCenter.class) {
                dialog.show();
                getPayOrderInfo(PayType.WxPay, payPurpose, book_id, book_name, book_price, extra,
                        extraData, origin, new MyGetOrderInfoListener());
            }
        }
    }

    /**
     * Receives the result of getPayOrderInfo. Both methods post their work to mHandler, so dialog,
     * toast and isPaying changes run on the thread that created this WXPayCenter.
     */
    public class MyGetOrderInfoListener extends Callback2.OrderCallback {
        private MyGetOrderInfoListener() {}

        @Override
        public void onError(String error) {
            mHandler.post(new Runnable() {
                public void run() {
                    dialog.dismiss();
                    isPaying = false;
                    String errorStr = "充值失败，请检查网络连接";
                    ToastUtil.show(errorStr);
                    if (mOnWXpayCallback != null) {
                        mOnWXpayCallback.onWXpayFail();
                    }
                }
            });
        }

        @Override
        public void onFinish(final int paytype, String productName, final PayOrderInfo wx_order) {
            mHandler.post(new Runnable() {
                public void run() {
                    dialog.dismiss();
                    isPaying = false;
                    // Any other paytype only clears the dialog and the flag, with no toast and no
                    // callback.
                    if (paytype == 2) {// 2:微信
                        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                        // A paytype of 2 requires wx_order to be non-null, because its appId is
                        // read here without a check.
                        api.registerApp(wx_order.getAppId());
                        if (!api.isWXAppInstalled()) {
                            ToastUtil.show("请安装微信客户端");
                            if (mOnWXpayCallback != null) {
                                mOnWXpayCallback.onWXpayFail();
                            }
                        } else {
                            sendPayReq(wx_order);
                        }
                    }
                }
            });
        }
    }

    /**
     * Within this class only onWXpayFail is ever called.
     */
    public interface OnWXpayCallback {
        public void onWXpaySuccess();

        public void onWXpayFail();

        public void onWXpayCancel();
    }

    /**
     * Optional. Every call site checks for null, so leaving it unset just skips the notifications.
     */
    public void setOnWXpayCallback(OnWXpayCallback onWXpayCallback) {
        this.mOnWXpayCallback = onWXpayCallback;
    }
}
