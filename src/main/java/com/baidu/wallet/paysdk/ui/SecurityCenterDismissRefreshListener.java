/*
 * Closes dialog id 3 on the security center activity and then calls the activity's refresh.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SecurityCenterDismissRefreshListener implements View.OnClickListener {

    private final SecurityCenterActivity activity;

    SecurityCenterDismissRefreshListener(SecurityCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 3);
        // refresh runs only after the dismiss has been requested, so the dialog is asked to close
        // before the screen updates.
        activity.refresh();
    }

}
