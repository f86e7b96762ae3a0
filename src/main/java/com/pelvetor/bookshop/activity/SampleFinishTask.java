package com.pelvetor.bookshop.activity;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity.PurchaseAction;

/** Book downloaded: the main button of BookPublishDetailActivity now reads it. */
class SampleFinishTask implements Runnable {

	private final BookPublishDetailActivity activity;

	SampleFinishTask(BookPublishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.purchaseState = PurchaseAction.READ;
		activity.primaryActionButton.setText("阅读");
	}
}
