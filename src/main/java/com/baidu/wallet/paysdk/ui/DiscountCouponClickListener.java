/*
 * Handles taps on discount or coupon rows. An enabled row logs a "clickCoupon" statistics event
 * and has the activity recalculate the pay amount. A disabled row only shows its tip as a toast.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class DiscountCouponClickListener implements View.OnClickListener {
    final DiscountBaseActivity activity;

    DiscountCouponClickListener(DiscountBaseActivity discountBaseActivity) {
        this.activity = discountBaseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Every row wired to this listener must carry a DiscountViewTag; any other tag fails the
        // cast, and a null tag fails on the next field access.
        DiscountBaseActivity.DiscountViewTag discountViewTag = (DiscountBaseActivity.DiscountViewTag) view.getTag();
        if (discountViewTag.isEnable) {
            // Passes the inverse of the row's current selection to getCouponDetailByTag, read
            // before doCalcPayAmount runs.
            PayStatisticsUtil.onEvent(this.activity.mContext, "clickCoupon", "", this.activity.getCouponDetailByTag(!discountViewTag.isSelected));
            this.activity.doCalcPayAmount(discountViewTag);
            return;
        }
        GlobalUtils.toast(this.activity.mContext, discountViewTag.disbaleTips);
    }
}
