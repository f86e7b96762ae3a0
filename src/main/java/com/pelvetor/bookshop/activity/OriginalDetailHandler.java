package com.pelvetor.bookshop.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Every message hides the loading view. A loaded book shows the page, a failure the reload panel,
 * and a login broadcast (what 110, from UserLoginBroadcastReceiver) loads the book again.
 */
class OriginalDetailHandler extends Handler {
	private static final int LOGGED_IN = 110;

	private final BookOriginalDetailActivity activity;

	OriginalDetailHandler(BookOriginalDetailActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.loadingLayout.setVisibility(View.INVISIBLE);
		switch (msg.what) {
		case OriginalDetailDataCallback.LOADED:
			activity.scrollView.setVisibility(View.VISIBLE);
			activity.showDetail();
			break;
		case OriginalDetailDataCallback.FAILED:
			activity.contentLayout.setVisibility(View.VISIBLE);
			break;
		case LOGGED_IN:
			activity.loadDetail();
			break;
		default:
			break;
		}
	}
}
