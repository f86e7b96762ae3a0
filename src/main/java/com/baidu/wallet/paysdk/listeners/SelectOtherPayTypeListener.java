/*
 * Handles a click in a PayVerifyState flow. It logs selectOtherPayType, calls safeDismissDialog
 * with 65315, and finishes the activity.
 */
package com.baidu.wallet.paysdk.listeners;

import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 选择其它支付方式
 */
class SelectOtherPayTypeListener implements View.OnClickListener {

    final PayVerifyState state;

    SelectOtherPayTypeListener(PayVerifyState state) {
        this.state = state;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PayStatisticsUtil.onEvent(state.activity, "selectOtherPayType", "");
        // The same 65315 value is used by the discount and pay-way listeners on this screen.
        GlobalUtils.safeDismissDialog(state.activity, 65315);
        // 流程直接finish
        state.activity.finish();
    }
}
