package com.pelvetor.bookshop.activity;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity.PurchaseAction;

/** Book download of BookPublishDetailActivity started: the main button shows it. */
class SamplePrepareTask implements Runnable {

	private final BookPublishDetailActivity activity;

	SamplePrepareTask(BookPublishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.purchaseState = PurchaseAction.DOWNLOADING;
		activity.primaryActionButton.setText("正在下载...");
	}
}
