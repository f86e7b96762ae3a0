package com.pelvetor.bookshop.activity;

import com.pelvetor.broadcast.DocinBookReceiver;

import app.shelf.BookOpenHelper;

/** Opens the shown book at the chapter that a DocinBookReceiver broadcast delivers. */
class OriginalDetailNetworkListener implements DocinBookReceiver.ChapterCallback {
	private final BookOriginalDetailActivity activity;

	OriginalDetailNetworkListener(BookOriginalDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void callback(int chapterIndex) {
		BookOpenHelper.openBookByBookId(activity, activity.book, chapterIndex, "0");
	}
}
