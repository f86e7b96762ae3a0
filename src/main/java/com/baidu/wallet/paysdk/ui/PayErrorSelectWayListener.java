/*
 * Closes error dialog 35 and routes to payment-way selection through PayController with code 101.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PayErrorSelectWayListener implements View.OnClickListener {
    final PayBaseActivity activity;

    PayErrorSelectWayListener(PayBaseActivity payBaseActivity) {
        this.activity = payBaseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        GlobalUtils.safeDismissDialog(this.activity, 35);
        // PayClearSolutionListener uses the same code after dialog 34, but it also clears the
        // cached request first.
        PayController.getInstance().gotoSelectPayWay(101, this.activity);
    }
}
