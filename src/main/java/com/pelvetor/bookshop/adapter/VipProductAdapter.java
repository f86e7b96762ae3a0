/*
 * Shows a list of VipProductInfo entries, with each row giving the product's price followed by a
 * fixed text suffix, its name, and an image loaded from its image URL. The inflater is fetched
 * once in the constructor. Rows are recycled through a holder stored as the view's tag. Count and
 * item lookup treat a null list as empty, while getView indexes the list directly.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.entity.VipProductInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VipProductAdapter extends BaseAdapter {

	private ArrayList<VipProductInfo> rechargeList;
	private Context mContext;
	private LayoutInflater inflater;

	public VipProductAdapter(ArrayList<VipProductInfo> list, Context context) {
		super();
		this.rechargeList = list;
		this.mContext = context;
		// Fetching the inflater here means the context must be non-null at construction, and
		// getView can reuse the inflater without another lookup.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return rechargeList != null ? rechargeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list, or a position outside it, returns null.
		return rechargeList != null && rechargeList.size() > 0 && position >= 0 && position < rechargeList.size() ? rechargeList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its three child views cached; a recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bs_vip_product_list_item, null);
			holder.tvMoneyHint = (TextView) convertView.findViewById(R.id.tv_money_hint);
			holder.ivProductIntroduce = (ImageView) convertView.findViewById(R.id.iv_product_introduce);
			holder.tvVipMonths = (TextView) convertView.findViewById(R.id.tv_vip_months);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VipProductInfo product = rechargeList.get(position);
		// The price is concatenated with the suffix, so a price of 30 shows as "30" directly
		// followed by the suffix text.
		holder.tvMoneyHint.setText(product.getPrice() + "豆点");
		holder.tvVipMonths.setText(product.getName());
		// This call passes no display options, so the loader's configured defaults apply, unlike
		// the other adapters.
		ImageLoader.getInstance().displayImage(product.getImage_url(), holder.ivProductIntroduce);
		return convertView;
	}

	static class ViewHolder {
		TextView tvMoneyHint;
		ImageView ivProductIntroduce;
		TextView tvVipMonths;
	}

}
