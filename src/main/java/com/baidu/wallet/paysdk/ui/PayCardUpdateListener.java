/*
 * Closes dialog 34 and passes the activity's stored error content to PayController's
 * updateCardInfoPay.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PayCardUpdateListener implements View.OnClickListener {
    final PayBaseActivity activity;

    PayCardUpdateListener(PayBaseActivity payBaseActivity) {
        this.activity = payBaseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        GlobalUtils.safeDismissDialog(this.activity, 34);
        // mErrorContent is read at click time, so it carries whatever error the activity last
        // stored.
        PayController.getInstance().updateCardInfoPay(this.activity, this.activity.mErrorContent);
    }
}
