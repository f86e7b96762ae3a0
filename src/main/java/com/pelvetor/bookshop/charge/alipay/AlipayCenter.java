/*
 * Runs Alipay payments from an Activity context. It gets an order string from the server, passes
 * it to the SDK's PayTask on a worker thread, and handles the returned result on mHandler's
 * thread. startAlipayNew fetches the order through the inherited getPayOrderInfo.
 * startPlusVipWXPay fetches it through the Plus member API with Retrofit and RxJava. Both end in
 * sendAlipay, whose result AlipayResult parses into a status that selects toasts, broadcasts,
 * analytics events and OnAlipayCallback calls. isPaying, the progress dialog and the global
 * DocinApplication.payPurpose are shared across these steps.
 */
package com.pelvetor.bookshop.charge.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.plusvip.adapter.BSPlusVipProductsAdapter;
import com.pelvetor.bookshop.view.NormalProgressDialog2;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.entity.PayOrderInfo;
import com.pelvetor.network.entity.PlusThirdPayOrderDTO;
import com.hwangjr.rxbus.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import api.ApiClient;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.network.api.PlusMemberApi;
import app.rx.BaseObserver;
import retrofit2.Retrofit;
import app.statistics.AnalyticsEvents;
import util.ToastUtil;
import app.vip.VipConstants;

public class AlipayCenter extends ThirdPayHelper {
    public static final String TAG = "Alipay";
    /**
     * The message code for SDK results posted from the pay thread; it is the only case
     * handleMessage acts on.
     */
    public static final int SDK_PAY_FLAG = 1;
    private final Context context;
    private final NormalProgressDialog2 dialog;
    /**
     * Set when a flow starts. It is cleared when the order request ends or the SDK result is
     * handled, and startAlipayNew ignores calls while it is true.
     */
    private boolean isPaying;
    /**
     * Kept so that sendAlipay can tell whether an earlier SDK call is still running.
     */
    private Thread payThread;
    private OnAlipayCallback mOnAlipayCallback;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay. AlipayResult pulls
                    // resultStatus from it, and the status stays empty if the string is empty.
                    AlipayResult result = new AlipayResult((String) msg.obj);
                    String resultStatus = result.getResultStatus();

                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AnalyticsEvents.onEvent(context, "Zhuan_ChongZhiChengGongCiShu", "支付宝");
                        ToastUtil.show("充值成功");
                        // payPurpose is global state set before paying; startPlusVipWXPay sets
                        // BuyPlusVip. If it is null, no broadcast is sent. Any non-null purpose,
                        // matched below or not, ends with the general pay-success broadcast.
                        if (DocinApplication.payPurpose != null) {
                            if (DocinApplication.payPurpose == PayPurpose.BuyDocin) {
                                UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(context);
                            } else if (DocinApplication.payPurpose == PayPurpose.BuyMonth) {
                                UserRechargeBroadcastReceiver.sendBuyMonthBroadcast(context);
                            } else if (DocinApplication.payPurpose == PayPurpose.BuyPlusVip) {
                                // openStatusLabel chooses which Plus analytics event is logged. If
                                // it matches neither label, only the RxBus event is posted.
                                if (VipConstants.openLabel.equals(VipConstants.openStatusLabel)) {
                                    AnalyticsEvents.onEvent(context, "Y_PlusVip_Buy_Start_Success", "Plus开通页-开通成功");
                                } else if (VipConstants.renewLabel.equals(VipConstants.openStatusLabel)) {
                                    AnalyticsEvents.onEvent(context, "Y_PlusVip_Renew_Success", "Plus续费页-续费成功");
                                }
                                RxBus.get().post("PLUS_VIP_BUY_SUCCESS_INIT", 0);
                            }
                            UserRechargeBroadcastReceiver.sendPaySuccessBroadcast(context);
                        }
                        if (mOnAlipayCallback != null) {
                            mOnAlipayCallback.onAlipaySuccess();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.show("支付结果确认中");
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        ToastUtil.show("充值失败");
                        if (mOnAlipayCallback != null) {
                            mOnAlipayCallback.onAlipayFail();
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.show("充值取消");
                        if (mOnAlipayCallback != null) {
                            mOnAlipayCallback.onAlipayCancel();
                        }
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        ToastUtil.show("充值失败，请检查网络连接");
                        if (mOnAlipayCallback != null) {
                            mOnAlipayCallback.onAlipayFail();
                        }
                    } else {
                        ToastUtil.show("充值失败");
                        if (mOnAlipayCallback != null) {
                            mOnAlipayCallback.onAlipayFail();
                        }
                    }
                    // Cleared after every status, so a new payment can start.
                    isPaying = false;
                    break;
                }
            }
        }
    };


    /**
     * context must be an Activity, because sendAlipay casts it for PayTask. The constructing
     * thread also becomes mHandler's thread.
     */
    public AlipayCenter(Context context) {
        this.context = context;
        this.dialog = new NormalProgressDialog2(context, "准备充值");
    }


    private void sendAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow returns, which is why it runs on this
                // worker thread rather than the main thread.
                PayTask aliPay = new PayTask((Activity) context);
                String result = aliPay.pay(orderInfo, false);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the raw result to mHandler so that parsing and UI work happen on the
                // handler's thread.
                mHandler.sendMessage(msg);
            }
        };
        // A call made while the previous pay thread is still alive starts nothing, so the order
        // string it carried is not paid.
        if (payThread == null || !payThread.isAlive()) {
            payThread = new Thread(payRunnable);
            payThread.start();
        }
    }


    public void startAlipayNew(ThirdPayHelper.PayPurpose payPurpose, String bookId,
            String productId, String productTitle, String amount, String priceName,
            ThirdPayHelper.MonthOrigin monthOrigin) {
        // Re-entry guard: a second call before the flow ends does nothing. The order request is
        // answered later in MyGetOrderInfoListener.
        if (!isPaying) {
            isPaying = true;
            synchronized (AlipayCenter.class) {
                dialog.show();
                getPayOrderInfo(PayType.AliPay, payPurpose, bookId,
                        productId, productTitle, amount, priceName,
                        monthOrigin, new MyGetOrderInfoListener());
            }
        }
    }

    public void startPlusVipWXPay(final int productType, long productId, final BSPlusVipProductsAdapter.MessageCallback
            callback) {
        // Here the flag only decides whether the dialog is shown; the order request below is
        // issued either way.
        if (!isPaying) {
            isPaying = true;
            dialog.show();
        }
        // Builds the request for the "ALIPAY" channel with the product type and id. Results are
        // observed on the main thread, so each handler can touch the dialog and show toasts.
        String orderInfo = BookStoreApi.getInstance().buildThirdPayOrderRequest("ALIPAY", productType, productId);
        Retrofit retrofit = ApiClient.getInstance().getRetrofit();
        PlusMemberApi plusMemberApi = retrofit.create(PlusMemberApi.class);
        plusMemberApi.fetchThirdPayOrder(orderInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PlusThirdPayOrderDTO>() {
                    // Transport failures run the base handling first, then reset the dialog and
                    // isPaying and report failure, without a toast of their own.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dialog.dismiss();
                        isPaying = false;
                        if (mOnAlipayCallback != null) {
                            mOnAlipayCallback.onAlipayFail();
                        }
                    }

                    @Override
                    public void onApiError(String resultCode, PlusThirdPayOrderDTO data) {
                        dialog.dismiss();
                        isPaying = false;
                        ToastUtil.show("充值失败，请检查网络连接");
                        if (mOnAlipayCallback != null) {
                            mOnAlipayCallback.onAlipayFail();
                        }

                    }

                    @Override
                    public void onSuccess(PlusThirdPayOrderDTO data) {
                        // The dialog and isPaying are reset before the status is checked. Only
                        // SUCCESS goes on to payment. The three known refusal codes pass a message
                        // to callback, and any other status ends with no further call.
                        String resultCode = data.getStatus();
                        dialog.dismiss();
                        isPaying = false;
                        if ("SUCCESS".equals(resultCode)) {
                            // getAlipay_info is read without a null check, so a SUCCESS response
                            // needs to carry it. An empty body ends as a failure before any SDK
                            // call.
                            String body = data.getAlipay_info().getBody();
                            if (TextUtils.isEmpty(body)) {
                                ToastUtil.show("充值失败，订单信息为空");
                                if (mOnAlipayCallback != null) {
                                    mOnAlipayCallback.onAlipayFail();
                                }
                                return;
                            }
                            // Set just before sendAlipay so that mHandler can fire the Plus
                            // analytics and RxBus post when the result arrives.
                            VipConstants.typeCode = productType;
                            DocinApplication.payPurpose = PayPurpose.BuyPlusVip;
                            sendAlipay(body);
                        } else if ("PRODUCT_PURCHASED".equals(resultCode)) {
                            if (callback != null) {
                                callback.onMessage("已购买过此套餐不能再次购买。");
                            }
                        } else if ("EXPIRY_MAX_LIMIT".equals(resultCode)) {
                            if (callback != null) {
                                callback.onMessage("会员累计天数已超过2年。");
                            }
                        } else if ("VIP_NOT_PAID".equals(resultCode)) {
                            if (callback != null) {
                                callback.onMessage("需要补差价。");
                            }
                        }

                    }
                });

    }


    public void setOnAlipayCallback(OnAlipayCallback mOnAlipayCallback) {
        this.mOnAlipayCallback = mOnAlipayCallback;
    }

    /**
     * Only one listener is held, and setOnAlipayCallback replaces it. onAlipaySuccess follows
     * status 9000, onAlipayCancel follows 6001, and onAlipayFail covers other failure statuses and
     * failed order requests.
     */
    public interface OnAlipayCallback {
        void onAlipaySuccess();

        void onAlipayFail();

        void onAlipayCancel();
    }

    /**
     * Its private constructor means only AlipayCenter creates it, for startAlipayNew. Both
     * overrides post to mHandler, so their work runs on the handler's thread whatever thread
     * delivers the callback.
     */
    public class MyGetOrderInfoListener extends Callback2.OrderCallback {
        private MyGetOrderInfoListener() {
        }

        @Override
        public void onError(String errorMsg) {//仅提示错误，不告知用户具体错误信息
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    isPaying = false;
                    ToastUtil.show("充值失败，请检查网络连接");
                    if (mOnAlipayCallback != null) {
                        mOnAlipayCallback.onAlipayFail();
                    }
                }
            });
        }

        @Override
        public void onFinish(int paytype, final String prepay_value, final PayOrderInfo info) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    isPaying = false;
                    // Only paytype 1 starts the SDK. Any other value just closes the dialog, with
                    // no toast or callback.
                    if (paytype == 1) {
                        sendAlipay(prepay_value);
                    }
                }
            });
        }
    }
}
