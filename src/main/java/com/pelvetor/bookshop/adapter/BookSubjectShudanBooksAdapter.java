/*
 * Adapter that feeds a list of BookInfo entries to an Android list view, one row per book with
 * cover, title, author, summary, price label and corner logo. The list passed to the constructor
 * is read by getCount, getItem and getView, and getView reuses rows by storing a BookViewHolder in
 * each row's tag.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import image.ImageOptions;
import app.model3.BookInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookSubjectShudanBooksAdapter extends BaseAdapter {

	private ArrayList<BookInfo> books;
	private Context mContext;
	private LayoutInflater inflater;

	public BookSubjectShudanBooksAdapter(ArrayList<BookInfo> books,
			Context mContext) {
		super();
		this.books = books;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions or a null or empty list return null rather than throwing;
		// position 5 in a three-book list gives null.
		return (books != null && books.size() > 0 && position >= 0 && position < books
				.size()) ? books.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it moves if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new BookViewHolder();
			convertView = inflater.inflate(
					R.layout.bs_item_bookinfo_horizontal, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.rightCornerLogo = (ImageView) convertView
					.findViewById(R.id.iv_right_corner_logo);
			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder) convertView.getTag();
		}

		// No bounds check here, unlike getItem; position must be below getCount.
		BookInfo book = books.get(position);
		ImageLoader.getInstance().displayImage(book.getCover_url(),
				holder.cover, ImageOptions.bookCoverOptions);
		holder.title.setText(book.getTitle());
		holder.author.setText(book.getAuthor());
		holder.desc.setText(book.getBook_detail().getSummary());
		// Both branches set the text so a recycled row never keeps a label from an earlier book.
		if (book.getPay_mode().equals("1")) {
			holder.price.setText("免费");
		} else {
			holder.price.setText("");
		}
		// Visibility is reset both ways for the same reason, since rows are recycled.
		if (book.getPay_mode().equals("4")) {
			holder.rightCornerLogo.setVisibility(View.VISIBLE);
		} else {
			holder.rightCornerLogo.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class BookViewHolder {
		ImageView cover;
		TextView title;
		TextView author;
		TextView desc;
		TextView price;
		ImageView rightCornerLogo;
	}
}
