/*
 * Closes dialog id 18 on the pay way selection screen without logging or cancelling.
 * SelectPayWayAbandonListener closes the same dialog and also cancels the payment.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SelectPayWayDismissListener implements View.OnClickListener {

    private final SelectPayWayActivity activity;

    SelectPayWayDismissListener(SelectPayWayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 18);
    }

}
