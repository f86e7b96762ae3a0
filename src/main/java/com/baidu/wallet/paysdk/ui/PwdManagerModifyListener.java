/*
 * Starts a password change from the password manager screen. It logs "modifyPwdLayoutClick" with
 * the label "modifyPwd", then asks PasswordController to edit the password, with
 * PwdManagerEditCallback receiving the result.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdManagerModifyListener implements View.OnClickListener {
    final PwdManagerActivity activity;

    PwdManagerModifyListener(PwdManagerActivity pwdManagerActivity) {
        this.activity = pwdManagerActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        PayStatisticsUtil.onEvent(this.activity.context, "modifyPwdLayoutClick", "", "modifyPwd");
        // The event is logged before editPwd, so the tap is counted whatever the edit's outcome.
        PasswordController.getPassWordInstance().editPwd(this.activity.context, new PwdManagerEditCallback(this));
    }
}
