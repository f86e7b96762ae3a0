package com.pelvetor.bookshop.activity;

/** Book download progress of BookPublishDetailActivity on the main button. */
class SampleProgressTask implements Runnable {

	private final BookPublishDetailActivity activity;
	private final int progress;

	SampleProgressTask(BookPublishDetailActivity activity, int progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void run() {
		activity.primaryActionButton.setText("已下载:" + progress + "%");
	}
}
