/*
 * Back button of the welcome screen: it hides the soft keyboard for the window holding rootView
 * and then calls onBackPressed.
 */
package com.baidu.wallet.paysdk.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * back listener.
 */
class WelcomeBackListener implements View.OnClickListener {

    private final WelcomeActivity activity;

    WelcomeBackListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // InputMethodManager is used directly here. Flag 0 asks for no extra hide options, and
        // rootView's token ties the request to its window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.rootView.getWindowToken(), 0);
        activity.onBackPressed();
    }

}
