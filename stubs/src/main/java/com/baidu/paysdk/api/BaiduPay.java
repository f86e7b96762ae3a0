// Stand-in for the Baidu wallet SDK's BaiduPay (payment service, not served by the registry): no payment or card binding can be made, so every order answers unpaid (state 2, cancelled).
package com.baidu.paysdk.api;

import android.content.Context;
import com.baidu.android.pay.PayCallBack;
import java.util.Map;

public class BaiduPay {
    private static final BaiduPay INSTANCE = new BaiduPay();

    public static BaiduPay getInstance() {
        return INSTANCE;
    }

    public void doPay(Context context, String orderInfo, PayCallBack callback, Map<String, String> params) {
        if (callback != null) {
            callback.onPayResult(2, "Baidu wallet is not available");
        }
    }

    public void doBindCard(Context context, Object callback) {}

    public void bindCardAuth(Context context) {}
}
