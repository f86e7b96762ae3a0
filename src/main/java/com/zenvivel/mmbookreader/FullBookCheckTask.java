package com.zenvivel.mmbookreader;

import java.util.ArrayList;

import app.reader.BookDocument;

/**
 * Runs on the main thread after a whole-book download has been started: the book reloads its
 * chapters, the TOC list shows them, and the progress dialog closes.
 */
class FullBookCheckTask implements Runnable {

	private final ReadInfoActivity activity;
	private final BookDocument book;

	FullBookCheckTask(ReadInfoActivity activity, BookDocument book) {
		this.activity = activity;
		this.book = book;
	}

	@Override
	public void run() {
		book.reset();
		activity.chapterItems = book.chapters == null ? new ArrayList() : new ArrayList(book.chapters);
		if (activity.tocAdapter == null) {
			activity.tocAdapter = new TocListAdapter(activity, activity.tocList);
		} else {
			activity.tocAdapter.notifyDataSetChanged();
		}
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
}
