/*
 * Retry handler for the password manager screen: each click calls the activity's refresh and
 * changes no other state.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdManagerRefreshListener implements View.OnClickListener {

    private final PwdManagerActivity activity;

    PwdManagerRefreshListener(PwdManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.refresh();
    }

}
