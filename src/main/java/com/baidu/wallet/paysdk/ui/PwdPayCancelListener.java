/*
 * Cancel handler for the password-free payment screen that reports a client cancel through
 * PayCallBackManager.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.paysdk.PayCallBackManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdPayCancelListener implements View.OnClickListener {

    private final PwdPayActivity activity;

    PwdPayCancelListener(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // No dialog is closed here; the cancel callback is the only effect of the click.
        PayCallBackManager.callBackClientCancel();
    }

}
