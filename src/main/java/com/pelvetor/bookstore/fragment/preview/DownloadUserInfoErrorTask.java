/*
 * Shows a fixed failure toast on the UI thread when loading the user profile for a download fails;
 * the callback field is stored but never read.
 */
package com.pelvetor.bookstore.fragment.preview;

import util.ToastUtil;

public class DownloadUserInfoErrorTask implements Runnable {
    public final UserDownloadInfoCallback callback;

    public DownloadUserInfoErrorTask(UserDownloadInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.showToast("获取用户信息失败");
    }
}
