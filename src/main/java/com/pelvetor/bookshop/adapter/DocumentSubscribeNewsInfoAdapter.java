/*
 * Builds each article row in code and keeps its parts in a holder on the row's tag. A row has a
 * fixed-size cover on the left and one text view holding title and time on two lines. The public
 * isLoadImage flag is read at every bind, so whoever drives the list sets it and then rebinds rows
 * for the change to show.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.model3.ArticleInfo;
import image.ImageOptions;

/**
 * Rows of a news subscription: cover, title and publishing time of each article. Covers load only
 * while isLoadImage is set, which the list turns off during a fling.
 */
public class DocumentSubscribeNewsInfoAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<ArticleInfo> mList;
	/**
	 * Starts true, so the first screen of rows loads its covers before any scroll event.
	 */
	public boolean isLoadImage = true;

	public DocumentSubscribeNewsInfoAdapter(Context context, ArrayList<ArticleInfo> articleInfos) {
		this.mContext = context;
		this.mList = articleInfos;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int pad = (int) (12 * density);
			LinearLayout row = new LinearLayout(mContext);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.cover = new ImageView(mContext);
			holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The cover box is 90 by 60 dp, a 3:2 shape. CENTER_CROP fills the box and trims any
			// overflow, so covers of any ratio keep the same row height.
			row.addView(holder.cover, new LinearLayout.LayoutParams((int) (90 * density), (int) (60 * density)));
			holder.text = new TextView(mContext);
			holder.text.setPadding(pad, 0, 0, 0);
			row.addView(holder.text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleInfo article = mList.get(position);
		// Title and time share one TextView, split by a newline. String concatenation prints a
		// null field as the word null.
		holder.text.setText(article.title + "\n" + article.pubTime);
		// While the flag is off, no load is started for this row at all.
		if (isLoadImage) {
			ImageLoader.getInstance().displayImage(article.cover_url, holder.cover, ImageOptions.coverOptions);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView text;
	}
}
