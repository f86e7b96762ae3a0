package com.zenvivel.mmbookreader;

import java.util.ArrayList;

/**
 * Loads the table of contents of ReadInfoActivity's book off the main thread. The chapter list of
 * the open book replaces the screen's chapter items on a reload, or while they are still empty,
 * and the TOC list is then built or refreshed on the main thread.
 */
class TocLoadTask implements Runnable {

	private final ReadInfoActivity activity;
	private final boolean reload;

	TocLoadTask(ReadInfoActivity activity, boolean reload) {
		this.activity = activity;
		this.reload = reload;
	}

	@Override
	public void run() {
		final ArrayList items = new ArrayList();
		if (activity.reader.chapters != null) {
			items.addAll(activity.reader.chapters);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (reload || activity.chapterItems.isEmpty()) {
					activity.chapterItems = items;
				}
				// The adapter attaches itself to the list when it is built.
				if (activity.tocAdapter == null) {
					activity.tocAdapter = new TocListAdapter(activity, activity.tocList);
				} else {
					activity.tocAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
