/*
 * Receives the result of a document-info request and moves it to the main thread: a detail goes to
 * the launcher through DocInfoFinishRunnable, and an error shows a toast.
 */
package com.pelvetor.newshelf.data;

import android.app.Activity;
import android.text.TextUtils;

import app.bookstore.api.Callback2;
import app.download3.PreviewLauncher;
import app.model3.DocumentDetail;
import util.AppContext;
import util.ToastUtil;

public class DocInfoCallback extends Callback2.ItemCallback {
    public final PreviewLauncher launcher;
    public final Activity activity;

    public DocInfoCallback(PreviewLauncher launcher, Activity activity) {
        super();
        this.launcher = launcher;
        this.activity = activity;
    }

    @Override
    public void onError(final String message) {
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Errors whose message contains 转换 are dropped silently; any other, including a
                // null or empty message, shows the failure toast.
                if (!TextUtils.isEmpty(message) && message.contains("转换")) {
                    return;
                }
                ToastUtil.showToast("获取文档信息失败");
            }
        });
    }

    @Override
    public void onFinish(final DocumentDetail detail) {
        AppContext.runOnMainThread(new DocInfoFinishRunnable(this, detail));
    }
}
