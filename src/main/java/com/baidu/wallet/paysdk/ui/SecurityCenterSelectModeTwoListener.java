/*
 * Picks mode 2 in the security center: it closes dialog id 49, stores 2 in the activity's mode
 * field and then calls applyMode.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SecurityCenterSelectModeTwoListener implements View.OnClickListener {

    private final SecurityCenterActivity activity;

    SecurityCenterSelectModeTwoListener(SecurityCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 49);
        // The field is set first because applyMode receives no mode argument.
        activity.mode = 2;
        activity.applyMode();
    }

}
