package com.pelvetor.bookshop.activity;

import com.pelvetor.broadcast.DocinBookReceiver;

/** Opens the book at the chapter index that a DocinBookReceiver broadcast delivers. */
class OriginalCatalogueNetworkListener implements DocinBookReceiver.ChapterCallback {
	private final BookOriginalCatalogueActivity activity;

	OriginalCatalogueNetworkListener(BookOriginalCatalogueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void callback(int chapterIndex) {
		OriginalCatalogueItemClickListener.openChapter(activity, chapterIndex);
	}
}
