/*
 * Callback contract for downloads, with the reasons a download can fail and the shelf status
 * codes.
 */
package com.pelvetor.download2;

/**
 * 下载的事件监听器,用于通知调用者下载的状态
 *
 */
public interface DownloadListener {
    /**
     * Success doubles as the no-error value; tasks report a failure only when their reason differs
     * from it.
     */
    enum FailReason2 {
        ConnectError,//连接错误
        DownloadMax,//超出下载
        AlreadyOnDownload,//已经在下载
        UserCancel,//用户取消
        Success, //没有错误
        UnzipError, //解压出错
        VIPUsedLimited, //图书下载次数已经达到上限
        UserPause,      //用户暂停下载
        FileNotExists   //文件不存在
    }

    /**
     * The int codes are what BookDownloadHelper hands to setDownloadStateByCode and ShelfDatabase,
     * so changing one changes what is stored.
     */
    enum DownloadStatus {
        DOWNLOAD_NO(0),
        DOWNLOADING(1),
        DOWNLOAD_PAUSE(2),
        DOWNLOAD_FINISH(3),
        DOWNLOAD_FAILED(4),
        DOWNLOAD_WAIT(5);

        private int value;

        private DownloadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * 下载任务发生刷新时被调用
     */
    public void onDownload(String id, int progress);

    /**
     * 下载任务完成时被调用
     */
    public void onDownloadFinish(String id, String path);


    public void onDownloadFail(String id, FailReason2 reason);

    /**
     * Tasks also send their downloader's progress through this method.
     */
    public void onDownloadPause(String id, int progress);

    public void onAddToTasks(String id);

    public void onPrepareToDownload(String id);
}
