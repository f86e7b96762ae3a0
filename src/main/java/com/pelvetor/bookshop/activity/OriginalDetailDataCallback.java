package com.pelvetor.bookshop.activity;

import android.os.Message;

import app.bookstore.api.Callback2;
import app.model3.BookDetail;
import app.model3.BookInfo;

/**
 * Hands the loaded book and its detail, or the failure, to the detail page's handler. Both fields
 * are set before the message goes, since showDetail reads them there.
 */
class OriginalDetailDataCallback extends Callback2.PairResultCallback {
	static final int LOADED = 1;
	static final int FAILED = 2;

	private final BookOriginalDetailActivity activity;
	private final Message msg;

	OriginalDetailDataCallback(BookOriginalDetailActivity activity, Message msg) {
		this.activity = activity;
		this.msg = msg;
	}

	@Override
	public void onError(String errorMsg) {
		msg.what = FAILED;
		msg.obj = errorMsg;
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onFinish(BookDetail bookDetail, BookInfo bookInfo) {
		activity.bookCollection = bookDetail;
		activity.book = bookInfo;
		msg.what = LOADED;
		activity.handler.sendMessage(msg);
	}
}
