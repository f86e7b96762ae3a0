package com.pelvetor.download;

import com.pelvetor.newshelf.plugin.PluginDownloader;

import app.download6.DownloadListener;
import app.download6.DownloadTask2;

/**
 * The download of a DownloadBean: the app.download6 task that PluginDownloader builds for the
 * bean's plugin code, reporting to the given listener.
 */
public class DownloadTask {
	private final DownloadTask2 task;

	public DownloadTask(DownloadBean bean, DownloadListener listener) {
		task = PluginDownloader.createTask(bean.getFileId(), bean.getUrl(), listener);
	}

	public void start() {
		task.start();
	}

	public void pause() {
		task.pause();
	}

	public void cancel() {
		task.cancel();
	}
}
