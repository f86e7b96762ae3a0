/*
 * Closes dialog 25 and starts password setup through PasswordController.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PrivacySetPasswordListener implements View.OnClickListener {
    final PrivacyProtectionActivity activity;

    PrivacySetPasswordListener(PrivacyProtectionActivity privacyProtectionActivity) {
        this.activity = privacyProtectionActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        GlobalUtils.safeDismissDialog(this.activity, 25);
        // The PrivacyProtectionActivity is passed as both arguments: as the host and as the second
        // parameter that setPasswdByUser takes.
        PasswordController.getPassWordInstance().setPasswdByUser(this.activity, this.activity);
    }
}
