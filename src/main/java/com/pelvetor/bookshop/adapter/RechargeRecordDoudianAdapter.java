/*
 * Shows recharge records as rows with the points added, how they were paid and the time of the
 * recharge. getView fills a recycled row through a ViewHolder and maps the recharge-way code to a
 * fixed label.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookshop.entity.RechargeRecord;
import com.pelvetor.zlibrary.ui.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RechargeRecordDoudianAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<RechargeRecord> rechargeList;
	private LayoutInflater inflater;
	
	public RechargeRecordDoudianAdapter(ArrayList<RechargeRecord> rechargeList, Context mContext) {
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
		// Returns null for a null or empty list and for any position outside range.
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
			// Inflated with a null parent only when there is no recycled view.
			convertView = inflater.inflate(R.layout.bs_recharge_record_doudian_list_item, null);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_rechrge_amount);
			holder.tvManner = (TextView) convertView.findViewById(R.id.tv_recharge_manner);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_recharge_date);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		RechargeRecord item = rechargeList.get(position);
		
		// The trailing " | " separates the amount from the payment label beside it; an amount of
		// 500 gives "500豆点 | ".
		holder.tvAmount.setText(item.getAmount()+"豆点 | ");
		
		// Only the codes "1" (in-app purchase) and "2" (Alipay) have labels. Any other code leaves
		// the recycled row's text, and the code must not be null because equals is called on it.
		String manner =  item.getRecharge_way();
		if(manner.equals("1")){
			holder.tvManner.setText("IAP内购");
		}else if(manner.equals("2")){
			holder.tvManner.setText("支付宝充值");
		}
		
		// The date is read as epoch milliseconds and shown to the second in a China locale.
		Date date = new Date(item.getDate());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		holder.tvDate.setText(sdf.format(date));
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvAmount;
		TextView tvManner;
		TextView tvDate;
	}
}
