package com.pelvetor.bookshop.activity;

/** Trial download progress of BookPublishDetailActivity on the trial button. */
class BookProgressTask implements Runnable {

	private final BookPublishDetailActivity activity;
	private final int progress;

	BookProgressTask(BookPublishDetailActivity activity, int progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void run() {
		activity.secondaryActionButton.setText("已下载:" + progress + "%");
	}
}
