/*
 * Abandon-payment handler for the pay way selection screen. It logs an abandonPay event, closes
 * dialog id 18 and then reports a client cancel through PayCallBackManager.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.PayCallBackManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SelectPayWayAbandonListener implements View.OnClickListener {

    private final SelectPayWayActivity activity;

    SelectPayWayAbandonListener(SelectPayWayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The event is logged first, ahead of the dismiss and the cancel callback.
        PayStatisticsUtil.onEvent(activity.mContext, "abandonPay", "");
        GlobalUtils.safeDismissDialog(activity, 18);
        PayCallBackManager.callBackClientCancel();
    }

}
