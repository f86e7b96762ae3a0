/*
 * Shows recharge products, each with its price, the points that price buys, any bonus points or
 * VIP months, and a product image. getView fills a recycled row through a ViewHolder, derives the
 * point amounts by multiplying by 100, and hides the gift labels when their value is zero. Images
 * are loaded through the Universal Image Loader singleton, which must be set up before the first
 * bind.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.entity.RechargeProduct;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RechargeProductAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<RechargeProduct> rechargeList;
	private LayoutInflater inflater;
	
	public RechargeProductAdapter(ArrayList<RechargeProduct> rechargeList, Context mContext) {
		super();
		this.rechargeList = rechargeList;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return rechargeList != null ? rechargeList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for an out-of-range position.
		return (rechargeList!=null&&rechargeList.size()>0&&position>=0&&position<rechargeList.size())?rechargeList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			// A row is inflated only when no recycled view is given; otherwise its ViewHolder
			// comes back from the tag.
			convertView = inflater.inflate(R.layout.bs_recharge_product_list_item, null);
			holder.tvMoneyHint = (TextView) convertView.findViewById(R.id.tv_money_hint);
			holder.ivProductIntroduce = (ImageView) convertView.findViewById(R.id.iv_product_introduce);
			holder.tvEqualsDoubi = (TextView) convertView.findViewById(R.id.tv_equals_doubi);
			holder.tvGiftDoubi = (TextView) convertView.findViewById(R.id.tv_gift_doubi);
			holder.tvGiftVip = (TextView) convertView.findViewById(R.id.tv_gift_vip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		RechargeProduct item = rechargeList.get(position);
		
		holder.tvMoneyHint.setText("￥"+item.getPrice());
		// Points are the price times 100, so a price of 6 gives 600 points.
		holder.tvEqualsDoubi.setText(item.getPrice()*100+"豆点");
		// INVISIBLE keeps the label's space in the layout, so rows with and without gifts stay the
		// same height. VISIBLE must be set again in the other branch because recycled rows may be
		// hidden.
		if(item.getCny_gift()==0){
			holder.tvGiftDoubi.setVisibility(View.INVISIBLE);
		}else{
			holder.tvGiftDoubi.setVisibility(View.VISIBLE);
			// The bonus is also converted at 100 points per unit, so a cny_gift of 1 shows 100
			// points.
			holder.tvGiftDoubi.setText("赠"+item.getCny_gift()*100+"豆点");
		}
		if(item.getVip_gift()==0){
			holder.tvGiftVip.setVisibility(View.INVISIBLE);
		}else{
			holder.tvGiftVip.setVisibility(View.VISIBLE);
			holder.tvGiftVip.setText("赠"+item.getVip_gift()+"个月VIP");
		}
		// The image is requested on every bind, so a recycled ImageView loads the current row's
		// URL.
		ImageLoader.getInstance().displayImage(item.getImage_url(), holder.ivProductIntroduce);
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvMoneyHint;
		ImageView ivProductIntroduce;
		TextView tvEqualsDoubi;
		TextView tvGiftDoubi;
		TextView tvGiftVip;
	}
}
