/*
 * Downloads a cloud-stored book to a chosen path. download() starts one background thread that
 * refreshes the account session, asks CloudBookManager for the book's download URL, decrypts it
 * with CloudSettings.appKeyCipher and streams the file through downloadFile. Progress, completion
 * and every failure go to the DownloadListener, with each CloudCallback2 outcome mapped to a
 * BaseNetRequest.ErrorType. setSavePath and setListener must be called before download, since
 * downloadFile uses savePath and listener directly. Setting cancelled stops the copy loop after
 * the current chunk and discards the partial file.
 */
package com.pelvetor.newshelf;

import com.pelvetor.broadcast.BroadcastManager;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.cloud.account.callback.CloudCallback2;
import util.AppContext;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.docincore.DocinLog;
import com.pelvetor.network.BaseNetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CloudBookDownloader {
    /**
     * volatile so that a write from another thread is seen by the download loop, which checks the
     * flag after each chunk.
     */
    public volatile boolean cancelled = false;
    public interface DownloadListener {
        void onProgress(double p);
        void onFinish();
        void onError(BaseNetRequest.ErrorType et);
    }
    private DownloadListener listener;
    public void setListener(DownloadListener l) { listener = l; }

    private String savePath;
    public void setSavePath(String _p) {
        savePath = _p;
    }

    /**
     * Each call makes its own single-thread executor; shutdown right after submitting lets that
     * thread finish the one task and then end.
     */
    public void download(final String bookId) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CloudBookManager m = new CloudBookManager(AppContext.getAppContext());
                final CloudAccount account = new CloudAccount(AppContext.getAppContext());
                if (account.refreshSession()) {
                    m.getDownloadUrl(account.userId, account.userName, bookId, false, new CloudCallback2() {
                        @Override
                        public void onNetworkError() {
                            // Network errors, service errors, no-data and timeouts all arrive as
                            // ServiceError, so the listener cannot tell them apart.
                            if (listener != null) listener.onError(BaseNetRequest.ErrorType.ServiceError);
                        }

                        @Override
                        public void onUserNameError() {
                            // A user-name failure is also broadcast app-wide before the listener
                            // hears of it.
                            BroadcastManager.getInstance().notifyUserNameError();
                            if (listener != null) listener.onError(BaseNetRequest.ErrorType.UserNameError);
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            // The server sends the URL encrypted; it is decrypted with the app key
                            // cipher before being fetched.
                            String url = data.optString("url", "");
                            if (url != null && url.length() > 0) {
                                String realUrl = CloudSettings.appKeyCipher.decrypt(url);
                                downloadFile(realUrl);
                            }
                        }

                        @Override
                        public void onServiceError() {
                            if (listener != null) listener.onError(BaseNetRequest.ErrorType.ServiceError);
                        }

                        @Override
                        public void onNoData() {
                            if (listener != null) listener.onError(BaseNetRequest.ErrorType.ServiceError);
                        }

                        @Override
                        public void onFileNotExist() {
                            if (listener != null) listener.onError(BaseNetRequest.ErrorType.FileNotExist);
                        }

                        @Override
                        public void onTimeout() {
                            if (listener != null) listener.onError(BaseNetRequest.ErrorType.ServiceError);
                        }

                        @Override
                        public void onDownloadMax() {
                            if (listener != null) listener.onError(BaseNetRequest.ErrorType.DownloadMax);
                        }
                    });
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Streams fileUrl into savePath plus ".tmp", then renames it to savePath on success, or
     * deletes it on cancel. Each path ends in exactly one listener call.
     */
    private void downloadFile(String fileUrl) {
        DocinLog.saveLogToPasteboard("下载地址: " + fileUrl);
        int BUFFER_SIZE = 1024;
        int finished = 0;

        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;

        File saveFile = new File(savePath);
        // savePath must contain a '/'; for "/sdcard/books/a.epub" the directory is
        // "/sdcard/books", while a path with no '/' makes substring throw.
        String saveDir = savePath.substring(0, savePath.lastIndexOf("/"));
        File sd = new File(saveDir);
        if(!sd.exists()) sd.mkdirs();
        String tmpPath = saveFile.getAbsolutePath();// 文件保存的路径及名称
        // The connection opens u.url, while the Host header is set separately from u.hostName.
        AppUtils.UrlBean u = AppUtils.parseUrl(fileUrl);
        URL url;
        try {
            url = new URL(u.url);
        } catch (MalformedURLException e) {
            // A URL that cannot be parsed is reported as ServiceError before any connection is
            // made.
            listener.onError(BaseNetRequest.ErrorType.ServiceError);
            return;
        }

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Host",u.hostName);
            // Asking for identity encoding keeps the body uncompressed, so the bytes read line up
            // with Content-Length for progress.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);

            int code = conn.getResponseCode();
            // Any status other than 200 or 206 is reported as ServiceError and returns. The finally
            // block still runs.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                // A Content-Length that is not a number makes Integer.valueOf throw, which the
                // outer catch reports as ServiceError.
                String temp = conn.getHeaderField("Content-Length");
                is = conn.getInputStream();

                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                // A missing Content-Length leaves totalSize at -1, so no progress is reported.
                int totalSize = temp != null ? Integer.valueOf(temp) : -1;

                // download into a .tmp file that is renamed once complete
                File f = new File(tmpPath + ".tmp");
                fos = new FileOutputStream(f);
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    finished += len;
                    if (totalSize > 0) {
                        // For example, 512 bytes read of a 2048-byte Content-Length reports 0.25.
                        double p = 1.0 * finished / totalSize;
                        listener.onProgress(p);
                    }
                    // The chunk just read has already been written when the cancel check breaks
                    // out.
                    if (cancelled) break;
                }

            } else {
                listener.onError(BaseNetRequest.ErrorType.ServiceError);
                return;
            }
        } catch (Exception e) {
            // Any failure while connecting, reading or writing is reported as ServiceError, and
            // the method returns before the rename step.
            listener.onError(BaseNetRequest.ErrorType.ServiceError);
            e.printStackTrace();
            return;
        } finally {
            // Runs on every exit from the try, including the early returns, so the connection and
            // both streams are released.
            try {
                if (conn != null) conn.disconnect();
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when the loop ended normally or by cancel, with the streams already closed.
        File f = new File(tmpPath + ".tmp");
        if (!cancelled) {
            // The file shows up under savePath only through this rename, so that name never holds
            // a partial download.
            f.renameTo(new File(tmpPath));
            listener.onFinish();
        } else {
            // On cancel the partial file is moved to a name with the current millisecond time
            // appended, then deleted, and the listener gets UserCancel instead of onFinish.
            File tmpFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
            f.renameTo(tmpFile);
            tmpFile.delete();
            listener.onError(BaseNetRequest.ErrorType.UserCancel);
        }
    }
}
