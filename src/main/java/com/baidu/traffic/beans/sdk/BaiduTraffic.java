/*
 * Runs mobile-number traffic top-ups through one shared instance that maps integer request codes
 * to PayCallback listeners. A caller registers a callback with charge or fetchChargeCards, and the
 * response callbacks created here carry the same request code so they can look it up later with
 * getCallback and drop it with removeCallback. Both entry points check the account number with
 * isValidMobile before they build and run a bean. setContext must be called first, because the
 * context is handed to the bean factory, AccountManager, ResUtils and the pay call.
 */
package com.baidu.traffic.beans.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.paysdk.api.BaiduPay;
import com.baidu.traffic.beans.ChargeBean;
import com.baidu.traffic.beans.ChargeCardsBean;
import com.baidu.traffic.beans.TrafficBeanFactory;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.ResUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("UseSparseArrays") public class BaiduTraffic {
    /**
     * Created lazily in getInstance and never cleared, so every caller shares one callbacks map
     * and one context.
     */
    private static BaiduTraffic instance;
    private static final String TAG = BaiduTraffic.class.getSimpleName();
    /**
     * Stays null until setContext is called; every request path reads it without a null check.
     */
    Context context;
    /**
     * Raw map from autoboxed request code to PayCallback. A later registration with the same code
     * replaces the earlier listener, and the map is not synchronized.
     */
    private final Map callbacks = new HashMap();

    /**
     * 充值支付状态
     */
    public static class PayStateModle implements Serializable {
        /**
         * serializable
         */
        private static final long serialVersionUID = 393136306694361260L;
        /*** 充值成功 */
        public static final int PAY_STATUS_SUCCESS = 0;
        /*** 充值中 */
        public static final int PAY_STATUS_PAYING = 1;
        /*** 充值取消 */
        public static final int PAY_STATUS_CANCEL = 2;
        /*** 充值状态码 */
        public int statecode;

        /**
         * Stores the code as given; it is expected to be one of the PAY_STATUS constants 0, 1 or
         * 2, but nothing checks it.
         */
        public PayStateModle(int code) {
            super();
            statecode = code;
        }

    }
    
    /**
     * 错误信息
     */
    public static class ErrorResult {
        /**
         * 错误码
         */
        public int code;
        /**
         * 错误信息
         */
        public String message = "";

        /**
         * 
         * 构造错误信息对象
         * 
         */
        public ErrorResult() {

        }

        /**
         * 
         * 构造错误信息对象
         * 
         * @param code
         *            错误码
         * @param msg
         *            错误信息
         */
        public ErrorResult(int code, String msg) {
            // The chained constructor runs first, so message starts as the empty string and is
            // then replaced by msg, which may be null.
            this();
            this.code = code;
            this.message = msg;
        }
    }

    /**
     * 
     * 流量支付回调接口
     * 
     */
    public interface PayCallback {
        /**
         * 
         * 充值成功
         * 
         * @param requestCode
         *            接口请求码
         * @param resultCode
         *            接口执行结果
         * @param responseResult
         *            查询充值结果 {@link PayStateModle}
         */
        void onSuccess(int requestCode, int resultCode,
                Object responseResult);

        /**
         * 
         * 充值失败
         * 
         * @param requestCode
         *            接口请求码
         * @param resultCode
         *            接口执行结果
         * @param errorResult
         *            错误信息
         * */
        void onFail(int requestCode, int resultCode, ErrorResult errorResult);

    }

    /**
     * 
     * 构造方法
     * 
     */
    private BaiduTraffic() {
    
    }

    /**
     * 
     * 获取流量接口实例
     * 
     * @return
     */
    public static BaiduTraffic getInstance() {
        // The class lock stops two threads from each building an instance; the return below reads
        // the field outside the lock.
        synchronized (BaiduTraffic.class) {
            if (instance == null) {
                instance = new BaiduTraffic();
            }
        }
        return instance;
    }

    private void startPay(final int requestCode, final String orderInfo, final String userType,
            final String token) {
        LogUtil.d(TAG, "handleGetOrderInfoSuccess.");
        // Extra parameters for the pay call: the caller's user type and token, plus a fixed
        // pay-source marker.
        Map payParas = new HashMap();
        payParas.put("userType", userType);
        payParas.put("tokenValue", token);
        payParas.put("pay_from", "pay_from_traffic");
        LogUtil.d("handleGetOrderInfoSuccess. token type = " + userType);
        // The result callback is bound to this instance and request code, so the outcome can be
        // routed back to the listener stored under that code.
        BaiduPay.getInstance().doPay(context, orderInfo, new TrafficPayResultCallback(this, requestCode), payParas);
    }

    private void requestCharge(final int requestCode, final Map chargeParam,
            final PayCallback payCallback) {
        // The cast assumes the factory returns a ChargeBean for this id; any other bean type
        // throws ClassCastException here.
        ChargeBean chargeBean =
                (ChargeBean) TrafficBeanFactory.getInstance().getBean(context,
                        49409, "TrafficFragment");
        chargeBean.setChargeParams(chargeParam);
        // The response callback keeps the request code and the original parameters for whatever
        // follow-up step handles the response.
        chargeBean.setResponseCallback(new ChargeResponseCallback(this, requestCode, chargeParam));
        chargeBean.execBean();
    }

    /**
     * 
     * 获取对应接口码的回调
     * 
     * @param requestCode
     *            接口请求码
     * @return 流量充值回调
     */
    public PayCallback getCallback(int requestCode) {
        // Returns null when nothing is registered under the code, and also when the map is empty.
        PayCallback result = null;
        if (callbacks != null && callbacks.size() > 0) {
            result = (PayCallback) callbacks.get(requestCode);
        }
        return result;
    }

    /**
     * 
     * 流量充值业务
     * 
     * @param requestCode
     *            请求码
     * @param chargeParam
     *            充值参数
     * @param payCallback
     *            结果回调
     * 
     */
    public void charge(final int requestCode, final Map chargeParam,
            final PayCallback payCallback) {
        // The listener is stored before any check, so it stays registered even when the method
        // returns early below.
        callbacks.put(requestCode, payCallback);

        // 检查手机号是否合法
        String mobile = (String) chargeParam.get("accountNo");
        // A missing "accountNo" entry gives null, and Pattern.matcher throws NullPointerException
        // on null input. An invalid number is only logged, and the callback is not invoked.
        if (!isValidMobile(mobile)) {
            LogUtil.d(TAG, "toCharge. wrong mobile number.");
            return;
        }

        // 检查是否已登录
        String token = (String) chargeParam.get("tokenValue");
        // With an empty or missing token, nothing further happens: no request is sent and the
        // callback is not called. The token is saved before the request so the account manager
        // already holds it when the bean runs.
        if (!TextUtils.isEmpty(token)) {
            //已经登录
            AccountManager.getInstance(context).saveBduss(token);
            requestCharge(requestCode, chargeParam, payCallback);
        }

    }

    /**
     * set context
     * @param context
     */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * 
     * 获取充值卡列表
     * 
     * @param trafficBean
     *            用于联网获取充值卡列表
     * @param requestCode
     *            请求码
     * @param account
     *            充值账号
     * @param payCallback
     *            结果回调
     */
    public void fetchChargeCards(ChargeCardsBean trafficBean,
            int requestCode, final String account, PayCallback payCallback) {
        // Registered before validation, just as in charge.
        callbacks.put(requestCode, payCallback);

        // 检查手机号是否合法
        if (!TextUtils.isEmpty(account) && !isValidMobile(account)) {
            LogUtil.d(TAG, "getChargeCards. wrong mobile number.");
            if (payCallback != null) {
                // Reports resultCode 1 with error code -57353 and a localized message. The entry
                // is then removed because no response will arrive for this code; with a null
                // callback, the null entry stays.
                payCallback.onFail(requestCode, 1, new ErrorResult(-57353, 
                        ResUtils.getString(context, "wallet_base_wrong_number")));
                this.removeCallback(requestCode);
            }         
        } else {
            // The response callback carries the request code, so the fetched card list reaches the
            // listener stored above.
            trafficBean.setAccount(account);
            trafficBean
                    .setResponseCallback(new ChargeCardsResponseCallback(this,
                            requestCode));
            trafficBean.execBean();
        }
    }

    /**
     * 
     * 手机号验证
     * 
     * @param mobile
     *            手机号
     * @return true:合法
     *         false:不合法
     */
    public boolean isValidMobile(String mobile) {
        // Accepts exactly 11 digits that begin with 1. "13800000000" passes; "23800000000" and the
        // 12-digit "138000000000" fail. The pattern is compiled again on each call.
        final String MOBILE_PATTERN = "^1[0-9]{10}$";
        Pattern pattern = Pattern.compile(MOBILE_PATTERN);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    /**
     * 
     * 移除回调
     * 
     * @param requestCode
     */
    public void removeCallback(int requestCode) {
        if(callbacks != null && callbacks.size() > 0){
            callbacks.remove(requestCode);
        }
    }
}
