/*
 * Appends the chapter titles of a catalogue response to a list the caller owns, then reports to
 * the activity's uiHandler: CATALOGUE_SUCCESS on data and DETAIL_ERROR on failure.
 */
package com.pelvetor.bookshop.activity;

import android.os.Message;

import com.pelvetor.bookreader.book.download.ChapterInfo2;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.network.NetCallback;

import java.util.ArrayList;

/** Catalogue request of BookPublishDetailActivity: adds the chapter titles to the given list. */
class CatalogueCallback extends NetCallback.FlagListCallback {

	private final BookPublishDetailActivity activity;
	private final Message message;
	private final ArrayList<String> titles;

	/**
	 * Suppresses the warning from storing the raw ArrayList as a list of strings; the caller's own
	 * list is kept, so titles added later are visible there.
	 */
	@SuppressWarnings("unchecked")
	CatalogueCallback(BookPublishDetailActivity activity, Message message, ArrayList titles) {
		this.activity = activity;
		this.message = message;
		this.titles = titles;
	}

	@Override
	public void onData(PageInfo page, boolean fee, ArrayList<ChapterInfo2> list) {
		// Titles go in response order after anything already in the list; an empty page adds
		// nothing but still reports success.
		for (ChapterInfo2 chapter : list) {
			titles.add(chapter.title);
		}
		message.what = DetailHandler.CATALOGUE_SUCCESS;
		activity.uiHandler.sendMessage(message);
	}

	@Override
	public void onError(String error) {
		// Failure reuses DETAIL_ERROR, so DetailHandler shows the same reload view as for a failed
		// detail load.
		message.what = DetailHandler.DETAIL_ERROR;
		activity.uiHandler.sendMessage(message);
	}
}
