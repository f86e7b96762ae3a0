/*
 * Inflates the same row layout as the mixed list but fills only cover, title, author and source,
 * all from a BookInfo. The read-count slot is hidden once, when the row is made. The title comes
 * through the overridable titleOf, the one hook a subclass uses to change it, so subclasses reuse
 * the rest of the row binding unchanged.
 */
package com.pelvetor.bookshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Book rows of a third-party source list (category or search result): cover, title, author and
 * copyright holder. The list is the caller's own, so appending to it and notifying is enough.
 */
@SuppressLint("InflateParams")
public class ThirdBookListAdapter extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<BookInfo> books;

	public ThirdBookListAdapter(ArrayList<BookInfo> books, Context mContext) {
		this.books = books;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The title as the row shows it. */
	protected String titleOf(int position) {
		// Reads the list directly, so it holds only for positions below getCount.
		return books.get(position).getTitle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bookshop_book_document_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_bd_cover);
			holder.title = (TextView) convertView.findViewById(R.id.tv_bd_title);
			holder.author = (TextView) convertView.findViewById(R.id.tv_bd_author_format);
			// Hidden once, when the row is created. No bind makes it visible again, so recycled
			// rows keep it hidden.
			convertView.findViewById(R.id.tv_bd_readcount_data).setVisibility(View.GONE);
			holder.from = (TextView) convertView.findViewById(R.id.tv_bd_from);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfo book = books.get(position);
		// Goes through titleOf instead of the book's getTitle, so an override changes the shown
		// title without touching this method.
		holder.title.setText(titleOf(position));
		// A fixed suffix follows the author, with no check for an empty author.
		holder.author.setText(book.getAuthor() + " 著");
		holder.from.setText(book.getCopyright());
		ImageLoader.getInstance().displayImage(book.getCover_url(), holder.cover,
				ImageLoaderProperity.bookDocumentImageOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView author;
		TextView from;
	}
}
