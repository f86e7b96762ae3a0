/*
 * Binds each RechargeOption into a pay-option row: the title, a logo loaded from logoUrl by
 * ImageLoader or taken from the bundled resource id when the URL is empty, and the promotion name
 * that PayActivityManager holds for buyType and the option's type. Promotion data is read at bind
 * time, so calling notifyDataSetChanged after promotions load updates the visible rows.
 */
package com.pelvetor.bookstore.fragment.preview;

import com.pelvetor.zlibrary.ui.android.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.config.PayActivity;
import app.model3.RechargeOption;
import pay.PayActivityManager;
import image.ImageOptions;

public class DocinPayOptionAdapter extends BaseQuickAdapter<RechargeOption, BaseViewHolder> {

    /**
     * Passed to getPayActivity to choose which promotions apply; it stays 0 until setBuyType is
     * called, so set it before rows bind.
     */
    public int buyType;

    public DocinPayOptionAdapter() {
        super(R.layout.item_docin_pay_option);
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, RechargeOption item) {
        ImageView ivLogo = helper.getView(R.id.ivLogo);
        TextView tvType = helper.getView(R.id.tvType);
        tvType.setText(item.getTitle());

        if (TextUtils.isEmpty(item.logoUrl)) {
            ivLogo.setImageResource(item.getResourceId());
        } else {
            ImageLoader.getInstance().displayImage(item.logoUrl, ivLogo, ImageOptions.iconOptions);
        }
        TextView tvPayActivity = helper.getView(R.id.tvPayActivity);
        RechargeOption.RechargeType type = item.getRechargeType();
        PayActivity activity = PayActivityManager.getInstance().getPayActivity(buyType, type);
        // The row hides its promotion line when there is no promotion or its name is empty.
        if (activity == null || TextUtils.isEmpty(activity.getActivity_name())) {
            tvPayActivity.setVisibility(View.GONE);
        } else {
            String name = activity.getActivity_name();
            tvPayActivity.setText(name);
            tvPayActivity.setVisibility(View.VISIBLE);
            tvPayActivity.setSelected(true);
        }
    }
}
