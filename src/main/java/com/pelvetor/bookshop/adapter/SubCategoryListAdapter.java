/*
 * Shows sub-categories as padded text rows built in code. The selection lives in the Category
 * objects' own checked flag, so it survives rebinding and is shared by anyone holding the same
 * list. A tap clears every flag, sets the tapped one, redraws, and then calls the listener. The
 * VIP flag only chooses which pair of backgrounds is used.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.listener.ItemClickListener;
import app.model3.Category;

/**
 * Sub-categories of the chosen document category, one name a row. The tapped one becomes the
 * only checked row before the listener hears of it; the VIP flag switches the row backgrounds,
 * as in CategoryListAdapter.
 */
public class SubCategoryListAdapter extends BaseAdapter {
	private final ArrayList<Category> mList;
	private ItemClickListener<Category> mClickListener;
	private boolean isFromPlusVipArea;

	public SubCategoryListAdapter(ArrayList<Category> subCategoryList) {
		this.mList = subCategoryList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions out of range give null instead of throwing, and so does every position when
		// the list is null.
		return position >= 0 && position < getCount() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context is taken from the parent, because the adapter holds none.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		final Category category = mList.get(position);
		row.setText(category.getName());
		if (category.isIschecked()) {
			row.setBackgroundResource(isFromPlusVipArea ? R.drawable.vip_bg_category_item_selected
					: R.drawable.bg_category_item_selected);
		} else {
			row.setBackgroundResource(isFromPlusVipArea ? R.drawable.vip_bg_category_item
					: R.drawable.bg_category_item);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing all flags first leaves exactly the tapped row checked, even if several
				// rows were checked before.
				for (Category other : mList) {
					other.setIschecked(false);
				}
				category.setIschecked(true);
				// The flags are updated and the list is told to redraw before the listener runs,
				// so the listener sees the tapped category already checked.
				notifyDataSetChanged();
				if (mClickListener != null) {
					mClickListener.onItemClick(category);
				}
			}
		});
		return row;
	}

	public void setFromPlusVipArea(boolean isFromPlusVipArea) {
		this.isFromPlusVipArea = isFromPlusVipArea;
	}

	public void setOnItemClickListener(ItemClickListener<Category> clickListener) {
		mClickListener = clickListener;
	}
}
