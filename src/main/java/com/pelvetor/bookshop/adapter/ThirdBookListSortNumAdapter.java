package com.pelvetor.bookshop.adapter;

import android.content.Context;

import com.pelvetor.bookshop.model.BookInfo;

import java.util.ArrayList;

/**
 * The ranking form of ThirdBookListAdapter: each title is led by its place in the list (1, 2, ...).
 */
public class ThirdBookListSortNumAdapter extends ThirdBookListAdapter {

	public ThirdBookListSortNumAdapter(ArrayList<BookInfo> books, Context mContext) {
		super(books, mContext);
	}

	@Override
	protected String titleOf(int position) {
		return (position + 1) + ". " + super.titleOf(position);
	}
}
