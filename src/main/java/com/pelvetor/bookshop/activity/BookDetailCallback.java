/*
 * Passes the outcome of a book detail request to the activity's uiHandler as a message. On success
 * the detail and the book are stored on the activity first, and the handler then shows the page
 * from them.
 */
package com.pelvetor.bookshop.activity;

import android.os.Message;

import com.pelvetor.bookshop.model.BookDetail;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.network.NetCallback;

/** Book detail request of BookPublishDetailActivity: stores the result and reports to its handler. */
class BookDetailCallback extends NetCallback.BookDetailCallback {

	private final BookPublishDetailActivity activity;
	private final Message message;

	BookDetailCallback(BookPublishDetailActivity activity, Message message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onFinish(BookDetail bookDetail, BookInfo bookInfo) {
		// Both fields are set before sendMessage, so they are already in place when the handler
		// processes DETAIL_SUCCESS.
		activity.bookDetail = bookDetail;
		activity.book = bookInfo;
		message.what = DetailHandler.DETAIL_SUCCESS;
		activity.uiHandler.sendMessage(message);
	}

	@Override
	public void onError(String error) {
		message.what = DetailHandler.DETAIL_ERROR;
		message.obj = error;
		activity.uiHandler.sendMessage(message);
	}
}
