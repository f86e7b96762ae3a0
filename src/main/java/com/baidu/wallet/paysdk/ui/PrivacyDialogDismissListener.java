/*
 * Closes dialog 25 on PrivacyProtectionActivity and does nothing more.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PrivacyDialogDismissListener implements View.OnClickListener {
    final PrivacyProtectionActivity activity;

    PrivacyDialogDismissListener(PrivacyProtectionActivity privacyProtectionActivity) {
        this.activity = privacyProtectionActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // PrivacySetPasswordListener closes the same dialog but then starts password setup.
        GlobalUtils.safeDismissDialog(this.activity, 25);
    }
}
