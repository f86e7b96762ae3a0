/*
 * Downloads a book in two steps. start sends an API request with the book id held in url; when it
 * finishes, the encrypted download_url from the response is decrypted and passed to download.
 * download streams the response into a .tmp file next to path while reporting progress, then
 * renames it to path on success, or deletes it on error or cancel. Every outcome goes to the
 * DownloadListener, which must be set before start. cancelled may be set from another thread and
 * is checked after each buffer.
 */
package app.download3;

import android.text.TextUtils;

import app.bookstore.api.ApiRequest;
import app.cloud.CloudSettings;
import app.plugin.PluginFileUtils;
import app.util.AppConfig;
import app.util.IoUtils;

import http.UrlConnections;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

public class BookDownloader {

    /**
     * volatile so that a flag set from another thread is seen by the read loop in download.
     */
    public volatile boolean cancelled = false;
    public DownloadListener listener;
    /**
     * Target file path; it must contain a '/', because download cuts the parent folder at the last
     * one.
     */
    public String path;
    /**
     * Holds the book id sent in the request body, not a web address.
     */
    public String url;

    public void download(String downloadUrl) {
        File file = new File(path);
        String p = path;
        // A path with no '/' makes lastIndexOf return -1, and substring then throws before the try
        // block is reached.
        p = p.substring(0, p.lastIndexOf("/"));
        File folderFile = new File(p);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        InputStream is = null;
        FileOutputStream os = null;
        HttpURLConnection connection = null;
        File cacheFile = null;

        String filename = file.getAbsolutePath();

        try {
            connection = UrlConnections.openConnection(downloadUrl);

            // Requests the body with no content encoding, so the bytes read are counted against
            // the same length that Content-Length gives.
            connection.setRequestProperty("Accept-Encoding", "identity");

            int statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {

                String contentLength = connection.getHeaderField("Content-Length");
                is = connection.getInputStream();

                byte[] buffer = new byte[1024 * 4];
                // A missing Content-Length gives 0, so no progress is reported; a non-numeric one
                // throws here, and the catch reports it as ServiceError.
                int allSize = contentLength == null ? 0 : Integer.valueOf(contentLength);

                // Data is written to name.tmp first, so the final path only ever receives a file
                // whose read loop has completed.
                cacheFile = new File(filename + ".tmp");

                os = new FileOutputStream(cacheFile);
                int totalReadSize = 0;
                int readSize;
                while ((readSize = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readSize);
                    totalReadSize += readSize;
                    if (allSize > 0) {

                        // Fraction from 0 to 1; for example, 8192 bytes read of 16384 gives 0.5.
                        double progress = totalReadSize * 1.0 / allSize;
                        listener.onProgress(progress);
                    }
                    // Cancel is checked after each chunk is written; the partial file is removed
                    // only after the finally block closes the streams.
                    if (cancelled) {
                        break;
                    }

                }
            } else {
                listener.onError(ApiRequest.ErrorCode2.ServiceError);
                return;
            }
        } catch (Exception e) {
            // cacheFile is still null if the failure came before the temp file was named, for
            // example while connecting.
            if (cacheFile != null) {
                PluginFileUtils.deleteFolderQuietly(cacheFile);
            }

            listener.onError(ApiRequest.ErrorCode2.ServiceError);
            e.printStackTrace();
            return;
        } finally {
            // Runs on every path, including the early returns for a bad status or an exception.
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(is);
            UrlConnections.disconnect(connection);
        }

        // Reached only after a 200 or 206 response whose read loop ended or broke off, so
        // cacheFile is set here.
        if (cancelled) {
            PluginFileUtils.deleteFolderQuietly(cacheFile);
            listener.onError(ApiRequest.ErrorCode2.UserCancel);

        } else {
            cacheFile.renameTo(new File(filename));
            listener.onFinish();
        }

    }

    public void start() {

        UrlRequest request = new UrlRequest();

        request.setListener(new ApiRequest.RequestListener() {

            @Override
            public void onFinish() {
                // Runs once the URL request completes; a missing or empty download_url is reported
                // as ServiceError.
                String address = request.fetchDownloadUrl();
                if (TextUtils.isEmpty(address)) {
                    listener.onError(ApiRequest.ErrorCode2.ServiceError);
                } else {
                    BookDownloader.this.download(address);
                }
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 errorCode) {
                // Errors from the address request are passed on unchanged.
                listener.onError(errorCode);
            }
        });

        request.start();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public class UrlRequest extends ApiRequest {

        @Override
        public void onRequestMessage(String message) {
            Logger2.log("DocinPubBookDownloadRequest", "获取下载地址失败");
        }

        @Override
        public String getUrl() {
            return AppConfig.boutiqueBookUrl;
        }

        @Override
        public JSONObject buildBody() {
            JSONObject postBody = new JSONObject();
            try {
                postBody.put("type", 2);
                // The book id is the outer downloader's url field.
                postBody.put("book_id", getBookId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return postBody;
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public String getApiName() {
            return "bookurl";
        }

        public String getBookId() {
            return BookDownloader.this.url;
        }

        public String fetchDownloadUrl() {

            String url = "";

            JSONObject bookInfo = getBody();
            if (bookInfo != null) {
                // An absent key yields no text, so the else branch leaves url empty and start
                // reports ServiceError.
                url = bookInfo.optString("download_url");
                if (url != null && url.length() > 0) {
                    // The server returns the address encrypted, and desKey.decrypt produces the
                    // URL that download opens.
                    String realUrl = CloudSettings.desKey.decrypt(url);
                    Logger2.log("DocinPubBookDownloadRequest,realUrl:", realUrl);
                    url = realUrl;
                } else {
                    url = "";
                }
            }

            // Empty when the response has no body.
            return url;
        }
    }

    public interface DownloadListener {

        void onProgress(double progress);

        void onError(ApiRequest.ErrorCode2 errorCode);

        void onFinish();
    }
}
