/*
 * Opens the discount page from the bound card selection screen through PayController. The result
 * returns through a SelectBindCardDiscountCallback that is given this listener.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * on discount listener.
 */
class SelectBindCardDiscountListener implements View.OnClickListener {

    private final SelectBindCardActivity activity;

    SelectBindCardDiscountListener(SelectBindCardActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PayController.getInstance().gotoDiscountPage(
                activity,
                new SelectBindCardDiscountCallback(this));
    }

}
