/*
 * Shows non-book purchase records as rows with the title, the amount paid, the time of purchase
 * and a remaining-days label. getView fills a recycled row through a ViewHolder, formats the
 * amount from the record's origin, and shows or hides the remaining-days label and its divider by
 * record type. The rows have no click handling.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookshop.entity.PurcharseRecord;
import com.pelvetor.zlibrary.ui.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PurcharseRecordOtherAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<PurcharseRecord> records;
	private LayoutInflater inflater;
	
	public PurcharseRecordOtherAdapter(ArrayList<PurcharseRecord> records, Context mContext) {
		super();
		this.records = records;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getCount returns 0.
		return records != null ? records.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for any position outside range.
		return (records!=null&&records.size()>0&&position>=0&&position<records.size())?records.get(position):null;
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
			// Inflated with a null parent, and only when there is no recycled view to reuse.
			convertView = inflater.inflate(R.layout.bs_purcharse_record_other_list_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvMount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvFunction = (TextView) convertView.findViewById(R.id.tv_function);
			holder.viewDivider = convertView.findViewById(R.id.view_divider);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		PurcharseRecord item = records.get(position);
		
		holder.tvTitle.setText(item.getTitle());
		// The date is taken as epoch milliseconds and shown to the second.
		Date date = new Date(item.getDate());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		holder.tvDate.setText(sdf.format(date));
		
		// Type 2 shows the divider and the remaining-days label, and type 3 removes both from the
		// layout. Any other type keeps the visibility the recycled row had.
		switch(item.getType()){
		case 2:
			holder.viewDivider.setVisibility(View.VISIBLE);
			holder.tvFunction.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.viewDivider.setVisibility(View.GONE);
			holder.tvFunction.setVisibility(View.GONE);
			break;
		}
		
		switch(item.getOrigin()){
		case 1: 
			String str = "";
			// The amount follows the same rules as the book list: coin 0 shows only the voucher,
			// voucher 0 shows only the coins, and otherwise both are shown.
			if(item.getDocin_coin()==0){
				str = "代金券"+item.getVoucher();
			}else if(item.getVoucher()==0){
				str = item.getDocin_coin()+"豆点";
			}else{
				str = item.getDocin_coin()+"豆点+代金券"+item.getVoucher()+"豆点";
			}
			holder.tvMount.setText(str); break;
		case 2: holder.tvMount.setText("App Store购买"); break; 
		}
		
		// The remaining days are written for every row, even when the label is hidden; a value of
		// 30 gives "剩余30天".
		holder.tvFunction.setText("剩余"+item.getRemainder_days()+"天");
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvTitle;
		TextView tvMount;
		TextView tvDate;
		TextView tvFunction;
		View viewDivider;
	}
}
