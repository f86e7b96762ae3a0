/*
 * Shows categories as text rows and highlights each one whose checked flag is set. getView reads
 * each category's checked flag and name from the list given to the constructor to style and label
 * its row.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model3.Category;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class DocumentSubCategoryAdapter extends BaseAdapter {
	/**
	 * The wildcard accepts lists of any Category subtype, and the adapter only reads from it.
	 */
	private ArrayList<? extends Category> list;
	private Context mContext;
	private LayoutInflater inflater;

	public DocumentSubCategoryAdapter(ArrayList<? extends Category> arrayList, Context context) {
		super();
		this.list = arrayList;
		this.mContext = context;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for a null or empty list or an out-of-range position.
		return list != null && list.size() > 0 && position >=0 && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not consulted.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dt_item_subcategory_category_list, null);

		TextView textView = (TextView) view.findViewById(R.id.tv_sub_category);
		// Checked categories get white text on a blue background and the rest black on gray.
		if (list.get(position).isIschecked()) {
			textView.setTextColor(mContext.getResources().getColor(R.color.bookshop_white));
			textView.setBackgroundResource(R.drawable.bg_selector_blue);
		} else {
			textView.setTextColor(mContext.getResources().getColor(R.color.bookshop_black));
			textView.setBackgroundResource(R.drawable.bg_selector_gray);
		}
		textView.setText(list.get(position).getName());
		return view;
	}
}
