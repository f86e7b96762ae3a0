/*
 * Handles a click in a BindVerifyState flow. It logs selectOtherPayType, calls safeDismissDialog
 * with 65315, asks PayController for pay-way selection, and finishes the activity.
 */
package com.baidu.wallet.paysdk.listeners;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Go to select other pay way
 */
class SelectOtherPayWayListener implements View.OnClickListener {

    final BindVerifyState state;
    
    SelectOtherPayWayListener(BindVerifyState state) {
               this.state = state;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PayStatisticsUtil.onEvent(state.activity, "selectOtherPayType",
                "");
        
        GlobalUtils.safeDismissDialog(state.activity, 65315);
        // Unlike SelectOtherPayTypeListener, this version calls gotoSelectPayWay with 102 before
        // finishing, and it does not touch the cached pay request.
        PayController.getInstance().gotoSelectPayWay(102, state.activity);
        // 流程直接finish
        state.activity.finish();
    }

}
