package com.pelvetor.bookshop.activity;

import android.os.Message;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model3.BookInfo;
import app.model3.PageInfo2;

/**
 * Hands one page of a tag's books, or the failure, to the tag list's handler: the books go in obj
 * and the total page count in arg1.
 */
class TagListCallback extends Callback2.PairedListCallback {
	static final int LOADED = 1;
	static final int FAILED = 2;

	private final BookOriginalBookTagListActivity activity;
	private final Message msg;

	TagListCallback(BookOriginalBookTagListActivity activity, Message msg) {
		this.activity = activity;
		this.msg = msg;
	}

	@Override
	public void onPairedList(PageInfo2 pageInfo, ArrayList<BookInfo> bookInfos) {
		msg.what = LOADED;
		msg.obj = bookInfos;
		msg.arg1 = pageInfo.getTotalPages();
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onError(String error) {
		msg.what = FAILED;
		activity.handler.sendMessage(msg);
	}
}
