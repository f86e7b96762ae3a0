/*
 * Confirms the pending payment through the shared PayController instance, then closes the
 * confirmation screen without a transition animation.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ConfirmPayOrderClickListener implements View.OnClickListener {
    final ConfirmPayOrderActivity activity;

    ConfirmPayOrderClickListener(ConfirmPayOrderActivity confirmPayOrderActivity) {
        this.activity = confirmPayOrderActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The controller call runs first, and the activity is finished only after it returns.
        PayController.getInstance().onConfirmPay();
        this.activity.finishWithoutAnim();
    }
}
