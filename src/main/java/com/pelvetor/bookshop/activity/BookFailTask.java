package com.pelvetor.bookshop.activity;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity.PurchaseAction;

/** Trial download failed: the trial button of BookPublishDetailActivity offers it again. */
class BookFailTask implements Runnable {

	private final BookPublishDetailActivity activity;

	BookFailTask(BookPublishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.downloadState = PurchaseAction.DOWNLOAD;
		activity.secondaryActionButton.setText("免费试读");
	}
}
