/*
 * Opens the plus coupon dialog when the coupon row is tapped and keeps every argument and view
 * that the later choice needs, since PlusCouponChooseListener reads them all from here. The int
 * and double values, the layout and the extra text are only carried through to
 * handlePlusCouponAfterChoose.
 */
package com.pelvetor.bookstore.fragment.preview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.plus.dialog.CouponDialog;
import app.model3.UserProfile;

public class PlusCouponClickListener implements View.OnClickListener {
    public final PreViewActivity activity;
    public final UserProfile userProfile;

    public final int intArg;

    public final double doubleArg;

    public final TextView couponText;

    public final TextView priceText;

    public final TextView hintText;

    public final LinearLayout layout;

    public final TextView extraText;

    public PlusCouponClickListener(PreViewActivity context, UserProfile profile, int i, double d, TextView coupon_tv,
                                   TextView prize_tv, TextView self_tv, LinearLayout discount_btn_llContainer, TextView
                                           extra_tv) {
        activity = context;
        userProfile = profile;
        intArg = i;
        doubleArg = d;
        couponText = coupon_tv;
        priceText = prize_tv;
        hintText = self_tv;
        layout = discount_btn_llContainer;
        extraText = extra_tv;
    }

    @Override
    public void onClick(View v) {
        // When the discount cannot be used, the click does nothing, not even open the dialog.
        if (!activity.isPlusDiscountCanUse) {
            //非plus或没权限
            return;
        }
        // The dialog is created once and stored on the activity, so later clicks reuse the same
        // instance.
        if (null == activity.mPlusCouponDialog) {
            activity.mPlusCouponDialog = new CouponDialog(activity);
        }
        activity.mPlusCouponDialog.showDialog(activity.mPlusCouponList);
        // Each click sets a new choose listener bound to this click listener, after the dialog has
        // been shown with the current mPlusCouponList.
        activity.mPlusCouponDialog.setOnCouponChooseListener(new PlusCouponChooseListener(this));
    }
}
