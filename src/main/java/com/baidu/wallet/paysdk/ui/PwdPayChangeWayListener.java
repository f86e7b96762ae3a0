/*
 * Switches the password-free payment to another pay method. It closes dialog id 37, calls
 * clearMktSolution on the pay request cached under key_pay_request, and then opens pay-way
 * selection with request code 101.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.datamodel.PayRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdPayChangeWayListener implements View.OnClickListener {

    private final PwdPayActivity activity;

    PwdPayChangeWayListener(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        GlobalUtils.safeDismissDialog(activity, 37);
        ((PayRequest) BeanRequestCache.getInstance().getBeanRequestFromCache("key_pay_request")).clearMktSolution();
        // Selection opens only after clearMktSolution has run, so whatever the selection flow
        // reads from that cached request no longer holds the solution.
        PayController.getInstance().gotoSelectPayWay(101, activity);
    }

}
