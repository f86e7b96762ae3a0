/*
 * Fills a list with purchase records, reusing row views through a tag-stored holder. Each row
 * shows the date, phone, type and a price converted from hundredths. The record type then sets a
 * title, a price unit and an action link. Type 1 opens the whole book, type 2 opens a
 * chapter-record screen for the record id, and type 3 opens the book at the record's chapter.
 */
package com.pelvetor.bookshop.charge.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import app.shelf.BookOpenHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.ui.ObletecPurcharseRecordChapterActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.common.util.ActivityTransition;
import app.common.util.TextFormatUtils;

import app.model3.BookInfo;
import app.model3.PurchaseRecord2;

public class ObletecPurcharseRecordlistAdapter extends BaseAdapter {
	private ArrayList<PurchaseRecord2> records;
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;

	public ObletecPurcharseRecordlistAdapter(ArrayList<PurchaseRecord2> records,
			Context mContext, Activity mActivity) {
		this.records = records;
		this.mContext = mContext;
		this.mActivity = mActivity;
		inflater = (LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and an empty or null list give null instead of throwing.
		if (records == null || records.size() <=0) {
			return null;
		}
		if (position <0 || position >= records.size()) {
			return null;
		}
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row layout is inflated only when no recycled view is offered; its child views are
		// looked up once and cached in the holder through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.obletec_purchase_record_listview_item, null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.record_title_tv);
			holder.tvMount = (TextView) convertView
					.findViewById(R.id.record_amount_tv);
			holder.tvChargePhone = (TextView) convertView
					.findViewById(R.id.record_item_phone_number);
			holder.tvChargeType = (TextView) convertView
					.findViewById(R.id.record_item_phone_type);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.record_date_tv);
			holder.tvFunction = (TextView) convertView
					.findViewById(R.id.record_function_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unlike getItem, there is no range check here; this relies on the list asking only for
		// positions below getCount.
		final PurchaseRecord2 item = records.get(position);
		Date date = new Date(item.getDate());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		holder.tvDate.setText(format.format(date));
		holder.tvChargePhone.setText(item.getPurchase_phone());
		holder.tvChargeType.setText(item.getPurchase_type());
		double price;
		// "--" stays when the price is empty or not a plain integer; for example, "12.50" fails
		// parseInt and shows "--".
		String fPrice = "--";
		String real_price = item.getPurchase_price();
		if (!TextUtils.isEmpty(real_price)) {
			
			try {
				// The string holds hundredths: "1250" parses to 1250, is scaled to 12.5 and is
				// then formatted to 2 decimal places.
				price = Integer.parseInt(real_price);
				price *= 0.01;
				fPrice = TextFormatUtils.formatDouble(price, 2);
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			}
			
		}
		// For types other than 1, 2 and 3, the title, amount, action text and listener keep
		// whatever the recycled row last showed.
		switch (item.getType()) {
		case 1:
			// 全本
			holder.tvTitle.setText("全本订购："
					+ "《" + item.getTitle() + "》");
			holder.tvMount.setText(fPrice + "元/本");
			holder.tvFunction.setText("阅读");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.dpserver_text_blue));
			// The listener is set on every bind, so a reused row never keeps the previous record's
			// action.
			holder.tvFunction.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					BookInfo book_info = item.getBook_info();					
					// This passes -1 as the chapter, where type 3 passes the record's own chapter
					// id.
					BookOpenHelper.openBookWithWords(mContext, book_info, -1, "1");
				}
			});
			break;
		case 2:
			// 按章
			holder.tvTitle.setText("按章订购：《"
					+ item.getTitle() + "》");
			holder.tvMount.setText("共" + fPrice + "元");
			holder.tvFunction.setText("按章阅读");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.dpserver_text_blue));
			holder.tvFunction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext,
							ObletecPurcharseRecordChapterActivity.class);
					String record_id = item.getRecord_id();
					intent.putExtra("OrderId", record_id);
					ActivityTransition.startActivityAnimated(intent, mActivity);
				}
			});
			break;
		case 3:
			// 订阅
			holder.tvTitle.setText("订购："
					+ "《" + item.getTitle() + "》");
			holder.tvMount.setText(fPrice + "元/章");
			
			holder.tvFunction.setText("阅读");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.dpserver_text_blue));
			holder.tvFunction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The chapter id is parsed only on click, so a non-numeric id throws
					// NumberFormatException at that moment, not while binding.
					int chapterId = Integer.parseInt(item.getChapter()
							.getChapter_id());
					BookInfo book_info = item.getBook_info();
					BookOpenHelper.openBookWithWords(mContext, book_info, chapterId,"1"	);
				}
			});
			break;
		}
		return convertView;
	}
	/**
	 * Caches one row's six text views so a recycled row skips repeated findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView tvTitle;
		public TextView tvMount;
		public TextView tvChargePhone;
		public TextView tvChargeType;
		public TextView tvDate;
		public TextView tvFunction;
	}
}
