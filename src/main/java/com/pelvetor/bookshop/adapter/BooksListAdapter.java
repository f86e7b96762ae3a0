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
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class BooksListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<BookInfo> booksList;

	public BooksListAdapter(ArrayList<BookInfo> booksList, Context mContext) {
		this.booksList = booksList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list is reported as empty rather than causing a failure.
		return booksList != null ? booksList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null is returned for an empty list and for positions outside the list bounds.
		return booksList != null && booksList.size() > 0 && position >= 0
				&& position < booksList.size() ? booksList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.bookshop_book_document_item, null);
			holder.bdCover = (ImageView) convertView
					.findViewById(R.id.iv_bd_cover);
			holder.bdTitle = (TextView) convertView
					.findViewById(R.id.tv_bd_title);
			holder.bdAuthorOrFormat = (TextView) convertView
					.findViewById(R.id.tv_bd_author_format);
			// Hidden with GONE once, when the row is inflated, so it takes no space; recycled rows
			// come back already hidden, and the holder needs no reference to it.
			convertView.findViewById(R.id.tv_bd_readcount_data).setVisibility(View.GONE);
			holder.bdComeFrom = (TextView) convertView
					.findViewById(R.id.tv_bd_from);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bdTitle.setText(booksList.get(position).getTitle());
		
		String author = booksList.get(position).getAuthor();
		// A null author gives empty text, while any non-null author gets the suffix, so an empty
		// author string still shows the suffix alone.
		holder.bdAuthorOrFormat.setText(author != null ? author + " 著" : "");
		
		holder.bdComeFrom.setText(booksList.get(position).getCopyright());

		// Cover images use the shared ImageLoader and the common display options.
		ImageLoader.getInstance().displayImage(
				booksList.get(position).getCover_url(), holder.bdCover,
				ImageLoaderProperity.bookDocumentImageOptions);

		return convertView;
	}

	static class ViewHolder {
		ImageView bdCover;
		TextView bdTitle;
		TextView bdAuthorOrFormat;
		TextView bdComeFrom;
	}

}
