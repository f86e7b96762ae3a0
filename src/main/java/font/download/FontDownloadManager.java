/*
 * Tracks font downloads by font id. tasks holds each font's FontTask with its state and byte
 * progress, and downloadTasks holds the runnable last queued for it. startDownload hands a
 * DownloadTask to the "DownloadFont" executor, and its run asks the server for a download address,
 * streams the bytes into a ".tmp" file next to the target and renames that file when the length
 * checks out. Each state change goes to the observers through notifyObservers, from caller threads
 * and from the download thread. pauseDownload changes the shared state, and the download loop
 * checks it after every read.
 */
package font.download;

import android.os.Environment;
import android.text.TextUtils;

import app.cloud.CloudSettings;

import executor.ExecutorManager;

import app.reader2.FontInfo;

import http.UrlConnections;
import net.HttpDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.gesture2.ReaderSettings;

import util.Logger2;
import util.ToastUtil;

import app.util.IoUtils;
import app.util.AppConfig;

public class FontDownloadManager {

    public static FontDownloadManager instance;
    /**
     * Entries are never removed here, so a later startDownload reuses the same record and its
     * downloaded count.
     */
    public ConcurrentHashMap<String, FontTask> tasks = new ConcurrentHashMap<>();
    /**
     * run removes a font's entry when it ends, and isDownloading treats a missing entry as not
     * downloading.
     */
    public ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();
    /**
     * Observers are called in insertion order while the manager lock is held.
     */
    public List<DownloadObserver> observers = new LinkedList<>();

    /**
     * Builds the single shared manager on the first call, and the class lock keeps two threads
     * from each building one.
     */
    public static FontDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FontDownloadManager.class) {
                if (instance == null) {
                    instance = new FontDownloadManager();
                }
            }
        }
        return instance;
    }

    public void addObserver(DownloadObserver observer) {
        synchronized (this) {
            // A null observer throws, and an observer already present by equals is not added a
            // second time.
            if (observer == null) {
                throw new NullPointerException("observer == null");
            }
            synchronized (this) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            }
        }
    }

    /**
     * Reusing an existing FontTask keeps a paused download's byte count, so run can resume from
     * the .tmp file. A new font first reports STATE_UNDOWNLOAD, and every call then reports
     * STATE_WAITINGDOWNLOAD before the runnable is queued.
     */
    public synchronized void startDownload(FontInfo info) {
        FontTask task = tasks.get(info.fontId);
        if (task == null) {
            task = createTask(info);
            task.state = DownloadState.STATE_UNDOWNLOAD.getValue();
            notifyObservers(task);
        }
        task.state = DownloadState.STATE_WAITINGDOWNLOAD.getValue();
        notifyObservers(task);
        tasks.put(task.fontId, task);
        DownloadTask downloadTask = new DownloadTask(task);
        // Each path through run calls notifyObservers, which needs this lock, before it removes
        // the entry, so that removal cannot come before the put below.
        ExecutorManager.get("DownloadFont").execute(downloadTask);
        downloadTasks.put(task.fontId, downloadTask);
    }

    /**
     * Builds a fresh record with no progress, and its state keeps FontTask's initial
     * STATE_UNDOWNLOAD. An ordinary font named Kai maps to fontsDir/Kai.ttf.
     */
    public final FontTask createTask(FontInfo info) {
        String fontDir = CloudSettings.fontsDir;
        String absolutePath = new File(fontDir, info.fontName + ".ttf").getAbsolutePath();
        FontTask task = new FontTask();
        // System and recommended fonts keep their own path
        if (!"\u7cfb\u7edf\u5b57\u4f53".equals(info.fontName) && !"\u63a8\u8350\u5b57\u4f53".equals(info.fontName)) {
            task.filePath = absolutePath;
        } else {
            task.filePath = info.filePath;
        }
        task.url = info.remoteUrl;
        task.fontId = info.fontId;
        task.size = info.fileSize;
        task.downloaded = 0L;
        task.fontName = info.fontName;
        return task;
    }

    /**
     * Works out a font's display state without registering anything. The checks run in order, and
     * only the tracked-record branch returns the shared object from tasks, while every other
     * branch returns a new object that is not stored.
     */
    public FontTask getTask(FontInfo info) {
        // The font currently chosen from the server source reports STATE_SELECTED even while a
        // download of it is in progress.
        if ("SOURCE_FONT_SERVER".equals(ReaderSettings.getInstance().getFontSource())
                && info.fontName.equals(ReaderSettings.getInstance().getChineseFont())) {
            FontTask task = createTask(info);
            task.state = DownloadState.STATE_SELECTED.getValue();
            return task;
        }
        if (!"\u7cfb\u7edf\u5b57\u4f53".equals(info.fontName) && !"\u63a8\u8350\u5b57\u4f53".equals(info.fontName)) {
            FontTask task = createTask(info);
            File file = new File(task.filePath);
            // Treat the font as downloaded when the file size matches within 1 KB
            if (file.exists() && Math.abs(file.length() / 1024L - info.fileSize / 1024L) <= 1L) {
                task.state = DownloadState.STATE_DOWNLOADED.getValue();
                return task;
            }
            // When the file is missing or the wrong size, the tracked record is returned, with its
            // live state and progress.
            FontTask existing = tasks.get(info.fontId);
            if (existing != null) {
                return existing;
            }
            FontTask newTask = createTask(info);
            newTask.state = DownloadState.STATE_UNDOWNLOAD.getValue();
            return newTask;
        }
        FontTask task = createTask(info);
        // A fresh task starts as STATE_UNDOWNLOAD, so for the two special names this always gives
        // STATE_DOWNLOADED.
        task.state = task.state != DownloadState.STATE_SELECTED.getValue()
                ? DownloadState.STATE_DOWNLOADED.getValue()
                : DownloadState.STATE_SELECTED.getValue();
        return task;
    }

    /**
     * True only while the tracked record is waiting or downloading and a runnable is registered,
     * so a paused, failed or finished font returns false.
     */
    public synchronized boolean isDownloading(FontInfo info) {
        FontTask task = tasks.get(info.fontId);
        return task != null && (task.state == DownloadState.STATE_DOWNLOADING.getValue()
                || task.state == DownloadState.STATE_WAITINGDOWNLOAD.getValue())
                && downloadTasks.get(task.fontId) != null;
    }

    /**
     * Callbacks run on the caller's thread. For progress that is the download thread, once for
     * each chunk of up to 1 KB.
     */
    public synchronized void notifyObservers(FontTask task) {
        for (DownloadObserver observer : observers) {
            observer.onStateChanged(task);
        }
    }

    /**
     * A waiting task is removed from the executor queue. A running task only has its state
     * changed, and the loop in run stops after its next read, keeping the .tmp file and byte count
     * for a later resume.
     */
    public synchronized void pauseDownload(FontInfo info) {
        FontTask task = tasks.get(info.fontId);
        if (task != null && (task.state == DownloadState.STATE_DOWNLOADING.getValue()
                || task.state == DownloadState.STATE_WAITINGDOWNLOAD.getValue())) {
            DownloadTask downloadTask = downloadTasks.get(task.fontId);
            if (downloadTask != null) {
                ExecutorManager.get("DownloadFont").remove(downloadTask);
            }
            task.state = DownloadState.STATE_PAUSEDOWNLOAD.getValue();
            notifyObservers(task);
        }
    }

    /**
     * Receives the live FontTask, not a copy, so its fields may change on other threads after the
     * call returns.
     */
    public interface DownloadObserver {
        void onStateChanged(FontTask task);
    }

    /**
     * One attempt to download one font on an executor thread. It reads and writes the shared
     * FontTask, whose state other calls change in order to stop it.
     */
    public class DownloadTask implements Runnable {
        public FontTask task;

        public DownloadTask(FontTask task) {
            this.task = task;
        }

        public final void deleteTempFile(FontTask task) {
            // Only the .tmp file next to task.filePath is touched, never the finished font file.
            File file = new File(task.filePath + ".tmp");
            // Rename before deleting so a new temp file can be created right away
            File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(renamed);
            renamed.delete();
        }

        /**
         * Returns the download_url field of the server's JSON reply to a form POST. A non-200
         * status, an empty body or any exception gives an empty string.
         */
        public final String fetchDownloadUrl() {
            ByteArrayOutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                connection = UrlConnections.openConnection(AppConfig.fontUrl);
                connection.setRequestMethod("POST");
                // URLEncoder.encode without a charset uses the platform default encoding.
                String body = "id=4&font_id=" + URLEncoder.encode(task.fontId);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // body.length() matches the byte count because the fixed prefix and the
                // URL-encoded id are ASCII.
                connection.setRequestProperty("Content-Length", "" + body.length());
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes());
                if (connection.getResponseCode() != 200) {
                    return "";
                }
                input = connection.getInputStream();
                output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                String response = new String(output.toByteArray());
                if (TextUtils.isEmpty(response)) {
                    return "";
                }
                // optString returns an empty string when download_url is absent.
                return new JSONObject(response).optString("download_url");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(input);
                UrlConnections.disconnect(connection);
            }
        }

        @Override
        public void run() {
            // Storage must be mounted; otherwise a toast is shown and the task fails.
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                ToastUtil.show("\u5b58\u50a8\u7a7a\u95f4\u4e0d\u53ef\u7528\uff0c\u5efa\u8bae\u91cd\u542f\u624b\u673a\u540e\u518d\u8bd5");
                task.state = DownloadState.STATE_DOWNLOADFAILED.getValue();
                notifyObservers(task);
                downloadTasks.remove(task.fontId);
                return;
            }
            task.state = DownloadState.STATE_DOWNLOADING.getValue();
            notifyObservers(task);
            // The address is fetched again on every attempt, including resumes. An empty result
            // still goes to HttpDownloader, and the response check below decides whether it
            // failed.
            String downloadUrl = fetchDownloadUrl();
            new File(CloudSettings.fontsDir).mkdirs();
            File tempFile = new File(task.filePath + ".tmp");
            HttpDownloader.Response response;
            if (tempFile.exists()) {
                long length = tempFile.length();
                long downloaded = task.downloaded;
                // Resume only when the temp file matches the recorded progress
                if (length == downloaded && downloaded != 0L) {
                    response = HttpDownloader.get(downloadUrl + "&range=" + tempFile.length());
                } else {
                    task.downloaded = 0L;
                    deleteTempFile(task);
                    response = HttpDownloader.get(downloadUrl);
                }
            } else {
                task.downloaded = 0L;
                response = HttpDownloader.get(downloadUrl);
            }
            if (response != null && (response.getCode() == 200 || response.getCode() == 206)
                    && response.getInputStream() != null) {
                InputStream input = response.getInputStream();
                FileOutputStream output = null;
                try {
                    // Append mode keeps resumed bytes. On a restart the temp file was deleted
                    // above or never existed, so writing starts from zero.
                    output = new FileOutputStream(tempFile, true);
                    byte[] buffer = new byte[1024];
                    Logger2.d("wryh", "length: " + response.getContentLength());
                    // startOffset records the bytes on disk before this reply, so the completion
                    // test can add the reply's content length.
                    long startOffset = task.downloaded;
                    task.contentLength = response.getContentLength();
                    while (true) {
                        int read = input.read(buffer);
                        // State is checked after each read but before the write, so a chunk read
                        // after a pause is dropped and downloaded still equals the temp file
                        // length, which the resume check depends on.
                        if (read == -1 || task.state != DownloadState.STATE_DOWNLOADING.getValue()) {
                            break;
                        }
                        output.write(buffer, 0, read);
                        output.flush();
                        task.downloaded += (long) read;
                        notifyObservers(task);
                    }
                    Logger2.d("wryh", "state: " + task.state);
                    // Complete only when the temp file length equals the bytes already on disk
                    // before this reply plus the reported content length.
                    if (tempFile.length() == startOffset + task.contentLength) {
                        File fontFile = new File(task.filePath);
                        tempFile.renameTo(fontFile);
                        Logger2.d("wryh", "\u4e0b\u8f7d\u6210\u529f\uff0c\u6587\u4ef6\u957f\u5ea6: " + fontFile.length());
                        task.state = DownloadState.STATE_DOWNLOADED.getValue();
                        notifyObservers(task);
                    } else if (task.state == DownloadState.STATE_PAUSEDOWNLOAD.getValue()) {
                        Logger2.d("wryh", "\u4e2d\u9014\u6682\u505c");
                        notifyObservers(task);
                    } else {
                        deleteTempFile(task);
                        task.downloaded = 0L;
                        task.state = DownloadState.STATE_DOWNLOADFAILED.getValue();
                        notifyObservers(task);
                        Logger2.d("wryh", "\u4e0b\u8f7d\u5931\u8d25");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    deleteTempFile(task);
                    task.downloaded = 0L;
                    task.state = DownloadState.STATE_DOWNLOADFAILED.getValue();
                    notifyObservers(task);
                } finally {
                    IoUtils.closeQuietly(input);
                    IoUtils.closeQuietly(output);
                }
            } else {
                // With no usable response, the same reset as a failed transfer is done.
                deleteTempFile(task);
                task.downloaded = 0L;
                task.state = DownloadState.STATE_DOWNLOADFAILED.getValue();
                notifyObservers(task);
            }
            // Reached on every path except the storage check, which removes its own entry and
            // returns early.
            downloadTasks.remove(task.fontId);
        }
    }

    /**
     * FontTask.state stores these integer values and not the enum, so comparisons go through
     * getValue and the numbers must stay distinct.
     */
    public enum DownloadState{
        STATE_UNDOWNLOAD(0),
        STATE_DOWNLOADING(1),
        STATE_PAUSEDOWNLOAD(2),
        STATE_WAITINGDOWNLOAD(3),
        STATE_DOWNLOADFAILED(4),
        STATE_DOWNLOADED(5),
        STATE_SELECTED(6);

        private int value;
        DownloadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
