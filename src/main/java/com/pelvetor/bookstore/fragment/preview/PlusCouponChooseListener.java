/*
 * Handles the two choices in the coupon dialog, writing the result into the activity's price state
 * and into the views captured by PlusCouponClickListener.
 */
package com.pelvetor.bookstore.fragment.preview;

import android.text.TextUtils;
import android.view.View;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.entity.PlusDocCouponDTO;

import app.plus.dialog.CouponDialog;
import util.AppContext;

public class PlusCouponChooseListener implements CouponDialog.CouponChooseListener {
    public final PlusCouponClickListener clickListener;

    public PlusCouponChooseListener(PlusCouponClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onUse() {//不使用优惠券
        // Only a previously chosen coupon changed the price, so the price is restored only when
        // mPlusCouponId is non-empty. finalDocPrice must parse as a number or parseDouble throws.
        if (!TextUtils.isEmpty(clickListener.activity.mPlusCouponId)) {
            //已使用过优惠券，要恢复图书原价
            clickListener.activity.mDocRealPrice = Double.parseDouble(clickListener.activity.finalDocPrice);
            clickListener.priceText.setText(clickListener.activity.finalDocPrice + "豆点");
            clickListener.hintText.setVisibility(View.GONE);
        }
        // The id is cleared in every case, so choosing no coupon a second time does not restore
        // the price again.
        clickListener.activity.mPlusCouponId = "";
        clickListener.couponText.setTextColor(AppContext.getColor(R.color.plus_coupon_num));
        clickListener.couponText.setText("有" + clickListener.activity.mPlusCouponNum + "张券可以使用 >");
    }

    @Override
    public void onCouponSelected(PlusDocCouponDTO coupon) {
        clickListener.activity.handlePlusCouponAfterChoose(clickListener.userProfile, coupon, clickListener.intArg,
                clickListener.doubleArg, clickListener.couponText, clickListener.priceText, clickListener.hintText,
                clickListener.layout, clickListener.extraText);
    }
}
