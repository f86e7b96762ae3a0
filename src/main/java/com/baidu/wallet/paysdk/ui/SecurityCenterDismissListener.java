/*
 * Closes dialog id 3 on the security center activity with no other effect.
 * SecurityCenterDismissRefreshListener closes the same id and then refreshes.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SecurityCenterDismissListener implements View.OnClickListener {

    private final SecurityCenterActivity activity;

    SecurityCenterDismissListener(SecurityCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 3);
    }

}
