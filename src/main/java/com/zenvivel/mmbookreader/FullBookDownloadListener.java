package com.zenvivel.mmbookreader;

import app.book.BookContentWriter;

/**
 * Outcome of ReadInfoActivity's whole-book download: on success the chapters are reloaded at once,
 * on failure the progress dialog closes.
 */
class FullBookDownloadListener implements BookContentWriter.ContentCallback {

	private final ReadInfoActivity activity;

	FullBookDownloadListener(ReadInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		activity.runOnUiThread(new FullBookCheckTask(activity, activity.reader));
	}

	@Override
	public void onError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
			}
		});
	}
}
