/*
 * Closes dialog id 50 on FingerprintSwitchActivity when the bound view is clicked, and does
 * nothing else.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class FingerprintDialogCancelListener implements View.OnClickListener {
    final FingerprintSwitchActivity activity;

    FingerprintDialogCancelListener(FingerprintSwitchActivity fingerprintSwitchActivity) {
        this.activity = fingerprintSwitchActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // FingerprintRetryListener dismisses this same id, and FingerprintToggleListener shows it
        // when no password exists.
        GlobalUtils.safeDismissDialog(this.activity, 50);
    }
}
