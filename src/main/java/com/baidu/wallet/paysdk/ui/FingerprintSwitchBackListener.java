/*
 * Back button of FingerprintSwitchActivity: hides the soft keyboard, then runs the activity's
 * normal back handling.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class FingerprintSwitchBackListener implements View.OnClickListener {
    final FingerprintSwitchActivity activity;

    FingerprintSwitchBackListener(FingerprintSwitchActivity fingerprintSwitchActivity) {
        this.activity = fingerprintSwitchActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The keyboard is hidden before onBackPressed, while the activity is still the one in
        // front.
        GlobalUtils.hideKeyboard(this.activity.getActivity());
        this.activity.onBackPressed();
    }
}
