/*
 * Wraps one download, named by a task name and a url, around a DownloadThread and forwards the
 * thread's callbacks to the DownloadManagerCore singleton. The status queries read the thread's
 * status, while pause, start and waiting set it under a lock.
 */
package com.caldanex.open.download;

import android.content.Context;

import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTask extends DownloadTaskCallback implements Serializable{

	private static final long serialVersionUID = -2053113000421985616L;
	private TaskStatus mTaskStatus;
	private String mTaskName;
	private String mUrl;
	private Context mContext;
	private DownloadThread mDownloadThread;

	/**
	 * Guards only the status writes in pause, start and waiting; the is methods read without it.
	 */
	private ReentrantLock mStatusLock = new ReentrantLock();

	public DownloadTask(String taskname, String url, Context c) {
		mTaskName = taskname;
		mUrl = url;
		mContext = c;
		// This first thread is not started here; it only backs status and info reads until start
		// builds another.
		mDownloadThread = new DownloadThread(mUrl, mContext, this);
	}

	public boolean isRunning() {
		return expectStatus(TaskStatus.RUNNING);
	}

	public boolean isWaiting() {
		return expectStatus(TaskStatus.WAITING);
	}

	public boolean isPaused() {
		return expectStatus(TaskStatus.PAUSED);
	}

	public boolean isCompleted() {
		return expectStatus(TaskStatus.COMPLETED);
	}

	public boolean isDeleted() {
		return expectStatus(TaskStatus.DELETE);
	}

	public boolean isRetry() {
		return expectStatus(TaskStatus.RETRY);
	}

	private boolean expectStatus(TaskStatus status) {
		// Reads the current thread's status rather than mTaskStatus, which is otherwise used only
		// in toString.
		return mDownloadThread.getmDownloadStatus().equals(status);
	}

	@Override
	public boolean downloadComplete(String downloadUrl) {
		// Hands the finished url to the manager's removeCompleted; like every callback here, it
		// returns false.
		DownloadManagerCore.getInstance(mContext).removeCompleted(downloadUrl);
		return false;
	}

	public void pause() {
		mStatusLock.lock();
		try {
			mTaskStatus = TaskStatus.PAUSED;
			mDownloadThread.setmDownloadStatus(mTaskStatus);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mStatusLock.unlock();
		}
	}

	public void start() {
		try {
			mStatusLock.lock();
			mTaskStatus = TaskStatus.RUNNING;
			// A fresh DownloadThread on every start, so a restarted task never reuses the old one,
			// and later status reads and getDownloadFileInfo follow the new thread.
			mDownloadThread = new DownloadThread(mUrl, mContext, this);
			mDownloadThread.setmDownloadStatus(mTaskStatus);
			mDownloadThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mStatusLock.unlock();
		}
	}
	
	public void waiting(){
		try {
			mStatusLock.lock();
			mTaskStatus = TaskStatus.WAITING;
			mDownloadThread.setmDownloadStatus(mTaskStatus);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mStatusLock.unlock();
		}
	}

	@Override
	public boolean downloadPause(String downloadUrl) {
		DownloadManagerCore.getInstance(mContext).pauseDownloadTask(downloadUrl);
		return false;
	}

	@Override
	public boolean downloadSocketTimeoutException(String downloadUrl, int notId, Exception e) {
		// Both exception callbacks post a notification with the exception text, the id as a
		// string, a false flag and this task.
		DownloadManagerCore.getInstance(mContext).sendNotification(
				downloadUrl,
				"异常内容: " + e.toString(),
				notId+"", false, this);
		return false;
	}

	@Override
	public boolean downloadException(String downloadUrl, int notId, Exception e) {
		DownloadManagerCore.getInstance(mContext).sendNotification(
				downloadUrl,
				"异常内容: " + e.toString(), notId+"",
				false, this);
		return false;
	}

	public DownloadFileInfo getDownloadFileInfo(){
		return mDownloadThread != null ? mDownloadThread.getDownloadInfo() : null;
	}

	@Override
	public String toString() {
		return "DownloadTask [mTaskStatus=" + mTaskStatus + ", mUrl=" + mUrl
				+ ", mTaskName=" + mTaskName + "]";
	}

	public String getmTaskName() {
		return mTaskName;
	}

	public void setmTaskName(String mTaskName) {
		this.mTaskName = mTaskName;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

}
