/*
 * Swaps the payment screen from the pay way panel to the password keyboard by hiding payWayLayout,
 * showing keyboardLayout and then opening the keyboard on passwordInput.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * show keyboard.
 */
class PwdPayShowKeyboardListener implements View.OnClickListener {

    private final PwdPayActivity activity;

    PwdPayShowKeyboardListener(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.payWayLayout.setVisibility(View.GONE);
        activity.keyboardLayout.setVisibility(View.VISIBLE);
        // The layouts change before showKeyBoard, so the keyboard opens in a panel that is already
        // visible; passwordInput fills both of the last two arguments.
        activity.keyboard.showKeyBoard(activity.keyboard, activity.passwordInput, activity.passwordInput);
    }

}
