/*
 * Handles a click in a PayVerifyState flow. It logs selectOtherPayType, calls safeDismissDialog
 * with 65316, and finishes the activity.
 */
package com.baidu.wallet.paysdk.listeners;

import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 选择其它支付方式-dismiss
 */
class SelectOtherPayTypeDismissListener implements View.OnClickListener {

    final PayVerifyState state;

    SelectOtherPayTypeDismissListener(PayVerifyState state) {
        this.state = state;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PayStatisticsUtil.onEvent(state.activity, "selectOtherPayType", "");
        // Differs from SelectOtherPayTypeListener only in passing 65316 instead of 65315; neither
        // opens another screen itself before finishing.
        GlobalUtils.safeDismissDialog(state.activity, 65316);
        // 流程直接finish
        state.activity.finish();
    }
}
