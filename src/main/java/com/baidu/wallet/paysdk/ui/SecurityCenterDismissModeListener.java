/*
 * Closes dialog id 50 on the security center activity and leaves mode unchanged, whereas
 * SecurityCenterSelectModeThreeListener closes the same dialog and sets mode 3.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SecurityCenterDismissModeListener implements View.OnClickListener {

    private final SecurityCenterActivity activity;

    SecurityCenterDismissModeListener(SecurityCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 50);
    }

}
