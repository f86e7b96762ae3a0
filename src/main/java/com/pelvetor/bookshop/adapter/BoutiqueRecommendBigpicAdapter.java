/*
 * Maps boutique entries, each a book or a subject, onto the shared grid-cell layout. Each entry's
 * type string decides whether cover and title come from its book or its subject. The list is held
 * by reference, and no view holder is kept, so the cell's children are looked up on every bind.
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
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of one boutique section's large pictures, shown by BoutiqueRecommendAdapter: a book's
 * large cover (type 1) or a subject's cover (type 2), as its small-picture rows load them.
 */
public class BoutiqueRecommendBigpicAdapter extends BaseAdapter {
	private ArrayList<BSBoutiqueData> mList;
	private LayoutInflater inflater;

	public BoutiqueRecommendBigpicAdapter(ArrayList<BSBoutiqueData> list, Context context) {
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
			// Inflated against the parent with attachToRoot false, so the grid's layout params
			// apply while the grid itself adds the view.
			convertView = inflater.inflate(R.layout.item_book_booklist_part_grid, parent, false);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.booklist_part_list_cover);
		TextView title = (TextView) convertView.findViewById(R.id.booklist_part_grid_title);
		((TextView) convertView.findViewById(R.id.booklist_part_grid_author)).setText("");
		BSBoutiqueData data = getItem(position);
		// The type is compared as a string with the constant first, so a null type matches neither
		// branch. Each branch also needs its payload object to be present.
		if ("1".equals(data.getType()) && data.getBook() != null) {
			// Both kinds use the same big-picture display options. The loader fetches the image
			// asynchronously into the cover view.
			ImageLoader.getInstance().displayImage(data.getBook().getLarge_cover(), cover,
					ImageLoaderProperity.boutiqueRecommendBigpicImageOptions);
			title.setText(data.getBook().getTitle());
		} else if ("2".equals(data.getType()) && data.getSubject() != null) {
			ImageLoader.getInstance().displayImage(data.getSubject().getCover_url(), cover,
					ImageLoaderProperity.boutiqueRecommendBigpicImageOptions);
			title.setText(data.getSubject().getTitle());
		}
		return convertView;
	}
}
