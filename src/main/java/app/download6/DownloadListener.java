/*
 * Callbacks a download task uses to report progress, completion, failure, cancellation and
 * pausing, each keyed by the task's pluginId.
 */
package app.download6;

import download2.DownloadListener.DownloadFailReason;

public interface DownloadListener {
    void onDownload(String pluginId, int progress);

    void onDownloadFinish(String pluginId, String filePath);

    void onDownloadFail(String pluginId, DownloadFailReason reason);

    void onCancel(String pluginId);

    void onPause(String pluginId);
}
