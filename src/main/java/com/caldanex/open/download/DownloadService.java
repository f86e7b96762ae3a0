/*
 * Takes download commands as start intents whose extras give a url, a flag and a file name. The
 * flag selects start, pause, delete or delete-all, and each command is applied to the
 * DownloadModel rows and to the DownloadManagerCore singleton. On destroy the manager saves task
 * status and its task map is cleared.
 */
package com.caldanex.open.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

public class DownloadService extends Service {

	public final static String URI = "uri";
	public final static String FLAG = "flag";
	public final static String FILENAME = "filename";
	public final static String POSTFIX = "postfix";
	public final static String CONTENTURI = "contentUri";

	private DownloadModel mDbService;
	private DownloadManagerCore mDownloadManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDbService = new DownloadModel(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			String urlStr = (String) intent.getExtras().get(URI);
			String flag = (String) intent.getExtras().get(FLAG);
			String filename = (String) intent.getExtras().get(FILENAME);
			// The model is handed to DownloadManagerCore on every command, before the manager
			// instance is fetched.
			DownloadManagerCore.setDownloadMode(mDbService);
			mDownloadManager = DownloadManagerCore.getInstance(this);

			if (urlStr != null)
				if (TaskStatus.START.getDescription().equals(flag)
						&& mDbService != null) {
					// A url with no row gets a new RUNNING record, and its task is added only if
					// the insert returned a URI; an existing row is set to RUNNING and its task
					// restarted.
					DownloadFileInfo df = mDbService.query(urlStr);
					if (df == null) {
						df = new DownloadFileInfo();
						df.setFileName(filename);
						df.setDownloadPath(urlStr);
						df.setPostfix("");
						df.setDownloadStatus(TaskStatus.RUNNING
								.getId());
						df.setStartTime(System.currentTimeMillis()+"");
						df.setStartDate(System.currentTimeMillis());
						Uri uri = mDbService.save(df);
						if (uri != null) {
							mDownloadManager.addDownloadTask(filename, urlStr);
						}
					} else {
						df.setDownloadStatus(TaskStatus.RUNNING
								.getId());
						mDbService.update(df);
						mDownloadManager.startDownloadTask(filename, urlStr);
					}
				} else if (TaskStatus.PAUSED.getDescription()
						.equals(flag)) {
					mDownloadManager.pauseDownloadTask(urlStr);
				} else if (TaskStatus.DELETE.getDescription()
						.equals(flag)) {
					mDownloadManager.removeOneUnCompleted(urlStr);
				}
			// Checked apart from the url, so a delete-all command needs no URI extra.
			if (TaskStatus.DELETE_ALL.getDescription()
					.equals(flag)) {
				mDownloadManager.removeAllUncompleted();
			}
		} catch (Exception e) {
			// Any failure, such as an intent with no extras, is only printed and the command is
			// dropped.
			e.printStackTrace();
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDownloadManager != null) {
			mDownloadManager.saveAllTaskStatus();
		}
		DownloadManagerCore.clearTaskMap();
	}

}
