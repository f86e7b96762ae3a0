/*
 * Base for one book download: it holds the id, target file name, candidate URLs, state and
 * progress, and leaves the transfer to subclasses through download, stopDownload and
 * getFileOutputPath. A task starts in WaitingForDownload. The manager sets itself on the task when
 * queuing it and calls download when the task reaches the head of the queue. Subclasses report
 * progress through onProgressChange.
 */
package com.pelvetor.downloadn;

import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadState;
import com.pelvetor.downloadn.BookDownloadManager.DownloadListenerLooper;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class BookDownloadTask {
	
	/**
	 * 下载状态
	 */
	protected DocinDownloadState mDownloadState = DocinDownloadState.WaitingForDownload;
	/**
	 * 下载进度
	 */
	protected int progress;
	 /** 下载管理
	 */
	protected BookDownloadManager mDownloadManager = null;
	
	protected String mDownloadId;
	
	protected String mFileName;
	 /** 下载地址 
	 */
	protected ArrayList<BookDownloadUrl> urls = new ArrayList<BookDownloadUrl>();
	
	
	
	public int getProgress() {
		return progress;
	}


	/**
	 * 去除windows文件系统中不支持的字符
	 * 
	 * @param newName
	 * @return
	 * @throws PatternSyntaxException
	 */
	private String toSafeStr(String newName) throws PatternSyntaxException {
		// Replaces each character such as * | : \ < > / ? and the straight double quote, plus the
		// full-width colon, full-width question mark and curly quotes, with an underscore, then
		// trims: "a:b?c " becomes "a_b_c". A null name stays null.
		String rename = null;
		if (newName != null) {
			String regex = "[*|:\\\\<>/?*|：”“？\"]";
			Pattern p = Pattern.compile(regex);

			rename = p.matcher(newName).replaceAll("_").trim();
		}
		return rename;
	}

	/**
	 * 初始化
	 * @param mDownloadId
	 * @param urls
	 * @param mFileName
	 */
	public BookDownloadTask(String mDownloadId,	ArrayList<BookDownloadUrl> urls, String mFileName){
		this.mDownloadId = mDownloadId;
		this.urls = urls;
		this.mFileName = toSafeStr(mFileName);
	}
	

	public void setDownloadManager(BookDownloadManager mDownloadManager) {
		this.mDownloadManager = mDownloadManager;
	}
	
	/**
	 * 获取下载状态
	 * @return mDownloadStat
	 */
	public DocinDownloadState getDownloadState()
	{
		return mDownloadState;
	}
	
	/**
	 * 设置下载状态
	 * @param mDownloadState
	 */
	public void setDownloadState(DocinDownloadState mDownloadState) 
	{
		this.mDownloadState = mDownloadState;
	}
	
	public String getDownloadId(){
		return mDownloadId;
	}
	
	public void setDownloadId(String mDownloadId){
		this.mDownloadId = mDownloadId;
	}
	
	/**
	 * 更新下载进度
	 * @param progress
	 */
	protected void onProgressChange(final int progress)
	{
		// Needs a manager whose global listener is still alive: the global listener is told first,
		// then every named one.
		mDownloadManager.getGobalDownloadListener().onDownload(mDownloadId,progress);

		mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
			
			@Override
			public void onLoop(BookDownloadListener docinDownloadListener) {
				docinDownloadListener.onDownload(mDownloadId, progress);
			}
		});
	}
	
	/**
	 * 获取下载输出路径方法，在子类中实现
	 * @return
	 */
	public abstract String getFileOutputPath();
	
	/**
	 * 下载方法，在子类中实现
	 */
	protected abstract void download();
	
	/**
	 * 取消下载
	 */
	public abstract void stopDownload();
}
