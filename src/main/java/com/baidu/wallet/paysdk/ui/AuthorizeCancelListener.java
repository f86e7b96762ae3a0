/*
 * Click handler for the authorize screen that closes dialog id 18 on the given activity and then
 * reports a client cancel through PayCallBackManager.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.PayCallBackManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class AuthorizeCancelListener implements View.OnClickListener {

    private final AuthorizeActivity activity;

    AuthorizeCancelListener(AuthorizeActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The instrumentation agent is told of the click before any app logic runs.
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 18);
        // The cancel is reported only after the dismiss is requested.
        PayCallBackManager.callBackClientCancel();
    }

}
