/*
 * Downloads a book whose URL comes from a server request. startDownload sends a PubBookUrlRequest
 * that posts type 2 and bookId to DocinConfig.boutiqueBookUrl. When it finishes, the decrypted
 * download_url is passed to downloadFile, which streams it to savePath through a ".tmp" file.
 * setBookId, setSavePath and setListener are needed first, since the inner request reads bookId
 * from this object and downloadFile uses savePath and listener directly. Request errors pass
 * straight to the listener, and the cancelled flag stops the copy and discards the partial file.
 */
package com.pelvetor.newshelf;

import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.network.BaseNetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PubBookDownloader {
    /**
     * volatile so that a cancel set from another thread is seen by the copy loop after its current
     * chunk.
     */
    public volatile boolean cancelled = false;

    public interface PubDownloadListener {
        void onProgress(double p);

        void onFinish();

        void onError(BaseNetRequest.ErrorType et);
    }

    private PubDownloadListener listener;
    private String savePath;
    private String bookId;

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setListener(PubDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Fires the URL request asynchronously and returns at once; the file download starts from the
     * request's onFinish callback.
     */
    public void startDownload() {
        final PubBookUrlRequest request = new PubBookUrlRequest();
        request.setListner(new BaseNetRequest.Listener() {
            @Override
            public void onFinish() {
                String downloadUrl = request.fetchDownloadUrl();
                // An empty result means the body was missing or held no download_url, and it is
                // reported as ServiceError.
                if (TextUtils.isEmpty(downloadUrl)) {
                    listener.onError(BaseNetRequest.ErrorType.ServiceError);
                } else {
                    downloadFile(downloadUrl);
                }
            }

            @Override
            public void onError(BaseNetRequest.ErrorType et) {
                // The request's ErrorType is forwarded to the listener unchanged.
                listener.onError(et);
            }

            @Override
            public void onLocalData() {

            }
        });
        request.startAsynchronized();
    }

    /**
     * Public, so a caller holding a URL can skip the request. savePath and listener must still be
     * set.
     */
    public void downloadFile(String fileUrl) {
        int BUFFER_SIZE = 1024;
        int finished = 0;

        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;

        File saveFile = new File(savePath);
        // savePath must contain a '/'; "/sdcard/pub/b.epub" yields "/sdcard/pub", while a path
        // without '/' makes substring throw.
        String saveDir = savePath.substring(0, savePath.lastIndexOf("/"));
        File sd = new File(saveDir);
        if (!sd.exists())
            sd.mkdirs();
        String tmpPath = saveFile.getAbsolutePath();// 文件保存的路径及名称
        // The connection opens u.url and sends u.hostName as the Host header.
        AppUtils.UrlBean u = AppUtils.resolveUrl(fileUrl);
        URL url;
        try {
            url = new URL(u.url);
        } catch (MalformedURLException e) {
            listener.onError(BaseNetRequest.ErrorType.ServiceError);
            return;
        }

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Host", u.hostName);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);

            int code = conn.getResponseCode();
            // Other status codes are reported as ServiceError. The finally block still closes the connection.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                // A non-numeric Content-Length throws in Integer.valueOf and ends up as
                // ServiceError through the catch.
                String temp = conn.getHeaderField("Content-Length");
                is = conn.getInputStream();

                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                // A missing Content-Length gives totalSize 0, so progress is skipped.
                int totalSize = temp == null ? 0 : Integer.valueOf(temp);

                // download into a .tmp file that is renamed once complete
                File f = new File(tmpPath + ".tmp");
                fos = new FileOutputStream(f);
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    finished += len;
                    if (totalSize > 0) {
                        // For example, 300 bytes read of a 1200-byte length reports 0.25.
                        double p = 1.0 * finished / totalSize;
                        listener.onProgress(p);
                    }
                    // The last chunk is written before the cancel check stops the loop.
                    if (cancelled) break;
                }

            } else {
                listener.onError(BaseNetRequest.ErrorType.ServiceError);
                return;
            }
        } catch (Exception e) {
            // Any failure while connecting, reading or writing is reported as ServiceError, and
            // the method returns without renaming.
            listener.onError(BaseNetRequest.ErrorType.ServiceError);
            e.printStackTrace();
            return;
        } finally {
            try {
                if (conn != null) conn.disconnect();
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after a full read or a cancel, once the finally block has closed the
        // streams.
        File f = new File(tmpPath + ".tmp");
        if (!cancelled) {
            // Only this rename puts the file under savePath, so a partial download never sits
            // under that name.
            f.renameTo(new File(tmpPath));
            listener.onFinish();
        } else {
            // On cancel the partial file gets a millisecond timestamp suffix, is deleted, and the
            // listener gets UserCancel.
            File tmpFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
            f.renameTo(tmpFile);
            tmpFile.delete();
            listener.onError(BaseNetRequest.ErrorType.UserCancel);
        }
    }

    /**
     * An inner, non-static class, so getBookId returns the enclosing downloader's bookId at the
     * moment the body is built.
     */
    class PubBookUrlRequest extends BaseNetRequest {

        public String getBookId() {
            return bookId;
        }

        @Override
        protected void onFinish() {
        }

        /**
         * These hooks do no more than log a failure message.
         */
        @Override
        protected void onError(String errTip) {
            Logger.debug("DocinPubBookDownloadRequest", "获取下载地址失败");
        }

        /**
         * Returns an empty string when the body is null or download_url is absent or empty,
         * because optString gives "" for a missing key. Otherwise it returns the URL decrypted
         * with the app key cipher.
         */
        public String fetchDownloadUrl() {
            String realUrl = "";
            JSONObject bd = this.getBody();
            if (bd != null) {
                String url = bd.optString("download_url");
                if (url != null && url.length() > 0) {
                    realUrl = CloudSettings.appKeyCipher.decrypt(url);
                    Logger.debug("DocinPubBookDownloadRequest,realUrl:", realUrl);

                }
            }

            return realUrl;
        }

        @Override
        protected String getPostUrl() {
            return DocinConfig.boutiqueBookUrl;
        }

        @Override
        protected JSONObject getPostBody() {
            JSONObject data = new JSONObject();
            try {
                // type is sent as the integer 2, next to the book id.
                data.put("type", 2);
                data.put("book_id",getBookId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected String getHeaderType() {
            return "bookurl";
        }
    }
}
