package com.pelvetor.bookshop.thirdsource;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelvetor.cache.BookShelfHelper;
import com.pelvetor.docinreaderx3.DocinApplication;

/**
 * Handler of BookThirdDetailActivity: on the thread it was created on, shows the loaded book
 * (what 1) or the reload view (what 2).
 */
class DetailHandler extends Handler {

	private final BookThirdDetailActivity activity;

	DetailHandler(BookThirdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.loadingLayout.setVisibility(View.INVISIBLE);
			activity.contentScroll.setVisibility(View.VISIBLE);
			// the button label follows the book's download state and the shared download manager
			activity.currentBook.bookState = BookShelfHelper.getDownloadState(
					activity.currentBook.getBook_id(), activity);
			DocinApplication.getInstance().mBookDownloadManager.registerListener(this + "", activity);
			activity.bindBookDetail();
			break;
		case 2:
			activity.loadingLayout.setVisibility(View.INVISIBLE);
			activity.contentScroll.setVisibility(View.INVISIBLE);
			activity.contentLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
