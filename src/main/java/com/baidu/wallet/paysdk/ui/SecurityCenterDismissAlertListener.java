/*
 * Closes dialog id 49 on the security center activity and does nothing else.
 * SecurityCenterSelectModeTwoListener closes the same id before it switches to mode 2.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SecurityCenterDismissAlertListener implements View.OnClickListener {

    private final SecurityCenterActivity activity;

    SecurityCenterDismissAlertListener(SecurityCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 49);
    }

}
