/*
 * Shows granted vouchers as rows with the amount given, the reason for the grant, the grant time
 * and the expiry date. getView fills a recycled row through a ViewHolder, turns the numeric
 * grant-way code into a label, and formats the two timestamps differently.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookshop.entity.Voucher;
import com.pelvetor.zlibrary.ui.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RechargeRecordVoucherAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<Voucher> vouchers;
	private LayoutInflater inflater;
	
	public RechargeRecordVoucherAdapter(ArrayList<Voucher> vouchers, Context mContext) {
		super();
		this.vouchers = vouchers;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return vouchers != null ? vouchers.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for an out-of-range position.
		return (vouchers!=null&&vouchers.size()>0&&position>=0&&position<vouchers.size())?vouchers.get(position):null;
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
			// A new row is inflated only when there is no recycled view; otherwise the tag gives
			// back its holder.
			convertView = inflater.inflate(R.layout.bs_recharge_record_voucher_list_item, null);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_gift_amount);
			holder.tvManner = (TextView) convertView.findViewById(R.id.tv_gift_manner);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_gift_date);
			holder.tvValidity = (TextView) convertView.findViewById(R.id.tv_gift_validity);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Voucher item = vouchers.get(position);
		
		// An amount of 50 gives "赠送50豆点 | ", with the separator setting it apart from the reason
		// label.
		holder.tvAmount.setText("赠送"+item.getAmount()+"豆点 | ");
		
		String manner =  item.getPresent_way();
		// present_way must be a decimal integer string. Codes 1, 2 and 3 map to a recharge bonus,
		// a sign-in gift and a task reward; any other number leaves the recycled row's text.
		switch(Integer.parseInt(manner)){
		case 1: holder.tvManner.setText("充值赠送"); break;
		case 2: holder.tvManner.setText("签到送礼"); break;
		case 3: holder.tvManner.setText("任务奖励"); break;
		}
		
		// The grant time is read as epoch milliseconds and shown to the second.
		Date giftDate = new Date(item.getDate());
		SimpleDateFormat giftSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		holder.tvDate.setText(giftSdf.format(giftDate));
		
		Date validityDate = new Date(item.getExpiry_date());
		// The expiry date uses a date-only pattern, so the time of day is dropped.
		SimpleDateFormat validitySdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		holder.tvValidity.setText(validitySdf.format(validityDate));
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvAmount;
		TextView tvManner;
		TextView tvDate;
		TextView tvValidity;
	}
}
