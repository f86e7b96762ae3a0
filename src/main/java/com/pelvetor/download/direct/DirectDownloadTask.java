/*
 * Runs one download of a recommended book on a background AsyncDownloadTask, copying the bytes
 * itself over HttpURLConnection. The constructor trims the file name to one of two titles, and
 * doDownload maps that title to a fixed path on AppUtils.serverAddress() and to an expected byte
 * count held in fileSize. The stream is copied into a ".tmp" file, with an event whenever the
 * whole percentage changes. After the loop the file must reach fileSize and at least 1024 bytes
 * before it is renamed. The state field links the steps with cancel, pause and finishDownload,
 * which turns the result into a finish or fail event and removes the task.
 */
package com.pelvetor.download.direct;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.download2.DownloadManager;
import com.pelvetor.download2.DownloadSource;
import com.pelvetor.download2.DownloadTask;

import app.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one of two recommended books from a fixed address into CloudSettings.booksDir. Data
 * goes to a ".tmp" file that is renamed only after a size check. Listeners hear of prepare,
 * progress, finish or failure.
 */
public class DirectDownloadTask extends DownloadTask {

    /**
     * Taken from the first download source and used as the suffix of the saved file's name.
     */
    private String extension;
    /**
     * Outcome so far. It is overwritten on any failure and by cancel or pause, and finishDownload
     * reports it.
     */
    private DownloadListener.FailReason2 state = DownloadListener.FailReason2.Success;
    private String url;

    public DirectDownloadTask(String mFileName, ArrayList<DownloadSource> mSource,
                              String taskId) {
        super(taskId, mSource, mFileName);
        // mSource must hold at least one source; ArrayList.get(0) throws on an empty list.
        extension = mSource.get(0).getExtension();
        // A name that merely contains one of the two titles is cut down to exactly that title, so
        // the equals checks in doDownload match it.
        if(fileName.contains("每天学点为人处事技巧")){
            fileName = "每天学点为人处事技巧";
        } else if(fileName.contains("封神演义")){
            fileName = "封神演义";
        }
    }

    AsyncDownloadTask<Object, Integer, Boolean> task = new AsyncDownloadTask() {
        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishDownload((Boolean) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doDownload(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // On cancellation the task still leaves the manager's list, just as finishDownload
            // does on a normal end.
            manager.removeTask(DirectDownloadTask.this);
            manager.onTasksChanged();
        }

        protected Boolean doDownload(Object... params) {
            boolean success = false;
            if (isCancelled()) {
                return success;
            }
            File localFile = new File(CloudSettings.booksDir);
            if (!localFile.exists()) {
                localFile.mkdirs();
            }
            File fileOutPutPath = new File(CloudSettings.booksDir + File.separator + fileName + "." + extension);

            // append (1), (2), ... until the name is free
            for (int i = 1; fileOutPutPath.exists(); ++i) {
                // If "title.epub" and "title(1).epub" both exist, the loop stops at i = 2 and
                // yields "title(2).epub".
                fileOutPutPath = new File(CloudSettings.booksDir + File.separator + fileName + "(" + i + ")." + extension);
            }
            // Rejects a name whose canonical path escapes the books directory and reports it as a
            // connection error.
            if (!isInsideDir(CloudSettings.booksDir, fileOutPutPath)) {
                state = DownloadListener.FailReason2.ConnectError;
                return false;
            }
            // Set before any data is read; both the ".tmp" name and the final rename are derived
            // from it.
            filePath = fileOutPutPath.getAbsolutePath();


            Logger.log("book", "mFileName: " + fileName);
            Logger.log("book", "fileOutPutPath: " + filePath);
            manager.getMainListener().onPrepareToDownload(taskId);
            manager.notifyListeners(new DownloadManager.ListenerAction() {
                @Override
                public void notifyListener(DownloadListener l) {
                    l.onPrepareToDownload(taskId);
                }
            });

            // fixed download addresses and sizes for the two recommended titles
            if(fileName.equals("每天学点为人处事技巧")){
                url = "http://" + AppUtils.serverAddress() + "/mobile_apps/everyday.epub";
                fileSize = 413925;
            } else if (fileName.equals("封神演义")){
                url = "http://" + AppUtils.serverAddress() + "/mobile_apps/fsyy.epub";
                fileSize = 1049583;
            }

            if (state == DownloadListener.FailReason2.Success && !isCancelled()) {
                // The resolved bean supplies both the address actually opened and the host name
                // sent in the Host header.
                AppUtils.UrlBean urlBean = AppUtils.resolveUrl(url);
                URL mURL = null;
                try {
                    mURL = new URL(urlBean.url);
                } catch (MalformedURLException e) {
                    state = DownloadListener.FailReason2.ConnectError;
                    e.printStackTrace();
                    return false;
                }
                HttpURLConnection con = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    con = (HttpURLConnection) mURL.openConnection();
                    con.addRequestProperty("Host", urlBean.hostName);
                    // Asks the server not to compress the body, so the bytes read match the file
                    // on disk and the size check below compares like with like.
                    con.setRequestProperty("Accept-Encoding", "identity");
                    is = con.getInputStream();

                    int fileLength = con.getContentLength();

                    // Progress percentages are computed against the fixed size set for the title,
                    // not against the server's Content-Length.
                    fileLength = fileSize;
                    Logger.log("recommend","fileLength: "+ fileSize);
                    // Buffer size is a tenth of the file, clamped to the range 64 to 640. For
                    // 413925 bytes the tenth is 41392, so the buffer is 640.
                    byte[] buf = new byte[Math.min(640, Math.max(64, fileLength / 10))];
                    File tmpFile = new File(getFilePath() + ".tmp");
                    fos = new FileOutputStream(tmpFile);
                    int lastProgress = 0;
                    int sofar = 0;
                    int currentLength = 0;
                    for (; ; ) {
                            /* Reading the data */
                        int len = is.read(buf);
                        // read returns -1 at end of stream, which ends the loop.
                        if (len <= 0) {
                            break;
                        }

                        sofar += len;

                        fos.write(buf, 0, len);
                            /* Reporting the progress. */
                        currentLength = (int) ((float) sofar / (float) fileLength * 100);
                        if (currentLength != lastProgress) {
                            publishProgress(new Integer[]{currentLength});
                        }
                        // Cancellation is checked after every chunk; the partial ".tmp" file is
                        // deleted and false is returned without touching state.
                        if (isCancelled()) {
                            tmpFile.delete();
                            fos.close();
                            is.close();
                            return false;
                        }
                        // Remembering the last value means an event is sent only when the whole
                        // percentage changes.
                        lastProgress = currentLength;
                    }


                    fos.close();
                    is.close();
                    con.disconnect();

                } catch (IOException e) {
                    // Any read, write or connect error closes both streams, drops the connection
                    // and is reported as ConnectError.
                    state = DownloadListener.FailReason2.ConnectError;
                    e.printStackTrace();
                    IoUtils.closeQuietly(fos);
                    IoUtils.closeQuietly(is);
                    if (con != null) {
                        con.disconnect();
                    }
                    return false;
                }

                File tmpFile = new File(getFilePath() + ".tmp");
                File outputFile = new File(getFilePath());
                // For the first title a file of 413000 bytes is below 413925 and is discarded; the
                // 1024-byte floor also rejects tiny bodies.
                if (tmpFile.length() < fileSize || tmpFile.length() < 1024) {
                    // 文件不满额，已坏
                    tmpFile.delete();
                    outputFile.delete();
                    success = false;
                    state = DownloadListener.FailReason2.ConnectError;
                    return success;
                }
                // The final name appears only after the size check has passed.
                tmpFile.renameTo(outputFile);
                success = true;
                return success;
            }
            return success;
        }

        protected void reportProgress(Integer... values) {
            progress = Math.max(values[0], 0);
            manager.getMainListener().onDownload(taskId, progress);
            manager.notifyListeners(new DownloadManager.ListenerAction() {
                @Override
                public void notifyListener(DownloadListener l) {
                    l.onDownload(taskId, progress);
                }
            });
        }

        protected void finishDownload(Boolean success) {
            if (success && !isCancelled()) {
                manager.getMainListener().onDownloadFinish(taskId, getFilePath());
                manager.notifyListeners(new DownloadManager.ListenerAction() {
                    @Override
                    public void notifyListener(DownloadListener l) {
                        l.onDownloadFinish(taskId, getFilePath());
                    }
                });
            } else {
                // A false result with state still Success sends no event at all, for example when
                // the task was already cancelled on entry to doDownload.
                if (state != DownloadListener.FailReason2.Success) {
                    manager.getMainListener().onDownloadFail(taskId, state);
                    manager.notifyListeners(new DownloadManager.ListenerAction() {
                        @Override
                        public void notifyListener(DownloadListener l) {
                            l.onDownloadFail(taskId, state);
                        }
                    });
                }
            }
            manager.removeTask(DirectDownloadTask.this);
            manager.onTasksChanged();

        }
    };

    @Override
    protected void start() {
        // Unlike CloudDownloadTask, this uses the executor chosen by execute rather than a shared
        // static one.
        task.execute(0);
    }

    @Override
    public void cancel() {
        task.cancel(true);
        // state is written after task.cancel, so a failure recorded by the background thread may
        // be replaced by UserCancel.
        state = DownloadListener.FailReason2.UserCancel;
    }

    @Override
    public void pause() {
        task.cancel(true);
        state = DownloadListener.FailReason2.UserPause;
        // Pause tells only the main listener at once, with UserPause as the reason; other
        // registered listeners are not notified here.
        manager.getMainListener().onDownloadFail(taskId, state);
    }

    String filePath;

    public String getFilePath() {
        return filePath;
    }

    private static boolean isInsideDir(String dir, File file) {
        try {
            // With dir "/sdcard/books" the base becomes "/sdcard/books/"; the trailing separator
            // stops a sibling such as "/sdcard/books2" from passing the prefix test.
            String base = new File(dir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expected byte count for the chosen title, set in doDownload; it scales progress and is the
     * minimum length accepted after download.
     */
    int fileSize;

}
