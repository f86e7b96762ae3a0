/*
 * Turns a list of strings into tag views for an AdapterView. Each tag is cut to at most four
 * characters and shown as centered white text on a background color picked by position from a
 * six-color cycle. The adapter keeps the list passed to its constructor, and setDatas refills that
 * same list in place.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvetor.bookshop.view.BookDetailBookTagTextView;

import java.util.ArrayList;
import java.util.List;

public class BookDetailBookTagAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<String> mDatas;
	/**
	 * The color index is position modulo the array length, so position 7 uses index 1, "#E49BAA",
	 * and every sixth tag repeats a color.
	 */
	public String[] tagColors = {"#F5BC7E", "#E49BAA", "#98D4DB", "#95C5F2", "#C1D88F", "#C0AFD0"};
	
	public BookDetailBookTagAdapter(Context context, ArrayList<String> datas) {
		super();
		this.mContext = context;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		if (mDatas != null) {
			return mDatas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mDatas != null && mDatas.size() > 0 
				&& position >= 0 && position < mDatas.size()) {
			return mDatas.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so a new text view is built on every call.
		String bookTag = mDatas.get(position);
		// A tag of four or more characters keeps only its first four, so "abcdef" becomes "abcd"
		// and "abc" is unchanged.
		if (bookTag.length() >= 4) {
			bookTag = bookTag.substring(0, 4);
		}
		BookDetailBookTagTextView tagTextView = new BookDetailBookTagTextView(mContext);
		tagTextView.setText(bookTag);
		tagTextView.setGravity(Gravity.CENTER);
		tagTextView.setBackgroundColor(Color.parseColor(tagColors[position % tagColors.length]));
		tagTextView.setTextColor(Color.parseColor("#FFFFFF"));
		tagTextView.setTextSize(14);
		tagTextView.setPadding(0, 14, 0, 14);
		return tagTextView;
	}
	
	/**
	 * Clears and refills the list given to the constructor, so the caller's list changes too. The
	 * view refreshes only once notifyDataSetChanged is called.
	 */
	public void setDatas(List<String> datas) {
		mDatas.clear();
		mDatas.addAll(datas);
	}

}
