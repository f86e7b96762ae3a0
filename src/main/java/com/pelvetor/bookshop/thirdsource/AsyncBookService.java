package com.pelvetor.bookshop.thirdsource;

import android.os.Message;

import com.pelvetor.bookshop.model.BookDetail;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.network.NetCallback;

/**
 * Book detail callback of BookThirdDetailActivity: stores the loaded detail on the screen and
 * sends the given message to its handler, what 1 on success, 2 with the error text on failure.
 */
class AsyncBookService extends NetCallback.BookDetailCallback {

	private final BookThirdDetailActivity activity;
	private final Message message;

	AsyncBookService(BookThirdDetailActivity activity, Message message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onFinish(BookDetail bookDetail, BookInfo bookInfo) {
		activity.bookDetailData = bookDetail;
		activity.currentBook = bookInfo;
		message.what = 1;
		activity.handler.sendMessage(message);
	}

	@Override
	public void onError(String error) {
		message.what = 2;
		message.obj = error;
		activity.handler.sendMessage(message);
	}
}
