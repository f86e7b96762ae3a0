/*
 * Binds a list of BookInfo to rows showing cover, title, author and summary, one book per
 * position. The public isShowCount flag switches rows between a word-count line with a two-line
 * summary and no count with a three-line summary. The flag is read at bind time, so visible rows
 * change only when they are bound again.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model3.BookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import image.ImageOptions;

public class BookCategoryListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private Context mContext;

	private ArrayList<BookInfo> mList;
	
	public boolean isShowCount = false; 

	public BookCategoryListAdapter(ArrayList<BookInfo> mList, Context context) {
		this.mList = mList;
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_book_category_list,
					parent, false);
			viewHolder.cover = (ImageView) convertView
					.findViewById(R.id.book_cover);
			viewHolder.badge = (ImageView)convertView.findViewById(R.id.book_badge);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.book_title);
			viewHolder.author = (TextView) convertView
					.findViewById(R.id.book_author);
			viewHolder.summary = (TextView) convertView
					.findViewById(R.id.book_brief);
			viewHolder.wordCount = (TextView) convertView.findViewById(R.id.book_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reads the book straight from mList rather than through getItem.
		BookInfo info = mList.get(position);
		viewHolder.title.setText(info.getTitle());
		viewHolder.author.setText(info.getAuthor());
		viewHolder.summary.setText(info.getBook_detail().getSummary());
		ImageLoader.getInstance().displayImage(info.getCover_url(),
				viewHolder.cover, ImageOptions.bannerOptions);

		if (isShowCount) {
			viewHolder.wordCount.setVisibility(View.VISIBLE);
			viewHolder.wordCount.setText(getFontCountStr(info.getWords()));
			viewHolder.summary.setMaxLines(2);
		} else {
			viewHolder.wordCount.setVisibility(View.GONE);
			viewHolder.summary.setMaxLines(3);
		}
		// The badge is shown only when book_type equals "3"; TextUtils.equals also accepts a null
		// type without throwing.
		if (TextUtils.equals(info.getBook_type(), "3")) {
			viewHolder.badge.setVisibility(View.VISIBLE);
		} else {
			viewHolder.badge.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Formats a word count in units of 10000 (万): 0 gives an empty string, 1 to 9999 round up to
	 * 1万字, and larger counts are truncated, so 25000 gives 2万字.
	 */
	private String getFontCountStr(long count) {
		String str;
		if (count == 0) {
			str = "";
		} else {
			if (count < 10000) {
				str = "1万字";
			} else {
				str = (count / 10000) + "万字";
			}
		}
		return str;
	}

	public class ViewHolder {
		public ImageView cover;
		public ImageView badge;
		public TextView title;
		public TextView author;
		public TextView summary;
		public TextView wordCount;
	}
}
