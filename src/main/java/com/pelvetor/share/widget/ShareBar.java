package com.pelvetor.share.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvetor.bookshop.model.BookInfo;

/**
 * A share button added to a screen's root view. A tap hands the book set on the bar to its
 * listener.
 */
public class ShareBar {

	public interface OnShareClickListener {
		void onShareClick(String bookData, BookInfo bookInfo);
	}

	private String bookData;
	private BookInfo bookInfo;
	private OnShareClickListener listener;

	public ShareBar(Activity activity, View rootView) {
		Button button = new Button(activity);
		button.setText("分享");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShareClick(bookData, bookInfo);
				}
			}
		});
		((ViewGroup) rootView).addView(button);
	}

	public void setBookData(String bookData) {
		this.bookData = bookData;
	}

	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		this.listener = listener;
	}
}
