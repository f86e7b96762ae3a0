/*
 * Uses the same cell scheme as the in-house category grid, but over the third-party Channel model.
 * getCount and getItem read the channel's category list on each call, so the adapter keeps no copy
 * of it.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookshop.model.Channel;
import com.pelvetor.bookshop.model.ChannelCategory;

/**
 * The category grid of one third-party source channel (boy, girl, other): one category name a
 * cell; getItem gives the category that a tap opens.
 */
public class ThirdBookCategoryAdapter extends BaseAdapter {
	private final Channel channel;
	private final Context mContext;

	public ThirdBookCategoryAdapter(Channel channel, Context context) {
		this.channel = channel;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem is unguarded, so positions must stay below this
		// count.
		return channel.getCategoryList() == null ? 0 : channel.getCategoryList().size();
	}

	@Override
	public ChannelCategory getItem(int position) {
		return channel.getCategoryList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView, and padding, gravity and text are
		// reset on each bind. At density 3.0, 10 dp gives 30 px of padding.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		cell.setPadding(pad, pad, pad, pad);
		cell.setGravity(Gravity.CENTER);
		cell.setText(getItem(position).getName());
		return cell;
	}
}
