/*
 * Shows RechargePackage entries as selectable cells in a BaseAdapter and tracks one selected
 * index, which starts at 2 and is highlighted in orange with the selected background. Each cell
 * shows the coin amount (price × 100), the effective price, and an optional gift line. When a
 * package's first_price is lower than its price, the cell shows the discounted price, the
 * struck-out original and a badge with the difference. setCurrentIndex rebinds the list, and
 * getCurrentRechargeProduct returns the selected package or null.
 */
package com.pelvetor.bookshop.charge.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

import java.util.ArrayList;

import app.model3.RechargePackage;

import util.DiscountTextFormatter;

public class RechargeProductAdapter extends BaseAdapter {
	// 数据源
	private ArrayList<RechargePackage> rechargeList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Index of the highlighted package; it starts at 2 (the third entry) and is not range-checked
	 * when set.
	 */
	private int mCurrentIndex;

	public RechargeProductAdapter(ArrayList<RechargePackage> rechargeList, Context context) {
		super();
		this.mCurrentIndex = 2;
		this.rechargeList = rechargeList;
		this.mContext = context;
		inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Returns null when the list is null or the index lies outside [0, size), so a list shorter
	 * than three entries gives null until a valid index is set.
	 */
	public RechargePackage getCurrentRechargeProduct(){
		if(rechargeList == null)return null;
		if(mCurrentIndex < 0 || rechargeList.size() <= mCurrentIndex){
			return null;
		}
		return rechargeList.get(mCurrentIndex);
	}
	@Override
	public Object getItem(int position) {
		if (rechargeList == null || rechargeList.size() <= 0 || position < 0
				|| position >= rechargeList.size()) {
			return null;
		}
		return rechargeList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recharge_product, null);

			holder.tvDoudian = (TextView) convertView.findViewById(R.id.tv_recharge_doudian);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_recharge_price);
			holder.tvPriceOrg = (TextView) convertView.findViewById(R.id.tv_recharge_price_org);
			holder.rlProductBest = (RelativeLayout) convertView.findViewById(R.id.rl_product_best);
			holder.tvProductBest = (TextView) convertView.findViewById(R.id.tv_product_best);
			holder.tvGiftDoubi = (TextView) convertView.findViewById(R.id.tv_recharge_gift_doubi);
			holder.tvGiftVip = (TextView) convertView.findViewById(R.id.tv_recharge_gift_vip);
			holder.ll_container_package = convertView.findViewById(R.id.ll_container_package);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Prices are whole yuan and each yuan is shown as 100 coins: a price of 6 shows "600豆点".
		RechargePackage item = rechargeList.get(position);
		int price = item.getPrice();
		int first_price = item.getFirst_price();
		holder.tvDoudian.setText(price * 100 + "豆点");
		holder.tvPrice.setText(formatText("¥" + price));
		// INVISIBLE rather than GONE keeps the badge and struck-out price taking up space, so
		// cells stay aligned; they are reset on every bind because rows are recycled.
		holder.rlProductBest.setVisibility(View.INVISIBLE);
		holder.tvPriceOrg.setVisibility(View.INVISIBLE);
		// Price 30 with first_price 25 shows ¥25, a struck-out ¥30 and "新人减5元"; a first_price of
		// 0, or one not below price, keeps the plain price.
		if(first_price != 0 && first_price <price){
				holder.rlProductBest.setVisibility(View.VISIBLE);
				holder.tvPrice.setText(formatText("¥"+first_price));
				holder.tvPriceOrg.setVisibility(View.VISIBLE);
				holder.tvPriceOrg.setText("¥"+price);
				holder.tvPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvProductBest.setText("新人减"+(price-first_price)+"元");
		}
		
		// The gift is given in yuan and shown as coins: a cny_gift of 3 shows "赠300豆点".
		if (item.getCny_gift() == 0) {
			holder.tvGiftDoubi.setVisibility(View.INVISIBLE);
		} else {
			holder.tvGiftDoubi.setVisibility(View.VISIBLE);
			holder.tvGiftDoubi.setText("赠" + item.getCny_gift() * 100 + "豆点");
		}
		holder.tvGiftVip.setVisibility(View.INVISIBLE);
		// Only the row at mCurrentIndex gets the orange price and the selected background; every
		// other row is reset to the plain style.
		if (position == mCurrentIndex) {
			holder.tvPrice.setTextColor(Color.parseColor("#DB7800"));
			holder.ll_container_package.setBackgroundResource(R.drawable.bg_rechargeproduct_selected);
		} else {
			holder.tvPrice.setTextColor(Color.parseColor("#373737"));
			holder.ll_container_package.setBackgroundResource(R.drawable.bg_rechargeproduct);
		}

		return convertView;
	}

	/**
	 * Does no range check and rebinds every visible row so the highlight moves.
	 */
	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		RechargeProductAdapter.this.notifyDataSetChanged();
	}
	// Styles the amount that follows the ¥ sign.
	private Spannable formatText(String content) {
		// The styled span runs from just after the ¥ to the end, and 30 is passed through to
		// DiscountTextFormatter. Without a ¥, indexOf returns -1 and the span starts at 0.
		int index = content.indexOf("¥");
		return   DiscountTextFormatter.format(content, index+1, content.length(), 30);
	}
	public static class ViewHolder {
		public TextView tvDoudian;
		public TextView tvPrice;
		public TextView tvPriceOrg;
		public TextView tvProductBest;
		public TextView tvGiftDoubi;
		public TextView tvGiftVip;
		public View ll_container_package; 
		public RelativeLayout rlProductBest;
	}

	@Override
	public int getCount() {
		return rechargeList != null ? rechargeList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getCurrentIndex() {
		return this.mCurrentIndex;
	}
}
