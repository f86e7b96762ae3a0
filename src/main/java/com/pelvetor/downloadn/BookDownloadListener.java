package com.pelvetor.downloadn;

/**
 * Callbacks keyed by download id. The manager calls each event on the global listener first, then
 * on every bound listener still reachable.
 */
public interface BookDownloadListener extends download2.DownloadListener
{
	
	/**
	 * 下载状态 
	 *
	 */
	public enum DocinDownloadState { NotDownload, WaitingForDownload,Prepare, Downloading, Finish};
	/**
	 * 下载失败可能原因 
	 *
	 */
	public enum DocinDownloadFailType { ConnectError, DownloadMax, AlreadyOnDownload, UserCancel, Success,UnzipError};
	
	/**
	 * 添加下载回调 
	 * @param mDownloadKey
	 */
	public void onAddToTasks(String mDownloadKey);
	/**准备下载
	 * @param mDownloadKey
	 */
	public void onPrepareToDownload(String mDownloadKey);
	/**刷新下载进度
	 * @param progress
	 */
	public void onDownload(String mDownloadKey,int progress);
	/**已成功下载到本地
	 * @param locaPath
	 */
	public void onDownloadFinish(String mDownloadKey,String locaPath);
	/**
	 * @param reason
	 */
	public void onDownloadFail(String mDownloadKey,DocinDownloadFailType reason);
	/**
	 *  开始解压
	 * @param mDownloadKey
	 */
	public void onUnZip(String mDownloadKey);
	


	/** The app's download manager (download2) reports a pause; these screens keep showing the progress. */
	default void onDownloadPause(String mDownloadKey, int progress) {
	}

	/** The app's download manager (download2) reports its own reasons: the shared ones pass on by name, any other as ConnectError. */
	default void onDownloadFail(String mDownloadKey, DownloadFailReason reason) {
		DocinDownloadFailType type = DocinDownloadFailType.ConnectError;
		for (DocinDownloadFailType t : DocinDownloadFailType.values())
			if (t.name().equals(reason.name())) type = t;
		onDownloadFail(mDownloadKey, type);
	}
}
