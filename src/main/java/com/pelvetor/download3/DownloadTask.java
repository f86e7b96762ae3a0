package com.pelvetor.download3;

import com.pelvetor.download3.DownloadStates.FailReason2;

public abstract class DownloadTask {
	protected String url;
	protected String taskId;
	protected String filePath;
	protected DownloadListener listener;
	protected FailReason2 state = FailReason2.Success;
	protected String fileName=null;
	
	public DownloadTask(String id, String downloadUrl, DownloadListener callback){
		this.taskId = id;
		this.url = downloadUrl;
		this.listener = callback;
	}
	/**
	 * start a download task
	 */
	public abstract void start();		
	/**
	 * pause the current task
	 */
	public abstract void pause();		
	/**
	 * cancel the current downloading task
	 * because of  user
	 */
	public abstract void cancel();		
}
