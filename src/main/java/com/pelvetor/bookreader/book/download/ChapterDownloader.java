/*
 * Downloads one chapter file of a book to localPath in two steps. start asks the server for the
 * chapter URL through a ChapterUrlRequest. When the status is 0, the URL is rewritten and
 * downloadFile streams the HTTP response into localPath plus ".tmp", then renames it to localPath.
 * Each outcome reaches the listener tagged with requestCode, and each failure passes 0 as
 * responseCode. setListener must be called before start.
 */
package com.pelvetor.bookreader.book.download;

import com.pelvetor.network.ApiClient;
import com.pelvetor.network.BaseNetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ChapterDownloader {
    ChapterDownloadListener listener;
    ApiClient client = new ApiClient();
    String url;
    String bookId;
    String chapterId;
    int requestCode;
    String localPath;

    public ChapterDownloader(String bookId, String chapterId, int requestCode,
                             String localPath) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.requestCode = requestCode;
        this.localPath = localPath;
    }

    public void setListener(ChapterDownloadListener listener) {
        this.listener = listener;
    }

    private void fetchDownloadUrl() {
        final ChapterUrlRequest urlRequest = new ChapterUrlRequest();
        urlRequest.bookId = bookId;
        urlRequest.chapterId = chapterId;
        urlRequest.setListner(new BaseNetRequest.Listener() {

            @Override
            public void onFinish() {
                // Status 0 is the success case; any other status ends with onFailed before any
                // download.
                if (urlRequest.getStatus() == 0) {
                    url = urlRequest.getChapterUrl();
                    // keep the URL up to "&f=" and set that parameter to 1
                    url = url.substring(0, url.indexOf("&f=") + 3);
                    url = url + "1";
                    downloadFile();
                } else {
                    listener.onFailed(0, requestCode);
                }

            }

            @Override
            public void onLocalData() {

            }

            @Override
            public void onError(BaseNetRequest.ErrorType type) {
                listener.onFailed(0, requestCode);
            }
        });
        urlRequest.startAsynchronized();
    }

    /**
     * Runs on the thread that calls it, here the URL request's onFinish. The url field must
     * already hold the rewritten address.
     */
    public void downloadFile() {
        File chapterPath = new File(localPath);
        // localPath must contain "/": with none, lastIndexOf gives -1, and substring throws before
        // the try, so the listener is not told.
        String parentName = localPath.substring(0, localPath.lastIndexOf("/"));
        File parentFile = new File(parentName);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String filePath = chapterPath.getAbsolutePath();
        try {
            URL downloadUrl;
            try {
                downloadUrl = new URL(url);
            } catch (MalformedURLException e) {
                listener.onFailed(0, requestCode);
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) downloadUrl
                    .openConnection();
            // Asks the server for an uncompressed body, so the bytes read are the file's bytes.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int responseCode = conn.getResponseCode();
            // Both 200 and 206 are accepted; any other code disconnects and reports failure.
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                listener.onFailed(0, requestCode);
                return;
            }
            int fileLength = conn.getContentLength();

            InputStream in = null;
            FileOutputStream fos = null;
            try {
                in = conn.getInputStream();
                // The buffer is a tenth of the content length, clamped to 64 to 640 bytes. For
                // example, 3000 bytes gives 300, 200 bytes gives 64, an unknown length of -1 gives
                // 64, and 100000 bytes gives 640.
                int size = Math.max(64, fileLength / 10);
                size = size < 640 ? size : 640;

                // The data lands in a side file, so a half-finished download never sits at
                // localPath itself.
                File temp = new File(filePath + ".tmp");
                fos = new FileOutputStream(temp);
                byte[] buffer = new byte[size];
                int length = 0;
                int total = 0;
                while ((length = in.read(buffer)) > 0) {
                    total += length;
                    fos.write(buffer, 0, length);
                }
            } finally {
                // The nested finally blocks close the file, then the stream, then disconnect, and
                // each step still runs if the one before it throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            listener.onFailed(0, requestCode);
            return;
        }
        // The rename happens only after all streams are closed; onDownloaded follows it.
        File file = new File(filePath + ".tmp");
        File newFile = new File(filePath);
        file.renameTo(newFile);
        listener.onDownloaded(requestCode);
    }

    public void start() {
        fetchDownloadUrl();
    }
}
