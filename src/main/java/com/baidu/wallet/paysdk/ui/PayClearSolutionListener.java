/*
 * Calls clearMktSolution on the PayRequest cached under "key_pay_request". It then closes dialog
 * 34 and goes back to payment-way selection with code 101.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.datamodel.PayRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PayClearSolutionListener implements View.OnClickListener {
    final PayBaseActivity activity;

    PayClearSolutionListener(PayBaseActivity payBaseActivity) {
        this.activity = payBaseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        ((PayRequest) BeanRequestCache.getInstance().getBeanRequestFromCache("key_pay_request")).clearMktSolution();
        // The cached request is changed before gotoSelectPayWay runs. The cache entry must exist
        // and be a PayRequest, or the call above fails.
        GlobalUtils.safeDismissDialog(this.activity, 34);
        // PayErrorSelectWayListener makes the same call after closing dialog 35.
        PayController.getInstance().gotoSelectPayWay(101, this.activity);
    }
}
