/*
 * Closes dialog 17 on PwdCheckActivity, with no other effect.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdCheckDismissListener implements View.OnClickListener {
    final PwdCheckActivity activity;

    PwdCheckDismissListener(PwdCheckActivity pwdCheckActivity) {
        this.activity = pwdCheckActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // PwdCheckCallPhoneListener closes this same dialog before opening the dialer.
        GlobalUtils.safeDismissDialog(this.activity, 17);
    }
}
