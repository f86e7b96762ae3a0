/*
 * Closes dialog id 17 and then calls refresh and reset on the payment activity, in that order. It
 * differs from PwdPayDismissAndRefreshListener only by the final reset.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdPayResetListener implements View.OnClickListener {

    private final PwdPayActivity activity;

    PwdPayResetListener(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 17);
        activity.refresh();
        activity.reset();
    }

}
