package com.pelvetor.bookshop.activity;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity.PurchaseAction;

/** Trial download of BookPublishDetailActivity started: the trial button shows it. */
class BookPrepareTask implements Runnable {

	private final BookPublishDetailActivity activity;

	BookPrepareTask(BookPublishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.downloadState = PurchaseAction.DOWNLOADING;
		activity.secondaryActionButton.setText("正在下载");
	}
}
