package com.zenvivel.mmbookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "getChapterInfoSuccess" once a chapter's information has arrived and returns that
 * chapter (extra "chapterId") to the reader.
 */
class ChapterInfoReceiver extends BroadcastReceiver {

	private final ReadInfoActivity activity;

	ChapterInfoReceiver(ReadInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String chapterId = intent.getStringExtra("chapterId");
		if (chapterId != null && chapterId.trim().length() > 0) {
			activity.returnToChapter(activity.findChapterIndex(Integer.parseInt(chapterId.trim())));
		}
	}
}
