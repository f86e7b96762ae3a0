/*
 * Shows the download-failed toast when the collect request errors; DownloadListCallback.onError
 * posts it to the adapter's handler.
 */
package com.pelvetor.bookshop.adapter;

import util.ToastUtil;

public class DownloadErrorRunnable implements Runnable {
    public final DownloadListCallback callback;

    public DownloadErrorRunnable(DownloadListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.show("下载失败");
    }
}
