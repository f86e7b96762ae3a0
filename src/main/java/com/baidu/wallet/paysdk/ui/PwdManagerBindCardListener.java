/*
 * Starts the card binding flow from the password manager screen, using the context stored on the
 * activity.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.paysdk.api.BaiduPay;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdManagerBindCardListener implements View.OnClickListener {

    private final PwdManagerActivity activity;

    PwdManagerBindCardListener(PwdManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // A null callback is passed, so this listener gets no result back from binding.
        BaiduPay.getInstance().doBindCard(activity.context, null);
    }

}
