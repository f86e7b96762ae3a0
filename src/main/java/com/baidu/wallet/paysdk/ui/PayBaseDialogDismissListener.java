/*
 * Closes dialog 18 on PayBaseActivity; unlike PayAbandonListener, it logs nothing and does not
 * report a cancellation.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PayBaseDialogDismissListener implements View.OnClickListener {
    final PayBaseActivity activity;

    PayBaseDialogDismissListener(PayBaseActivity payBaseActivity) {
        this.activity = payBaseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        GlobalUtils.safeDismissDialog(this.activity, 18);
    }
}
