/*
 * Downloads a book file over HTTP into the bookshelf directory and, for a zip or rar download,
 * unpacks it and keeps one book file from inside. The worker tries each name/value pair in turn:
 * the value is the URL and the name is a fallback extension. It follows one redirect, streams into
 * a ".tmp" file while publishing percent progress, then renames the file into place. It then
 * reports prepare, progress, fail or finish to the manager's default listener first and then to
 * the other listeners. filePath and targetPath are written by the worker and read through the
 * getters and the extraction helpers, so they only hold meaningful values once a download attempt
 * has started.
 */
package download5;

import android.text.TextUtils;

import task.BackgroundTask;
import app.cloud.CloudSettings;
import app.files.BookFileFilter;
import app.util.ArchiveExtractor;
import app.util.FileUtils;
import app.util.IoUtils;
import download2.DownloadListener;
import download2.DownloadTaskManager;
import download2.NameValuePair;
import http.UrlConnections;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask2 extends download2.DownloadTask2 {
    /**
     * Absolute path of the downloaded file, chosen fresh for each attempted pair;
     * getPathWithExtension and the archive step derive their paths from it.
     */
    public String filePath = "";
    public String targetPath = "";

    /**
     * Last outcome; it stays Success unless a step fails or cancel/pause overwrite it, and
     * onPostExecute reports a failure only when it differs from Success.
     */
    public DownloadListener.DownloadFailReason status3 = DownloadListener.DownloadFailReason.Success;

    /**
     * Runs the download off the calling thread; the Boolean result says whether any pair
     * succeeded, and the Integer progress values are percentages.
     */
    public BackgroundTask<Object, Integer, Boolean> worker = new BackgroundTask<Object, Integer, Boolean>() {
        @Override
        public Boolean doInBackground(Object... params) {
            FileOutputStream fo = null;
            HttpURLConnection conn = null;
            InputStream is = null;

            boolean isSuccess = false;

            // Bail out before touching the file system if the task was cancelled before it ran.
            if (isCancelled()) {
                return false;
            }

            File dir = new File(CloudSettings.bookShelfRootDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Pairs are tried in order; a pair that throws or fails extraction moves on to the
            // next, and the first pair that gets through the archive step ends the loop.
            for (NameValuePair pair : pairs) {
                String purePath = pair.getValue();

                // 文件扩张名
                String fileExtendName = getFileExtension(purePath);
                if (fileExtendName.equals("zip") || fileExtendName.equals("rar")) {
                    // URL中的文件扩展名有效
                } else {
                    fileExtendName = pair.getName();
                }

                try {
                    conn = UrlConnections.openConnection(purePath);

                    // Asking for identity encoding keeps getContentLength equal to the bytes
                    // actually read, which the progress and size checks below rely on.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setRequestProperty("User-agent", "android app openreader 1.0");
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Only one redirect hop is followed by hand, carrying over the first
                        // Set-Cookie; a second redirect response would be read as the body.
                        if (code == HttpURLConnection.HTTP_MOVED_TEMP
                                || code == HttpURLConnection.HTTP_MOVED_PERM
                                || code == HttpURLConnection.HTTP_SEE_OTHER) {
                            // 重定向处理

                            // 获取重定向的URL
                            purePath = conn.getHeaderField("Location");

                            String fileExt = getFileExtension(purePath);
                            if (fileExt.equalsIgnoreCase("zip") || fileExt.equalsIgnoreCase("rar")) {
                                fileExtendName = fileExt;
                            }

                            // 获取cookie
                            String cookie = conn.getHeaderField("Set-Cookie");

                            // 用重定向的URL构造新的HttpURLConnection
                            conn = UrlConnections.openConnection(purePath);
                            conn.setRequestProperty("Cookie", cookie);
                            conn.getResponseCode();
                        }
                    }

                    // 跳转的情况
                    String redirectUrl = conn.getURL().toString();
                    // If the connection itself ended at a different URL, that URL's extension may
                    // also switch the saved file to zip or rar.
                    if (!TextUtils.isEmpty(redirectUrl) && !TextUtils.equals(redirectUrl, purePath)) {
                        String fileExt = getFileExtension(redirectUrl);
                        if (fileExt.equalsIgnoreCase("zip") || fileExt.equalsIgnoreCase("rar")) {
                            fileExtendName = fileExt;
                        }
                    }

                    // Avoid overwriting existing books: "Name.zip" becomes "Name(1).zip", then
                    // "Name(2).zip", until a free name is found.
                    int idx = 0;
                    File file = new File(CloudSettings.bookShelfRootDir + File.separator
                            + fileName + "." + fileExtendName);
                    while (file.exists()) {
                        file = new File(CloudSettings.bookShelfRootDir + File.separator
                                + fileName + "(" + (++idx) + ")." + fileExtendName);
                    }
                    filePath = file.getAbsolutePath();
                    targetPath = filePath;

                    // Listeners are told before the body is read, so they can already query
                    // filePath.
                    taskManager.getDefaultListener().onPrepareToDownload(taskId);
                    taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
                        @Override
                        public void invoke(DownloadListener listener) {
                            listener.onPrepareToDownload(taskId);
                        }
                    });

                    // 获得输入流
                    is = conn.getInputStream();

                    // 获取文件大小
                    int filesize = conn.getContentLength();
                    // 创建缓冲区
                    byte[] buffer = new byte[Math.min(640, Math.max(64, filesize / 10))];
                    // The buffer just sized is a tenth of the reported length clamped to 64..640
                    // bytes; an unknown length of -1 gives 0, so 64 bytes.
                    int len;
                    int processed = 0;
                    int lastProgress = 0;
                    File tempFile = new File(getFilePath() + ".tmp");
                    fo = new FileOutputStream(tempFile);

                    // 开始读取
                    while ((len = is.read(buffer)) > 0) {
                        processed += len;
                        fo.write(buffer, 0, len);
                        // Integer percent, e.g. 3000 of 12000 bytes gives 25; with a length of -1
                        // the value is negative, which onProgressUpdate clamps to 0.
                        int progress = (int) ((float) processed / (float) filesize * 100);
                        if (lastProgress != progress) { //确保相邻两次的进度不同
                            lastProgress = progress;
                            publishProgress(lastProgress);
                        }

                        // On cancel the partial temp file is removed and the streams are closed
                        // here; the finally block closes them again quietly.
                        if (isCancelled()) {
                            tempFile.delete();
                            fo.close();
                            is.close();
                            return false;
                        }
                    }

                    File realFile = new File(getFilePath());
                    // Rejects a short read against the reported length and any file under 1 KB;
                    // with an unknown length (-1) only the 1 KB floor applies.
                    if (tempFile.length() < filesize || tempFile.length() < 1024) { // 文件过小，不可能是有效文件吧？！
                        tempFile.delete();
                        realFile.delete();
                        status3 = DownloadListener.DownloadFailReason.ConnectError;
                        return false;
                    } else {
                        // The file appears under its real name only after the whole body has been
                        // written to the temp file.
                        tempFile.renameTo(realFile);
                    }

                    if (fileExtendName.equals("zip") || fileExtendName.equals("rar")) {
                        if (isCancelled()) {
                            return false;
                        } else {
                            try {
                                if (fileExtendName.equals("zip")) {
                                    // The extracted book is named after the archive path with its
                                    // last three characters swapped for the pair's name, e.g.
                                    // ".../Book.zip" and "txt" give ".../Book.txt"; targetPath
                                    // then points there instead of at the archive.
                                    targetPath = extractZip(getFilePath(),
                                            getPathWithExtension(pair.getName()),
                                            fileName);
                                } else if (fileExtendName.equals("rar")) {
                                    targetPath = extractRar(getFilePath(),
                                            getPathWithExtension(pair.getName()),
                                            fileName);
                                }
                            } catch (ArchiveException e) {
                                status3 = DownloadListener.DownloadFailReason.UnzipError;
                                // An archive with no usable book moves on to the next pair; the
                                // downloaded archive itself is left in place.
                                continue;
                            }
                        }
                    }

                    // The response code is checked again after the body is read; either way the
                    // loop stops here.
                    if (conn.getResponseCode() != 200) {
                        status3 = DownloadListener.DownloadFailReason.ConnectError;
                    } else {
                        isSuccess = true;
                        status3 = DownloadListener.DownloadFailReason.Success;
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any I/O or HTTP error marks this attempt as a connection error and lets the
                    // next pair be tried.
                    status3 = DownloadListener.DownloadFailReason.ConnectError;
                } finally {
                    // 注意关闭IO流
                    IoUtils.closeQuietly(is);
                    // Runs for every attempt, including the break, continue and early returns, so
                    // each connection and stream is released.
                    IoUtils.closeQuietly(fo);
                    UrlConnections.disconnect(conn);
                }
            }

            if (!isSuccess) {
                return false;
            }
            return true;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Stores the clamped percent in the inherited status field that the listeners receive.
            status = Math.max(values[0], 0);

            taskManager.getDefaultListener().onDownload(taskId, status);
            taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
                @Override
                public void invoke(DownloadListener listener) {
                    listener.onDownload(taskId, status);
                }
            });
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Cancellation is treated like failure; with status3 still Success nothing is
            // reported.
            if (!result || isCancelled()) {
                if (status3 != DownloadListener.DownloadFailReason.Success) {
                    taskManager.getDefaultListener().onDownloadFail(taskId, status3);
                    taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
                        @Override
                        public void invoke(DownloadListener listener) {
                            listener.onDownloadFail(taskId, status3);
                        }
                    });
                }
            } else {
                taskManager.getDefaultListener().onDownloadFinish(taskId, getTargetPath());
                taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
                    @Override
                    public void invoke(DownloadListener listener) {
                        listener.onDownloadFinish(taskId, getTargetPath());
                    }
                });
            }

            // The task always leaves the manager's queue when the worker finishes, whether it
            // succeeded or not.
            taskManager.removeTask(DownloadTask2.this);
            taskManager.onQueueChanged();
        }
    };

    public DownloadTask2(String taskId, ArrayList<NameValuePair> pairs, String fileName) {
        super(taskId, pairs, fileName);
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Drops exactly three characters, so it assumes a three-letter extension such as "zip" or
     * "rar".
     */
    public String getPathWithExtension(String extName) {
        return filePath.substring(0, filePath.length() - 3) + extName;
    }

    @Override
    public void start() {
        // The argument is not read by doInBackground.
        worker.execute(0);
    }

    @Override
    public void cancel() {
        worker.cancel(true);
        // Cancel tells the default listener about the failure at once, without waiting for the
        // worker to finish.
        status3 = DownloadListener.DownloadFailReason.UserPause;
        taskManager.getDefaultListener().onDownloadFail(taskId, status3);
    }

    @Override
    public void pause() {
        worker.cancel(true);
        // Pause only records its reason; any report comes later from onPostExecute.
        status3 = DownloadListener.DownloadFailReason.UserCancel;
    }

    /**
     * Returns everything after the last dot, or "" if there is none or the input is empty, e.g.
     * "a/b.zip?x=1" gives "zip?x=1".
     */
    public static String getFileExtension(String purePath) {
        String ext = "";
        if (!TextUtils.isEmpty(purePath)) {
            int index = purePath.lastIndexOf('.');
            if (index != -1) {
                ext = purePath.substring(index + 1);
            }
        }

        return ext;
    }

    public static boolean isArchiveExtension(String ext) {
        // A substring test on the list, so an extension counts when it appears anywhere in that
        // text.
        return "txt,pdf,epub,umd".indexOf(ext) != -1;
    }

    public static class ArchiveException extends Exception {
        private static final long serialVersionUID = 3632165693219351639L;
    }

    // 这里不需要处理过多的异常
    public final String extractZip(String path, String dest_path, String newName) throws ArchiveException {
        // Unpacks the zip into a folder named newName under the cache directory, then moves the
        // largest matching file to dest_path and deletes that folder; errors during unpacking are
        // only printed, so the listing below decides success.
        File cacheDir = new File(CloudSettings.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        ArchiveExtractor util = new ArchiveExtractor();
        try {
            util.unzip(path, CloudSettings.cacheDir + "/" + newName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        File outFile = null;
        String destDir = CloudSettings.cacheDir + "/" + newName + "/";
        File folder = new File(destDir);
        // Only entries accepted by the book filter are looked at, at the top level and one
        // directory level down.
        File[] files = folder.listFiles(BookFileFilter.getInstance());
        List<String> list = new ArrayList<String>();
        for (File file : files) {
            if (file.isDirectory()) {
                File[] fs = file.listFiles(BookFileFilter.getInstance());
                for (File f : fs) {
                    if (f.isFile()) {
                        list.add(f.getAbsolutePath());
                    }
                }
            } else {
                if (file.isFile()) {
                    list.add(file.getAbsolutePath());
                }
            }
        }

        // Keeps the largest matching candidate; ties keep the first one found.
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i);
            String ext = getFileExtension(name);
            if (isArchiveExtension(ext)) {
                if (outFile == null) {
                    outFile = new File(list.get(i));
                } else {
                    if (new File(list.get(i)).length() > outFile.length()) {
                        outFile = new File(list.get(i));
                    }
                }
            }
        }

        // No matching file means the archive held no book, which the worker turns into UnzipError.
        if (outFile == null) {
            throw new ArchiveException();
        } else {
            outFile.renameTo(new File(dest_path));
            FileUtils.deleteFolder(folder.getAbsolutePath());
            return dest_path;
        }
    }

    /**
     * Same steps as extractZip, but the archive is unpacked with the rar extractor into the same
     * cache folder layout.
     */
    public final String extractRar(String path, String dest_path, String newName) throws ArchiveException {
        File cacheDir = new File(CloudSettings.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        try {
            ArchiveExtractor.extractRar(path, CloudSettings.cacheDir + "/" + newName + "/");
        } catch (Exception e) {
            e.printStackTrace();
        }

        File outFile = null;
        String destDir = CloudSettings.cacheDir + "/" + newName;
        File folder = new File(destDir);
        File[] files = folder.listFiles(BookFileFilter.getInstance());
        List<String> list = new ArrayList<String>();
        for (File file : files) {
            if (file.isDirectory()) {
                File[] fs = file.listFiles(BookFileFilter.getInstance());
                for (File f : fs) {
                    if (f.isFile()) {
                        list.add(f.getAbsolutePath());
                    }
                }
            } else {
                if (file.isFile()) {
                    list.add(file.getAbsolutePath());
                }
            }
        }

        // Picks the largest candidate whose extension passes isArchiveExtension, exactly as in
        // extractZip.
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i);
            String ext = getFileExtension(name);
            if (isArchiveExtension(ext)) {
                if (outFile == null) {
                    outFile = new File(list.get(i));
                } else {
                    if (new File(list.get(i)).length() > outFile.length()) {
                        outFile = new File(list.get(i));
                    }
                }
            }
        }

        if (outFile == null) {
            throw new ArchiveException();
        } else {
            outFile.renameTo(new File(dest_path));
            FileUtils.deleteFolder(folder.getAbsolutePath());
            return dest_path;
        }
    }
}
