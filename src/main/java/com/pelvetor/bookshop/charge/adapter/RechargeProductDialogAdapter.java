/*
 * Renders RechargePackage entries as BaseQuickAdapter items and highlights the row whose adapter
 * position equals mCurrentIndex, which starts at 2. The coin amount is price × 100; a first_price
 * that is nonzero and below price becomes the shown price, with a struck-out original and a badge
 * with the difference. Unlike RechargeProductAdapter, this adapter has no gift line, collapses the
 * hidden views with GONE, and only offers getCurrentIndex, not a getter for the selected package.
 */
package com.pelvetor.bookshop.charge.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvetor.docinreaderx3.R;

import java.util.List;

import app.model3.RechargePackage;

import util.DiscountTextFormatter;

public class RechargeProductDialogAdapter extends BaseQuickAdapter<RechargePackage,BaseViewHolder> {

    /**
     * Selected position, starting at the third item; setCurrentIndex does no range check.
     */
    private int mCurrentIndex = 2;
    public RechargeProductDialogAdapter( int layoutResId, @Nullable List<RechargePackage> data) {
        super(layoutResId, data);
    }

    public RechargeProductDialogAdapter(@Nullable List<RechargePackage> data) {
        super(data);
    }

    /**
     * notifyDataSetChanged rebinds every item, so the old row loses the highlight and the new one
     * gains it.
     */
    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, RechargePackage item) {
        LinearLayout ll_container_package = helper.getView(R.id.ll_container_package);
        TextView    tvDoudian = helper.getView(R.id.tv_recharge_doudian);
        TextView    tvPrice = (TextView)helper.getView(R.id.tv_recharge_price);
        TextView    tvPriceOrg = (TextView)helper.getView(R.id.tv_recharge_price_org);
        RelativeLayout  rlProductBest = (RelativeLayout)helper.getView(R.id.rl_product_best);
        TextView    tvProductBest = (TextView)helper.getView(R.id.tv_product_best);

        int price = item.getPrice();
        int first_price = item.getFirst_price();
        tvDoudian.setText(price * 100 + "豆点");
        tvPrice.setText(formatText("¥" + price));
        // GONE collapses the badge and the original price when there is no discount, so those
        // cells are shorter than discounted ones.
        rlProductBest.setVisibility(View.GONE);
        tvPriceOrg.setVisibility(View.GONE);
        // Price 30 with first_price 25 shows ¥25, a struck-out ¥30 and "新人减5元".
        if(first_price != 0 && first_price <price){
            rlProductBest.setVisibility(View.VISIBLE);
            tvPrice.setText(formatText("¥"+first_price));
            tvPriceOrg.setVisibility(View.VISIBLE);
            tvPriceOrg.setText("¥"+price);
            tvPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvProductBest.setText("新人减"+(price-first_price)+"元");
        }

        // Selection is matched against the holder's adapter position, not against an index into
        // the data list.
        final int currentPosition = helper.getAdapterPosition();
        if (currentPosition == mCurrentIndex) {
            tvPrice.setTextColor(Color.parseColor("#DB7800"));
            ll_container_package.setBackgroundResource(R.drawable.bg_rechargeproduct_selected);
        } else {
            tvPrice.setTextColor(Color.parseColor("#373737"));
            ll_container_package.setBackgroundResource(R.drawable.bg_rechargeproduct);
        }
    }
    // Styles the amount that follows the ¥ sign.
    private Spannable formatText(String content) {
        // If there is no ¥, indexOf returns -1 and the styled span covers the whole string; 30 is
        // passed through to DiscountTextFormatter.
        int index = content.indexOf("¥");
        return   DiscountTextFormatter.format(content, index+1, content.length(), 30);
    }

    public int getCurrentIndex(){
        return this.mCurrentIndex;
    }

}
