/*
 * Binds one Plus membership product card per PlusProductVTO in a BaseQuickAdapter list. convert
 * sets the badge, the name, the discount texts, the price block and the checked styling. With no
 * discount price, it shows the price and a per-month figure from formatPrice based on product
 * type. Otherwise it shows the discount price over a struck-through original. Checked cards get a
 * highlighted background, and highlightDiscount tints the first "digits + 折" run in each discount
 * text.
 */
package com.pelvetor.bookshop.plusvip.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvetor.network.entity.PlusProductVTO;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.DiscountTextFormatter;

public class BSPlusVipProductsListAdapter extends BaseQuickAdapter<PlusProductVTO, BaseViewHolder>{

	public BSPlusVipProductsListAdapter(int layoutResId,
			@Nullable List<PlusProductVTO> data) {
		super(layoutResId, data);
	}

	@Override
	public void convert(@NonNull BaseViewHolder helper, PlusProductVTO item) {
		LinearLayout mRootLayout = helper.getView(R.id.ll_container_package);
		TextView nameView = helper.getView(R.id.tv_title);
		TextView priceView = helper.getView(R.id.tv_price);
		TextView realPriceView = helper.getView(R.id.tv_price_desc);
		TextView tradePriceView = helper.getView(R.id.tv_price_old);
		TextView docDiscountView = helper.getView(R.id.tv_detail);
		TextView couponDiscountView = helper.getView(R.id.tv_sub_detail);
		RelativeLayout tagRlv = helper.getView(R.id.rl_product_best);
		TextView tagView = helper.getView(R.id.tv_product_best);

		// Hidden first so a recycled holder drops the previous item's badge; isBest takes
		// precedence over isHandy.
		tagRlv.setVisibility(View.GONE);
		if (item.isBest) {
			tagRlv.setVisibility(View.VISIBLE);
			tagView.setText("最省");
			tagView.setBackgroundResource(R.drawable.plus_tag_best_bg);
		}else if (item.isHandy) {
			tagRlv.setVisibility(View.VISIBLE);
			tagView.setText("续费随时关");
			tagView.setBackgroundResource(R.drawable.plus_tag_handy_bg);
		}
		
		nameView.setText(item.getName());
		docDiscountView.setText(item.getDocDiscountDesc());
		couponDiscountView.setText(item.getCouponDiscountDesc());

		String price = item.getPrice();
		String tradePrice = item.getDiscountPrice();
		if (TextUtils.isEmpty(tradePrice)) {
			priceView.setText("¥" + DiscountTextFormatter.format(price));
			tradePriceView.setVisibility(View.GONE);
			realPriceView.setVisibility(View.VISIBLE);
			int priceType = item.getPlusProductType();
			// Product types map to months: 3 or 6 to 12, 2 or 5 to 3, 1 or 4 to 1; other types get
			// empty text. For example, price "120" with type 3 gives 120 / 12 = 10.0 per month.
			if (3 == priceType || 6 == priceType) {
				realPriceView.setText(formatPrice(price, 12));
			} else if (2 == priceType || 5 == priceType) {
				realPriceView.setText(formatPrice(price, 3));
			} else if (1 == priceType || 4 == priceType) {
				realPriceView.setText(formatPrice(price, 1));
			} else {
				realPriceView.setText("");
			}
		}else{
			priceView.setText("¥" + DiscountTextFormatter.format(tradePrice));
			realPriceView.setVisibility(View.GONE);
			tradePriceView.setVisibility(View.VISIBLE);
			tradePriceView.setText("¥" + DiscountTextFormatter.format(price));
			// Adds the strike-through flag to the original price shown beside the discounted one.
			tradePriceView.setPaintFlags(realPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		if (item.isChecked) {
			mRootLayout.setBackgroundResource(R.drawable.plus_product_item_checked_bg);
			realPriceView.setTextColor(Color.parseColor("#E71810"));
			// highlightDiscount reads the text set earlier in this method, so it must run after
			// those setText calls.
			highlightDiscount(docDiscountView);
			highlightDiscount(couponDiscountView);
		}else{
			mRootLayout.setBackgroundResource(R.drawable.plus_product_item_bg);
			realPriceView.setTextColor(Color.parseColor("#BABABA"));
			docDiscountView.setTextColor(Color.parseColor("#BABABA"));
			couponDiscountView.setTextColor(Color.parseColor("#BABABA"));
		}
	}
	
	// Monthly price for a plan covering the given number of months
	public final Spannable formatPrice(String str, int period){
		// Throws NumberFormatException for non-numeric text and NullPointerException for null;
		// callers reach here only when no discount price is set.
		double price = Double.parseDouble(str);
		// Periods of 1 or less leave the price undivided; 0 also switches to the suffix without a
		// per-month unit.
		if(period > 1){
			price /= period;
		}
		String suffix = period == 0 ? "元" : "元/月";
		// "%.1f" rounds to one decimal using the default locale: 25 / 3 = 8.333 becomes "8.3"
		// before formatting.
		String text = DiscountTextFormatter.format(String.format("%.1f", price)) + suffix;
		// The span covers index 0 up to the first "元", which the suffix guarantees is present, so
		// only the numeric part is styled, with 12 passed through.
		Spannable spannable = DiscountTextFormatter.formatSpannable(text, 0, text.indexOf("元"), 12);
		return spannable;
	}
	
	public final void highlightDiscount(TextView view){
		String str = view.getText().toString();
		// Matches one or more digits followed by 折; only the first match is tinted, and text with
		// no match is left untouched.
		Pattern pattern = Pattern.compile("\\d+折");
	    Matcher matcher = pattern.matcher(str);
	    if (matcher.find()) {
	        int startIndex = matcher.start();
	        int endIndex = matcher.end();

	        SpannableString spannableString = new SpannableString(str);

	        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#E71810"));
	        spannableString.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	        view.setText(spannableString);
	    }
	}
}
