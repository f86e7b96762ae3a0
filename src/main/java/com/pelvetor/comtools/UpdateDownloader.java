package com.pelvetor.comtools;

import android.app.Activity;
import android.os.Handler;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * Fetches the new version that the last update check found (DocinApplication.updateResponse) for a
 * forced update; a package already on disk is installed at once. The caller's handler follows the download: 0x10 when a file
 * starts (one more step to wait for), 0x11 when it is done (one step further), 0x12 at the end.
 */
public final class UpdateDownloader {

    public static final int MSG_START = 0x10;
    public static final int MSG_STEP = 0x11;
    public static final int MSG_END = 0x12;

    private UpdateDownloader() {
    }

    public static void start(final Handler handler, final Activity activity) {
        UpdateResponse response = DocinApplication.getInstance().updateResponse;
        if (response == null) {
            handler.sendEmptyMessage(MSG_END);
            return;
        }
        // A package already downloaded for this version is installed without a second download.
        File file = UmengUpdateAgent.downloadedFile(activity, response);
        if (file != null) {
            handler.sendEmptyMessage(MSG_END);
            UmengUpdateAgent.startInstall(activity, file);
            return;
        }
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadStart() {
                handler.sendEmptyMessage(MSG_START);
            }

            @Override
            public void OnDownloadUpdate(int progress) {
            }

            @Override
            public void OnDownloadEnd(int status, String downloadFile) {
                // The update agent itself offers the finished package for install, as it does for
                // DocinAppForceUpdateDialog; the handler only closes its progress.
                handler.sendEmptyMessage(MSG_STEP);
                handler.sendEmptyMessage(MSG_END);
            }
        });
        UmengUpdateAgent.startDownload(activity, response);
    }
}
