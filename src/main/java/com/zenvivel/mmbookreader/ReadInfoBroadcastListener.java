package com.zenvivel.mmbookreader;

import com.pelvetor.broadcast.DocinBookReceiver;

/**
 * Takes the chapter id that the reader broadcasts (DocinBookReceiver) and returns the matching
 * chapter of the list.
 */
class ReadInfoBroadcastListener implements DocinBookReceiver.ChapterCallback {

	private final ReadInfoActivity activity;

	ReadInfoBroadcastListener(ReadInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void callback(int chapterIndex) {
		activity.returnToChapter(activity.findChapterIndex(chapterIndex));
	}
}
