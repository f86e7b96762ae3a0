/*
 * Runs on the UI thread after a first-time user-info load fails. It hides the activity's progress
 * bar and content, and shows the network-error panel with a failure toast.
 */
package com.pelvetor.bookshop.plusvip.activity;

import android.view.View;

import util.ToastUtil;

public class NetErrorRunnable implements Runnable {

    public final UserStateCallback callback;

    public NetErrorRunnable(UserStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.progress.setVisibility(View.INVISIBLE);
        ToastUtil.showMessage("获取用户信息失败");
        callback.activity.llNetStatus.setVisibility(View.VISIBLE);
        callback.activity.content_container.setVisibility(View.INVISIBLE);
    }
}
