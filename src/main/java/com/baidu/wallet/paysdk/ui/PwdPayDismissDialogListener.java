/*
 * Only closes dialog id 37 on the payment activity. PwdPayChangeWayListener closes the same id but
 * then goes on to switch pay method; nothing follows here.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdPayDismissDialogListener implements View.OnClickListener {

    private final PwdPayActivity activity;

    PwdPayDismissDialogListener(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 37);
    }

}
