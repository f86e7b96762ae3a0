/*
 * Every intent delivered here, whatever its extras, makes the activity rebuild its table of
 * contents with loadToc(true).
 */
package com.zenvivel.mmbookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "com.zenvivel.mmbookreader.ReadInfoActivity.REFRESH" and reloads the table of contents.
 */
class ReadInfoRefreshReceiver extends BroadcastReceiver {

	private final ReadInfoActivity activity;

	ReadInfoRefreshReceiver(ReadInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.loadToc(true);
	}
}
