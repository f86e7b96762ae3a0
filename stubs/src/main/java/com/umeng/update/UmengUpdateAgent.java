// Stand-in for Umeng update's UmengUpdateAgent (update service, not served by the registry):
// no update server is asked, so no update is found and a download ends at once with failure (status 0).
package com.umeng.update;

import android.content.Context;

import java.io.File;

public class UmengUpdateAgent {
    private static UmengDownloadListener downloadListener;

    public static void update(Context context) {}

    public static File downloadedFile(Context context, UpdateResponse response) {
        return null;
    }

    public static void startInstall(Context context, File file) {}

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void startDownload(Context context, UpdateResponse response) {
        if (downloadListener != null) {
            downloadListener.OnDownloadEnd(0, null);
        }
    }
}
