/*
 * Mutable per-font download record that the manager, observers and the download thread share.
 */
package font.download;

public class FontTask {
    public String fontId;
    public String url;
    public String filePath;
    public int state = FontDownloadManager.DownloadState.STATE_UNDOWNLOAD.getValue();
    public long downloaded;
    public long contentLength;
    public String fontName;
    public long size;

}
