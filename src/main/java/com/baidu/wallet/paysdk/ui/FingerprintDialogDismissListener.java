/*
 * Closes dialog id 12 on FingerprintSwitchActivity on click, with no other effect.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class FingerprintDialogDismissListener implements View.OnClickListener {
    final FingerprintSwitchActivity activity;

    FingerprintDialogDismissListener(FingerprintSwitchActivity fingerprintSwitchActivity) {
        this.activity = fingerprintSwitchActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Id 12 is the dialog FingerprintToggleListener shows while the switch is selected, and
        // FingerprintUnregisterListener also closes it.
        GlobalUtils.safeDismissDialog(this.activity, 12);
    }
}
