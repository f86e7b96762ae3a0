// Stand-in for Alipay's PayTask (payment service, not served by the registry): no payment can be made,
// so every order answers unpaid, with Alipay's result status 4000 (payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {}

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }
}
