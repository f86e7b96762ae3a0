/*
 * Closes dialog 35, then lets the activity process its error content through handleErrorContent.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PayErrorContentListener implements View.OnClickListener {
    final PayBaseActivity activity;

    PayErrorContentListener(PayBaseActivity payBaseActivity) {
        this.activity = payBaseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        GlobalUtils.safeDismissDialog(this.activity, 35);
        // Runs after the dialog is dismissed.
        this.activity.handleErrorContent();
    }
}
