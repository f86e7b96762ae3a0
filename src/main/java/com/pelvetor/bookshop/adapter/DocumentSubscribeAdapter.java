package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model3.SubscribeInfo;

/**
 * The grid of the user's document subscriptions, one name a cell, followed by one more cell that
 * adds a subscription (the fragment opens the category menu for position == size).
 */
public class DocumentSubscribeAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<SubscribeInfo> mList;

	public DocumentSubscribeAdapter(Context context, ArrayList<SubscribeInfo> subscribeInfos) {
		this.mContext = context;
		this.mList = subscribeInfos;
	}

	@Override
	public int getCount() {
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		cell.setPadding(pad, pad, pad, pad);
		cell.setGravity(Gravity.CENTER);
		cell.setText(position < mList.size() ? mList.get(position).name : "+ 添加订阅");
		return cell;
	}
}
