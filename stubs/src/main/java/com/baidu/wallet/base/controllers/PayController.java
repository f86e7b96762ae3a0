// Stand-in for the Baidu wallet SDK's PayController (payment service, not served by the registry): no payment can be made, so each step of the pay flow ends as cancelled.
package com.baidu.wallet.base.controllers;

import android.content.Context;
import com.baidu.wallet.paysdk.PayCallBackManager;

public class PayController {
    private static final PayController INSTANCE = new PayController();

    public static PayController getInstance() {
        return INSTANCE;
    }

    public void gotoSelectPayWay(int from, Context context) {
        PayCallBackManager.callBackClientCancel();
    }

    public void updateCardInfoPay(Context context, Object response) {
        PayCallBackManager.callBackClientCancel();
    }

    public void gotoDiscountPage(Context context, Object callback) {
        PayCallBackManager.callBackClientCancel();
    }

    public void onConfirmPay() {
        PayCallBackManager.callBackClientCancel();
    }
}
