package com.pelvetor.bookshop.activity;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity.PurchaseAction;

/** Book download failed: the main button of BookPublishDetailActivity offers it again. */
class SampleFailTask implements Runnable {

	private final BookPublishDetailActivity activity;

	SampleFailTask(BookPublishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.purchaseState = PurchaseAction.DOWNLOAD;
		activity.primaryActionButton.setText("下载");
	}
}
