/*
 * Clears the marketing solution from the cached pay request, logs selectOtherPayType, asks
 * PayController for pay-way selection with 102, and finishes the activity.
 */
package com.baidu.wallet.paysdk.listeners;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.paysdk.datamodel.PayRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Clear mktSolution, select other pay way
 */
class ClearMktSolutionSelectPayListener implements View.OnClickListener {

    final BindVerifyState state;
    
    ClearMktSolutionSelectPayListener(BindVerifyState state) {
        this.state = state;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // 支付去掉交易优惠相关的字段
        (((PayRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_pay_request"))).clearMktSolution();
        // Unlike ClearMktSolutionListener, this path logs an event and calls no dialog dismissal.
        // The cached pay request must already exist, because the result of the lookup is used
        // without a null check.
        PayStatisticsUtil.onEvent(state.activity, "selectOtherPayType", "");
        PayController.getInstance().gotoSelectPayWay(102, state.activity);
        // 流程直接finish
        state.activity.finish();
    }
}
