package com.zenvivel.mmbookreader;

import java.util.ArrayList;

import app.reader.CBookReader;

/**
 * Deletes the bookmarks selected on ReadInfoActivity from the book's bookmark store, off the main
 * thread. The selection is copied when the task is made, so later ticks do not change it.
 */
class DeleteBookmarksTask implements Runnable {

	private final ReadInfoActivity activity;
	private final ArrayList selected;

	DeleteBookmarksTask(ReadInfoActivity activity) {
		this.activity = activity;
		this.selected = new ArrayList(activity.selectedBookmarks);
	}

	@Override
	public void run() {
		((CBookReader) activity.reader).getBookmarkHelper().deleteBatch(selected);
	}
}
