/*
 * Queues book download tasks and runs them one at a time, telling listeners about each change.
 * Tasks wait in mDocinDownloadTasks in the order they were added. checkNextAndDownload starts the
 * head of the list whenever mCurrentDownloadTask is empty. A task must leave the list and clear
 * the current slot, through removeDownloadTask or stopTask, before the next one starts. Listeners
 * are held weakly, one global plus a map keyed by a caller-chosen name, so a collected listener is
 * skipped rather than kept alive.
 */
package com.pelvetor.downloadn;

import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadFailType;
import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookDownloadManager{
	
	private HashMap<String, WeakReference<BookDownloadListener>> mDownloadListeners = new HashMap<String, WeakReference<BookDownloadListener>>();
	private WeakReference<BookDownloadListener> mGobalDownloadListener = null;
	public ArrayList<BookDownloadTask> mDocinDownloadTasks = new ArrayList<BookDownloadTask>();
	protected BookDownloadTask mCurrentDownloadTask = null;
	
	
	public HashMap<String, WeakReference<BookDownloadListener>> getDownloadListeners()
	{
		return mDownloadListeners;
	}
	
	/**
	 * Binding under a name that is already used replaces the earlier listener; only a weak
	 * reference is kept.
	 */
	public void bindDownloadListener(String className,BookDownloadListener docinDownloadListener){
		mDownloadListeners.put(className, new WeakReference<BookDownloadListener>(docinDownloadListener));
	}
	/**
	 * 添加下载任务
	 * @param docinDownloadTask
	 */
	public void addDownloadTask(final BookDownloadTask docinDownloadTask){
		// A task whose id is already queued is not added; the global and named listeners get
		// AlreadyOnDownload instead of onAddToTasks.
		boolean isOnDownload = false;
		for(BookDownloadTask downloadTask : mDocinDownloadTasks){
			if(docinDownloadTask.getDownloadId().equals(downloadTask.getDownloadId())){
				isOnDownload = true;
				break;
			}
		}
		
		BookDownloadListener gobalListener = getGobalDownloadListener();
		if(isOnDownload){
			if (gobalListener != null) {
				gobalListener.onDownloadFail(docinDownloadTask.getDownloadId(), DocinDownloadFailType.AlreadyOnDownload);
			}
			loopDownloadListener(new DownloadListenerLooper() {
				@Override
				public void onLoop(BookDownloadListener docinDownloadListener) {
					docinDownloadListener.onDownloadFail(docinDownloadTask.getDownloadId(), DocinDownloadFailType.AlreadyOnDownload);
				}
			});
		}
		else{
			if (gobalListener != null) {
				gobalListener.onAddToTasks(docinDownloadTask.getDownloadId());
			}
			loopDownloadListener(new DownloadListenerLooper() {
				@Override
				public void onLoop(BookDownloadListener docinDownloadListener) {
					docinDownloadListener.onAddToTasks(docinDownloadTask.getDownloadId());
				}
			});
			docinDownloadTask.setDownloadManager(this);
			mDocinDownloadTasks.add(docinDownloadTask);
		}
		
		// Runs on both paths but starts a task only when none is current: a first task in an empty
		// queue starts at once, while a second one just waits.
		checkNextAndDownload();
	}
	/**
	 * 删除下载任务
	 * @param bookDownloadTask
	 */
	public void  removeDownloadTask(BookDownloadTask bookDownloadTask) {
		if (mDocinDownloadTasks.contains(bookDownloadTask)) {
			mDocinDownloadTasks.remove(bookDownloadTask);
		}
		// Clearing the slot is what lets checkNextAndDownload start another task, and this method
		// leaves that call to its caller.
		if (mCurrentDownloadTask == bookDownloadTask) {
			mCurrentDownloadTask = null;
		}
	}
	/**
	 * 下载
	 */
	public void checkNextAndDownload()
	{
		// The running task stays at index 0 until it is removed, so the next one starts only after
		// removal and a cleared slot.
		if (!mDocinDownloadTasks.isEmpty() && mCurrentDownloadTask == null) {
			mCurrentDownloadTask =  mDocinDownloadTasks.get(0);
			mCurrentDownloadTask.download();
		}
	}
	
	/**取消下载
	 * @param downloadId
	 */
	public void stopTask(String downloadId){
		// Only the first match is cancelled; the break right after removing it keeps the for-each
		// loop from touching the changed list. An id that is not queued does nothing.
		synchronized(mDocinDownloadTasks){
			for(final BookDownloadTask docinDownloadTask : mDocinDownloadTasks){
				if (docinDownloadTask.getDownloadId().equals(downloadId)) {
					docinDownloadTask.setDownloadState(DocinDownloadState.NotDownload);
					getGobalDownloadListener().onDownloadFail(docinDownloadTask.getDownloadId(), DocinDownloadFailType.UserCancel);
					loopDownloadListener(new DownloadListenerLooper() {
						@Override
						public void onLoop(BookDownloadListener docinDownloadListener) {
							docinDownloadListener.onDownloadFail(docinDownloadTask.getDownloadId(), DocinDownloadFailType.UserCancel);
						}
					});
					
					docinDownloadTask.stopDownload();
					
					mDocinDownloadTasks.remove(docinDownloadTask);

					if (docinDownloadTask == mCurrentDownloadTask) {
						mCurrentDownloadTask = null;
					}
					checkNextAndDownload();
					break;
				}
			}
		}
	}
	/**
	 * 根据key获得下载状态
	 * @param downloadId
	 * @return
	 */
	public DocinDownloadState getDownloadStateByDownloadId(String downloadId){
		for(BookDownloadTask docinDownloadTask : mDocinDownloadTasks){
			if(downloadId.equals(docinDownloadTask.getDownloadId())){
				return docinDownloadTask.getDownloadState();
			}
		}
		
		// Ids not in the queue read as NotDownload here and as progress 0 below, so a removed task
		// looks the same as one never added.
		return DocinDownloadState.NotDownload;
	}
	/**
	 * 根据key获得下载进度
	 * @param downloadId
	 * @return
	 */
	public int getDownloadProgressByDownloadId(String downloadId){
		for(BookDownloadTask docinDownloadTask : mDocinDownloadTasks){
			if(downloadId.equals(docinDownloadTask.getDownloadId())){
				return docinDownloadTask.getProgress();
			}
		}
		
		return 0;
	}

	/**
	 * Entries whose listener was collected stay in the map and are skipped.
	 */
	public void loopDownloadListener(DownloadListenerLooper looper) {
		synchronized(mDownloadListeners)
		{
			for (Map.Entry<String, WeakReference<BookDownloadListener>> listener : mDownloadListeners.entrySet()) {
				
				BookDownloadListener downloadListener = listener.getValue().get();
				
				if (downloadListener != null) {
					looper.onLoop(downloadListener);
				}
			}		
		}
	}
	
	public void bindGobalDownloadListener(BookDownloadListener docinApplication) {
		mGobalDownloadListener = new WeakReference<BookDownloadListener>(docinApplication);
	}
	
	public BookDownloadListener getGobalDownloadListener() {
		// Returns null once the listener is collected or after releaseListener;
		// bindGobalDownloadListener must run first, since the field starts as null.
		return mGobalDownloadListener.get();
	}
	public void releaseListener(){
		// New holders are installed, so later lookups get null and the names bound earlier are
		// dropped.
		mGobalDownloadListener = new WeakReference<BookDownloadListener>(null);
		mDownloadListeners = new HashMap<String, WeakReference<BookDownloadListener>>();
	}

	public static interface DownloadListenerLooper
	{
		void onLoop(BookDownloadListener docinDownloadListener);
	}
	
}
