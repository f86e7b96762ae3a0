/*
 * Shows the download-failed toast for a collect error; DownloadListCallback.onCollectError posts
 * it to the adapter's handler.
 */
package com.pelvetor.bookshop.adapter;

import util.ToastUtil;

public class CollectErrorRunnable implements Runnable {
    public final DownloadListCallback callback;

    public CollectErrorRunnable(DownloadListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.show("下载失败");
    }
}
