/*
 * Fills a ranked hot-search list from BookInfo items. Each row shows its 1-based rank, the title
 * and, when present, the author after a slash. The first three ranks get a highlighted background
 * and text color. Rows are inflated once and reused through a holder stored as the view tag.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model3.BookInfo;
import com.pelvetor.zlibrary.ui.android.R;

public class BookSearchHotSearchListAdapter extends BaseAdapter {
	
	private ArrayList<BookInfo> booksList;
	private LayoutInflater inflater;
	private Context mContext;
	
	public BookSearchHotSearchListAdapter(ArrayList<BookInfo> booksList,
			Context context) {
		this.booksList = booksList;
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotSearchHolder holder = null;
		if (convertView == null) {
			holder = new HotSearchHolder();
			// The row is inflated with a null parent, so it is not attached to the list when
			// created.
			convertView = inflater.inflate(R.layout.bs_item_search_hot_list, null);
			holder.rankView = (TextView) convertView.findViewById(R.id.tv_list_index);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_list_title);
			holder.authorView = (TextView) convertView.findViewById(R.id.tv_list_author);
			convertView.setTag(holder);
		} else {
			holder = (HotSearchHolder) convertView.getTag();
		}

		// Ranks count from 1, so position 0 is shown as "1".
		holder.rankView.setText("" + (position+1));
		holder.titleView.setText(getItem(position).getTitle());
		
		// getItem returns null for a position out of range, so getView expects a position below
		// getCount.
		String author = getItem(position).getAuthor();
		// An empty or null author hides the view with INVISIBLE, not GONE, so it still takes up
		// space and rows keep the same layout.
		if(!TextUtils.isEmpty(author)){
			holder.authorView.setVisibility(View.VISIBLE);
			// An author "Smith" is shown as "/Smith" right after the title.
			holder.authorView.setText("/" + getItem(position).getAuthor());
		} else {
			holder.authorView.setVisibility(View.INVISIBLE);
		}
		
		// the first three ranks get the highlighted style
		if (position >= 0 && position < 3) {
			holder.rankView.setBackgroundResource(R.drawable.hot_rank_top_bg);
			holder.rankView.setTextColor(mContext.getResources().getColor(R.color.text_on_accent));
		} else {
			holder.rankView.setBackgroundResource(R.drawable.hot_rank_bg);
			holder.rankView.setTextColor(mContext.getResources().getColor(R.color.hot_rank_text));
		}
		return convertView;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		if (booksList != null) {
			return booksList.size();
		}
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public BookInfo getItem(int position) {
		// Checks both bounds and returns null for a null list, an empty list or a position out of
		// range.
		if (booksList != null && booksList.size() > 0 && position >= 0
				&& position < booksList.size()) {
			return booksList.get(position);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Static holder that keeps a row's three text views for reuse.
	 */
	public static class HotSearchHolder {
		public TextView rankView;
		public TextView titleView;
		public TextView authorView;
	}

}
