/*
 * Abandons the payment: logs "abandonPay", closes dialog 18 and reports the cancellation to the
 * calling client through PayCallBackManager.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.PayCallBackManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PayAbandonListener implements View.OnClickListener {
    final PayBaseActivity activity;

    PayAbandonListener(PayBaseActivity payBaseActivity) {
        this.activity = payBaseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        PayStatisticsUtil.onEvent(this.activity, "abandonPay", "");
        GlobalUtils.safeDismissDialog(this.activity, 18);
        // The cancel callback fires after the dialog is already closed.
        PayCallBackManager.callBackClientCancel();
    }
}
