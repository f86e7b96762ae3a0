// Stand-in for the Baidu wallet's entry point (payment/sign-in service, not served by the registry): nobody is
// ever signed in to the wallet and no payment can be made, so every order answers unpaid (state 2, cancelled).
package com.baidu.wallet.api;

import android.content.Context;

import com.baidu.android.pay.PayCallBack;

import java.util.Map;

public class BaiduWallet {
    public static final int PAY_CANCEL = 2;

    private static final BaiduWallet INSTANCE = new BaiduWallet();

    public static BaiduWallet getInstance() {
        return INSTANCE;
    }

    public void initWallet(Context context) {}

    public boolean isLogin() {
        return false;
    }

    public int getLoginType() {
        return 0;
    }

    public String getLoginToken() {
        return null;
    }

    public void doPay(Context context, String orderInfo, PayCallBack callback, Map<String, String> extra) {
        if (callback != null) {
            callback.onPayResult(PAY_CANCEL, "Baidu wallet is not available");
        }
    }
}
