package com.pelvetor.bookshop.activity;

import android.os.Message;

import java.util.ArrayList;

import app.book.ChapterInfo2;
import app.book.ChapterListLoader;

/**
 * Hands one page of chapters, or the failure, from ChapterListLoader to the catalogue's handler.
 * The page count travels in arg1; a failure carries the network-error flag in obj.
 */
class OriginalCataloguePageCallback implements ChapterListLoader.ChapterListListener {
	static final int PAGE_LOADED = 272;
	static final int PAGE_FAILED = PAGE_LOADED + 1;

	private final BookOriginalCatalogueActivity activity;
	private final Message msg;

	OriginalCataloguePageCallback(BookOriginalCatalogueActivity activity, Message msg) {
		this.activity = activity;
		this.msg = msg;
	}

	@Override
	public void onResult(boolean isNetworkError) {
		msg.what = PAGE_FAILED;
		msg.obj = isNetworkError;
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onChapters(ArrayList<ChapterInfo2> chapters, int totalPages, int totalRecords) {
		activity.chapters = chapters;
		activity.totalCount = totalRecords;
		msg.what = PAGE_LOADED;
		msg.arg1 = totalPages;
		activity.handler.sendMessage(msg);
	}
}
