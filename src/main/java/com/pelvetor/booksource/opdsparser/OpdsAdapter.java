/*
 * Adapts a list of OPDS entries to list rows. Each row layout is inflated once and its three views
 * are cached in a ViewHolder tag. On every bind, getView fills the views from the FeedEntry at
 * that position. setDatas swaps in a whole new list and tells the ListView to redraw.
 */
package com.pelvetor.booksource.opdsparser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import image.ImageOptions;

import java.util.ArrayList;

import opds.feed.Feed;
import opds.feed.FeedEntry;

public class OpdsAdapter extends BaseAdapter {

	public ArrayList<FeedEntry> datas = null;

	public LayoutInflater mLayoutInflater = null;

	/**
	 * The list starts empty, never null, so getCount works before setDatas is called.
	 */
	public OpdsAdapter(Context pContext) {
		this.mLayoutInflater = LayoutInflater.from(pContext);
		this.datas = new ArrayList<FeedEntry>();
	}

	public Feed mCurrentPage = null;
	public View footView = null;

	@Override
	public View getView(int position, View convertView, ViewGroup pParent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mLayoutInflater.inflate(
					R.layout.opds_list_item, null);

			holder = new ViewHolder();
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.opds_item_coverimage);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.opds_item_name);
			holder.infoView = (TextView) convertView
					.findViewById(R.id.opds_item_info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeedEntry entry = getItem(position);

		// When an entry has no thumbnail, the cover view is hidden rather than left blank, so the
		// row's text takes its place.
		if (entry.getThumbnail() != null && !"".equals(entry.getThumbnail())) {
			ImageOptions options = ImageOptions.BookCover;
			holder.coverView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(entry.getThumbnail(),holder.coverView, options.getOption());
		} else {
			holder.coverView.setVisibility(View.GONE);
		}
		holder.titleView.setText(entry.getTitle());
		// The second line falls back from author to summary to content. It is set to an empty
		// string last, so a recycled row never keeps the previous entry's text.
		if (entry.getAuthor() != null)
			holder.infoView.setText(entry.getAuthor());
		else if (entry.getSummary() != null)
			holder.infoView.setText(entry.getSummary());
		else if (entry.getContent() != null)
			holder.infoView.setText(entry.getContent());
		else
			holder.infoView.setText("");

		return convertView;
	}

	/**
	 * Stores the given list itself, not a copy, and triggers a full redraw.
	 */
	public void setDatas(ArrayList<FeedEntry> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	public class ViewHolder {
		public ImageView coverView;
		public TextView  titleView;
		public TextView  infoView;
	}

	@Override
	public FeedEntry getItem(int position) {
		return datas.get(position);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
}
