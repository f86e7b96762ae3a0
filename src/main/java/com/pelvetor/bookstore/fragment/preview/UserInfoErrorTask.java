/*
 * Shows a fixed toast on the UI thread when loading the user profile for reading fails.
 */
package com.pelvetor.bookstore.fragment.preview;

import util.ToastUtil;

public class UserInfoErrorTask implements Runnable {
    public final UserInfoCallback callback;

    public UserInfoErrorTask(UserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.showToast("获取用户信息失败");
    }
}
