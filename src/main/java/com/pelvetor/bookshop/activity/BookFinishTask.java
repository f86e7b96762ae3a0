package com.pelvetor.bookshop.activity;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity.PurchaseAction;

/** Trial downloaded: the trial button of BookPublishDetailActivity now reads it. */
class BookFinishTask implements Runnable {

	private final BookPublishDetailActivity activity;

	BookFinishTask(BookPublishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.downloadState = PurchaseAction.READ;
		activity.secondaryActionButton.setText("阅读");
	}
}
