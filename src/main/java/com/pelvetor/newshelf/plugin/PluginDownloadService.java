/*
 * Starts, pauses and cancels downloads in response to intent actions, keyed by file id. Every task
 * reports to the listener taken from the shared PluginDownloader. The task map keeps the most
 * recent task for each file id, so later pause and cancel commands can reach it.
 */
package com.pelvetor.newshelf.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvetor.download.DownloadBean;
import com.pelvetor.download.DownloadTask;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.LinkedHashMap;
import java.util.Map;

import app.download6.DownloadListener;

public class PluginDownloadService extends Service {

	/**
	 * Keeps insertion order. A put for an existing file id replaces the older task.
	 */
	private Map downloadTasks = new LinkedHashMap();
	
	private DownloadListener downloadListener = PluginDownloader.getInstance(DocinApplication.getInstance()).downloadCallback;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so commands arrive only through onStartCommand.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent == null) {
			// A null intent carries no action and goes straight to the default result.
			return super.onStartCommand(intent, flags, startId);
		}
		if("com.pelvetor.download.ACTION_START".equals(intent.getAction())){
			DownloadBean bean = (DownloadBean)intent.getSerializableExtra("downloadBean");
			DownloadTask previousTask = (DownloadTask) downloadTasks.get(bean.getFileId());
			if (previousTask != null) {
				// An earlier task for the same file is paused before a new one takes its place, so
				// two tasks are not left running for one file.
				previousTask.pause();
			}
			DownloadTask downloadTask = new DownloadTask(bean, downloadListener);
			downloadTask.start();
			downloadTasks.put(bean.getFileId(), downloadTask);
		}else if("com.pelvetor.download.ACTION_PAUSE".equals(intent.getAction())){
			String fileId = intent.getStringExtra("fileId");
			DownloadTask downloadTask = (DownloadTask) downloadTasks.get(fileId);
			// A pause or cancel for an unknown file id does nothing.
			if (downloadTask != null) {
				downloadTask.pause();
			}
		}else if("com.pelvetor.download.ACTION_CANCEL".equals(intent.getAction())){
			String fileId = intent.getStringExtra("fileId");
			DownloadTask downloadTask = (DownloadTask) downloadTasks.get(fileId);
			if (downloadTask != null) {
				downloadTask.cancel();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
