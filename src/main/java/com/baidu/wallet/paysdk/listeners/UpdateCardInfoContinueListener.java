/*
 * Handles the continue click for a card-info update in a PayVerifyState flow. It logs
 * updateCardinfoContinue, calls safeDismissDialog with 65316, hands the state's response to
 * PayController.updateCardInfoPay, and finishes without animation.
 */
package com.baidu.wallet.paysdk.listeners;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 银行卡信息更新继续
 * 
 */
class UpdateCardInfoContinueListener implements View.OnClickListener {

    final PayVerifyState state;
    
    UpdateCardInfoContinueListener(PayVerifyState state) {
        this.state = state;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PayStatisticsUtil
                .onEvent(state.activity, "updateCardinfoContinue", "");
        // 更新卡信息
        GlobalUtils.safeDismissDialog(state.activity, 65316);
        // Same handoff as UpdateCardInfoBindListener, but no BindFastRequest is built or cached
        // first.
        PayController.getInstance().updateCardInfoPay(state.activity, state.response);
        // 流程直接finish
        state.activity.finishWithoutAnim();
    }
}
