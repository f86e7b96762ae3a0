/*
 * Click handler that only closes dialog id 18 on the authorize activity. Unlike
 * AuthorizeCancelListener, it sends no cancel callback, so the payment flow carries on.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class AuthorizeDismissListener implements View.OnClickListener {

    private final AuthorizeActivity activity;

    AuthorizeDismissListener(AuthorizeActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 18);
    }

}
