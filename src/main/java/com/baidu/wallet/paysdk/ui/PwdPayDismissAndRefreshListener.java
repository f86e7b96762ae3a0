/*
 * Closes dialog id 17 on the payment activity and then calls its refresh, in that order, with no
 * other effect.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdPayDismissAndRefreshListener implements View.OnClickListener {

    private final PwdPayActivity activity;

    PwdPayDismissAndRefreshListener(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 17);
        activity.refresh();
    }

}
