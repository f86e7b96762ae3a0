/*
 * Sends the user to choose another pay method. It logs a selectOtherPayType event, closes dialog
 * id 36 and opens pay-way selection with request code 101.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdPaySelectOtherWayListener implements View.OnClickListener {

    private final PwdPayActivity activity;

    PwdPaySelectOtherWayListener(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The label from_youqian_cannot_pay tags where this switch was triggered, and the event is
        // logged before anything closes.
        PayStatisticsUtil.onEvent(activity, "selectOtherPayType", "", "from_youqian_cannot_pay");
        GlobalUtils.safeDismissDialog(activity, 36);
        PayController.getInstance().gotoSelectPayWay(101, activity);
    }

}
