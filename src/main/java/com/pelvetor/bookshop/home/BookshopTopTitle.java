/*
 * Inflates the bookshop title bar layout into this LinearLayout and forwards each click on its
 * search image to one registered OnSearchClickListener.
 */
package com.pelvetor.bookshop.home;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BookshopTopTitle extends LinearLayout implements
		View.OnClickListener {

	private ImageView search_button;
	private Context mContext;
	private OnSearchClickListener listener;

	public BookshopTopTitle(Context context) {
		super(context);
		Init(context);
	}

	private void Init(Context context) {
		mContext = context;
		// The inflated layout is attached to this view, so findViewById below can find the search
		// button among its children.
		LayoutInflater.from(context).inflate(R.layout.bookshop_top_title, this);

		search_button = (ImageView) findViewById(R.id.bookshop_top_search);
		
		search_button.setOnClickListener(this);

	}

	public BookshopTopTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		Init(context);
	}

	@Override
	public void onClick(View v) {
		// No null check, so a listener must be registered before the search button can be clicked.
		listener.onSearchClick();
	}

	public interface OnSearchClickListener {
		public void onSearchClick();
	}

	// 更改观察者为当前对象
	public void setOnBookshopTitleListener(OnSearchClickListener listener) {
		this.listener = listener;
	}

}
