/*
 * Binds a mixed list in which each ItemSource carries either a book or a document, and picks the
 * branch by the type string at every bind. Both kinds share one inflated row layout and one
 * holder. Each branch must therefore set every field the other branch may have changed, above all
 * the visibility of the page count. The source name is written after the branch for both kinds.
 */
package com.pelvetor.bookshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.model.ItemSource;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of a third-party source list whose items are books (type "1") or documents, as
 * BookDocumentListAdapter shows them: a book with its author and read count, a document with its
 * format, date and page count, both with the source they come from.
 */
@SuppressLint("InflateParams")
public class ThirdBookDocumentListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ItemSource> items;

	public ThirdBookDocumentListAdapter(ArrayList<ItemSource> items, Context context) {
		this.items = items;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null root, so the root layout params from the XML are not applied
			// and the list gives the row default ones. The lint warning for this is muted on the
			// class.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookshop_book_document_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_bd_cover);
			holder.title = (TextView) convertView.findViewById(R.id.tv_bd_title);
			holder.authorOrFormat = (TextView) convertView.findViewById(R.id.tv_bd_author_format);
			holder.readCountOrDate = (TextView) convertView.findViewById(R.id.tv_bd_readcount_data);
			holder.from = (TextView) convertView.findViewById(R.id.tv_bd_from);
			holder.pages = (TextView) convertView.findViewById(R.id.tv_document_pages);
			// Keeping the holder on the tag saves the six findViewById calls whenever the list
			// recycles this row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemSource item = items.get(position);
		// Any type other than the string "1", null included, takes the document branch and reads
		// the document payload.
		if ("1".equals(item.getType())) { //电子书
			BookInfo book = item.getBook();
			holder.title.setText(book.getTitle());
			// An empty or null author shows a fixed placeholder text. Otherwise a fixed suffix
			// follows the author's name.
			holder.authorOrFormat.setText(TextUtils.isEmpty(book.getAuthor()) ? "暂无作者" : book.getAuthor() + " 著");
			holder.readCountOrDate.setText(book.getRead_count() + " 次阅读");
			// INVISIBLE rather than GONE keeps the page slot's space, so book rows and document
			// rows line up the same.
			holder.pages.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(book.getCover_url(), holder.cover, ImageLoaderProperity.bookDocumentImageOptions);
		} else { //文档
			BookDocument document = item.getDocument();
			holder.title.setText(document.getTitle());
			holder.authorOrFormat.setText("格式：" + document.getFormat());
			holder.readCountOrDate.setText("日期：" + document.getDatetime());
			// Made visible again because the recycled row may have come from a book, which hid it.
			holder.pages.setVisibility(View.VISIBLE);
			// The page number gets a trailing P, so a page count of 120 shows as 120P.
			holder.pages.setText(document.getPage() + "P");
			ImageLoader.getInstance().displayImage(document.getCover_url(), holder.cover, ImageLoaderProperity.bookDocumentImageOptions);
		}
		holder.from.setText(item.getOriginal());
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView authorOrFormat;
		TextView readCountOrDate;
		TextView from;
		TextView pages;
	}
}
