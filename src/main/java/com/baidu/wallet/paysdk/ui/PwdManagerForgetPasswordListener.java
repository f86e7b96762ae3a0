/*
 * Starts the forget-password flow from the password manager screen through the shared
 * PasswordController instance.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PasswordController;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * forget password.
 */
class PwdManagerForgetPasswordListener implements View.OnClickListener {

    private final PwdManagerActivity activity;

    PwdManagerForgetPasswordListener(PwdManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The outcome is delivered to PwdManagerForgetPasswordCallback, which is built with this
        // listener.
        PasswordController.getPassWordInstance().fogetPasswd(activity.context, new PwdManagerForgetPasswordCallback(this));
    }

}
