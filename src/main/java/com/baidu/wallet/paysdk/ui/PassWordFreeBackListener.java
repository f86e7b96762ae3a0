/*
 * Back button of PassWordFreeActivity: hides the keyboard, then runs the activity's onBackPressed.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PassWordFreeBackListener implements View.OnClickListener {
    final PassWordFreeActivity activity;

    PassWordFreeBackListener(PassWordFreeActivity passWordFreeActivity) {
        this.activity = passWordFreeActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The keyboard goes first so it is not left open once the back handling completes.
        GlobalUtils.hideKeyboard(this.activity.getActivity());
        this.activity.onBackPressed();
    }
}
