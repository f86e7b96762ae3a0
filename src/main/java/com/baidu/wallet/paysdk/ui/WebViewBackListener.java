/*
 * Back button of the web page screen: it hides the soft keyboard through GlobalUtils and then runs
 * the activity's normal back handling.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * back listener.
 */
class WebViewBackListener implements View.OnClickListener {

    private final WebViewActivity activity;

    WebViewBackListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The keyboard is hidden first so it is not left open while the back action proceeds.
        GlobalUtils.hideKeyboard(activity.getActivity());
        activity.onBackPressed();
    }

}
