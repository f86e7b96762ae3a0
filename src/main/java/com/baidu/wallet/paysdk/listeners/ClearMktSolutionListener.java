/*
 * Drops the discount and leaves the current step. It calls safeDismissDialog with 65317, clears
 * the marketing solution from the cached pay request, and asks PayController for pay-way selection
 * with 102. It then finishes the activity.
 */
package com.baidu.wallet.paysdk.listeners;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.datamodel.PayRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ClearMktSolutionListener implements View.OnClickListener {

    final BindVerifyState state;

    ClearMktSolutionListener(BindVerifyState state) {
        this.state = state;
        
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The pay request lookup below is cast and used with no null check, so an entry under
        // key_pay_request must exist before this click.
        GlobalUtils.safeDismissDialog(state.activity, 65317);

        // 支付去掉交易优惠相关的字段
        ((PayRequest) BeanRequestCache.getInstance().getBeanRequestFromCache(
                "key_pay_request")).clearMktSolution();
        PayController.getInstance().gotoSelectPayWay(102, state.activity);

        // 流程直接finish
        state.activity.finish();
    }

}
