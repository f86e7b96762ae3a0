/*
 * Binds boutique entries to the grid-cell layout through their book payload alone. getView asks
 * each entry for its book and either fills cover, title and author from it or blanks all three.
 * The list passed in is kept by reference, and the grid recycles the cells.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BSBoutiqueData;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of one boutique section's books (cover, title, author), shown by BoutiqueRecommendAdapter.
 * Items that are not books (type other than 1) show their cover slot empty.
 */
public class BoutiqueRecommendBooklistAdapter extends BaseAdapter {
	private ArrayList<BSBoutiqueData> mList;
	private LayoutInflater inflater;

	public BoutiqueRecommendBooklistAdapter(ArrayList<BSBoutiqueData> list, Context context) {
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public BSBoutiqueData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_book_booklist_part_grid, parent, false);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.booklist_part_list_cover);
		TextView title = (TextView) convertView.findViewById(R.id.booklist_part_grid_title);
		TextView author = (TextView) convertView.findViewById(R.id.booklist_part_grid_author);
		// Only the book is read, and the entry's type string is not checked, so any entry that
		// carries a book is shown as one.
		BookInfo book = getItem(position).getBook();
		if (book != null) {
			// The cover uses the document image options rather than the big-picture options of the
			// sibling grid.
			ImageLoader.getInstance().displayImage(book.getCover_url(), cover, ImageLoaderProperity.bookDocumentImageOptions);
			title.setText(book.getTitle());
			author.setText(book.getAuthor());
		} else {
			// A recycled cell may still have a cover load pending from an earlier position.
			// Cancelling it before clearing stops that image from landing in this cell later.
			ImageLoader.getInstance().cancelDisplayTask(cover);
			cover.setImageDrawable(null);
			title.setText("");
			author.setText("");
		}
		return convertView;
	}
}
