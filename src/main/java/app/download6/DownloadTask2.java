/*
 * Holds the shared state of plugin download tasks: id, source url, target file name and path,
 * listener, and the last status, which starts as Success. Subclasses supply start, cancel and
 * pause.
 */
package app.download6;

import download2.DownloadListener.DownloadFailReason;

public abstract class DownloadTask2 {
    public String pluginId;
    public String url;
    public String fileName = null;
    public String filePath;
    public DownloadListener listener;
    public DownloadFailReason status = DownloadFailReason.Success;

    public DownloadTask2(String pluginId, String url,
                DownloadListener listener) {
        this.pluginId = pluginId;
        this.url = url;
        this.listener = listener;
    }

    public abstract void start();

    public abstract void cancel();
    
    public abstract void pause();
}
