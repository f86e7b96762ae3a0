/*
 * Runs one cloud-book download on a background AsyncDownloadTask. doDownload picks a free file
 * name, announces the task as preparing, gets the book's address through UrlCallback, and hands it
 * to FileDownloader. The shared state field carries the outcome: UrlCallback, the download steps,
 * cancel and pause all write it, and finishDownload reads it to choose between a finish event and
 * a fail event. Progress flows from publishProgress through reportProgress to the manager's main
 * listener and then to every registered listener. Both the normal end and the cancelled path
 * remove the task from the manager and signal that the task list changed.
 */
package com.pelvetor.download.cloud;

import com.pelvetor.broadcast.BroadcastManager;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.cloud.account.callback.CloudCallback2;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download.FileDownloader;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.download2.DownloadManager;
import com.pelvetor.download2.DownloadSource;
import com.pelvetor.download2.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Downloads a purchased cloud book into CloudSettings.userDownloadDir. It first asks the server for
 * an encrypted URL for taskId, then fetches that URL through FileDownloader. It removes the
 * purchase record once the file is saved.
 */
public class CloudDownloadTask extends DownloadTask {

    /**
     * Taken from the first download source and used as the suffix of the saved file's name.
     */
    private String extension;
    /**
     * Outcome so far. It starts as Success and is overwritten by UrlCallback, by a failed
     * download, or by cancel and pause, and finishDownload reports it.
     */
    private DownloadListener.FailReason2 state = DownloadListener.FailReason2.Success;
    /**
     * Assigned only inside doDownload after a successful address lookup, so cancel and pause can
     * find it null.
     */
    private FileDownloader downloader;
    /**
     * Plain download address, set by UrlCallback.onSuccess from the decrypted server value.
     */
    private String url;

    public static final Executor SERIAL_EXECUTOR = new AsyncDownloadTask.SerialExecutor();

    /**
     * Static, so every CloudDownloadTask submits through the same executor, which starts as
     * SERIAL_EXECUTOR.
     */
    private volatile static Executor executor = SERIAL_EXECUTOR;

    public CloudDownloadTask(String mFileName, ArrayList<DownloadSource> mSource,
                             String taskId) {
        super(taskId, mSource, mFileName);
        // mSource must hold at least one source; ArrayList.get(0) throws on an empty list.
        extension = mSource.get(0).getExtension();
    }

    /**
     * Each instance owns one AsyncDownloadTask, so start can run a given CloudDownloadTask's work
     * only through this object.
     */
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
            manager.removeTask(CloudDownloadTask.this);
            manager.onTasksChanged();
        }

        protected Boolean doDownload(Object... params) {
            boolean success = false;
            if (isCancelled()) {
                return success;
            }
            File localFile = new File(CloudSettings.userDownloadDir);
            if (!localFile.exists()) {
                localFile.mkdirs();
            }
            File fileOutPutPath = new File(CloudSettings.userDownloadDir + File.separator + fileName + "." + extension);

            // append (1), (2), ... until the name is free
            for (int i = 1; fileOutPutPath.exists(); ++i) {
                // If "book.pdf" and "book(1).pdf" both exist, the loop stops at i = 2 and yields
                // "book(2).pdf".
                fileOutPutPath = new File(CloudSettings.userDownloadDir + File.separator + fileName + "(" + i + ")." + extension);
            }
            // Rejects a name whose canonical path escapes the download directory, for example when
            // fileName contains "..", and reports it as a connection error.
            if (!isInsideDir(CloudSettings.userDownloadDir, fileOutPutPath)) {
                state = DownloadListener.FailReason2.ConnectError;
                return false;
            }
            // Set before the lookup so that FileDownloader and the finish event both see the final
            // path.
            filePath = fileOutPutPath.getAbsolutePath();


            manager.getMainListener().onPrepareToDownload(taskId);
            manager.notifyListeners(new DownloadManager.ListenerAction() {
                @Override
                public void notifyListener(DownloadListener l) {
                    l.onPrepareToDownload(taskId);
                }
            });


            CloudBookManager bookManager = new CloudBookManager(DocinApplication.getInstance());
            CloudAccount account = new CloudAccount(DocinApplication.getInstance());
            if (account.refreshSession()) {
                // state and url are read right after this call, so the download goes ahead only
                // with whatever UrlCallback has set by the time the call returns.
                bookManager.getPurchasedDownloadUrl(CloudAccount.lastAccountId, CloudAccount.lastAccountToken, taskId, new UrlCallback());
            } else {
                bookManager.getPurchasedDownloadUrl(CloudAccount.lastAccountId, CloudAccount.lastAccountToken, taskId, new UrlCallback());
            }

            if (state == DownloadListener.FailReason2.Success && !isCancelled()) {
                try {
                    // Runs only when the lookup left state at Success and the task was not
                    // cancelled in the meantime.
                    downloader = new FileDownloader(task, url, getFilePath());
                    downloader.setProgressListener(new FileDownloader.ProgressListener() {
                        @Override
                        public void onProgress(final int progress) {
                            // Each progress value from the downloader is forwarded to listeners as
                            // an onDownloadPause event carrying that value.
                            manager.getMainListener().onDownloadPause(taskId, progress);
                            manager.notifyListeners(new DownloadManager.ListenerAction() {
                                @Override
                                public void notifyListener(DownloadListener l) {
                                    l.onDownloadPause(taskId, progress);
                                }
                            });
                        }
                    });
                    success = downloader.download();
                    if (!success) {
                        // A false result from download() is reported as a connection error, the
                        // same as a thrown exception.
                        state = DownloadListener.FailReason2.ConnectError;
                        return success;
                    }
                } catch (Exception e) {
                    state = DownloadListener.FailReason2.ConnectError;
                    e.printStackTrace();
                    return false;
                }
                if (success) {
                    // Reached only after a true result, so the purchase record is removed only
                    // once the file was saved.
                    bookManager.deleteBookRecord(CloudAccount.lastAccountId, taskId, false);
                }
                success = true;
                return success;
            }
            return success;
        }

        protected void reportProgress(Integer... values) {
            // Negative values are raised to 0 before being stored in progress and sent to
            // listeners.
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
            manager.removeTask(CloudDownloadTask.this);
            manager.onTasksChanged();

        }

    };

    @Override
    protected void start() {
        // The 0 is passed through as the params of doInBackground, where doDownload does not read
        // it.
        task.executeOnExecutor(executor, 0);
    }

    @Override
    public void cancel() {
        // The guard covers a cancel before the address lookup has produced a downloader.
        if (downloader != null) {
            downloader.setReportProgress(false);
        }
        task.cancel(true);
        // state is written after task.cancel, so a failure recorded by the background thread may
        // be replaced by UserCancel.
        state = DownloadListener.FailReason2.UserCancel;
    }

    @Override
    public void pause() {
        if (downloader != null) {
            downloader.setReportProgress(true);
        }
        task.cancel(true);
        // Pause ends the background task the same way cancel does; only the recorded reason and
        // the downloader's report flag differ.
        state = DownloadListener.FailReason2.UserPause;
    }

    String filePath;

    public String getFilePath() {
        return filePath;
    }

    private static boolean isInsideDir(String dir, File file) {
        try {
            // With dir "/data/dl" the base becomes "/data/dl/"; a file whose canonical path is
            // "/data/x.pdf" then fails the prefix test. The trailing separator stops "/data/dl2/x"
            // from matching "/data/dl".
            String base = new File(dir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    /**
     * Maps each server reply to a state value: only a non-empty "url" gives Success. Download
     * limits and VIP limits get their own reasons, and every other failure becomes ConnectError.
     */
    class UrlCallback extends CloudCallback2{
        @Override
        public void onError() {
            state = DownloadListener.FailReason2.ConnectError;
            // Besides recording the failure, onError also sends the app-wide error broadcast.
            BroadcastManager.getInstance().sendErrorBroadcast();
        }

        @Override
        public void onSuccess(JSONObject jsonData) {
            // A missing "url" key and an empty value are handled alike, because optString returns
            // "" for both here.
            String encryptUrl = jsonData.optString("url", "");
            if (!"".equals(encryptUrl)) {
                url = CloudSettings.appKeyCipher.decrypt(encryptUrl);
                state = DownloadListener.FailReason2.Success;
            } else {
                state = DownloadListener.FailReason2.ConnectError;
            }
        }

        @Override
        public void onFail() {
            state = DownloadListener.FailReason2.ConnectError;
        }

        @Override
        public void onTimeout() {
            state = DownloadListener.FailReason2.ConnectError;
        }

        @Override
        public void onNoAccess() {
            state = DownloadListener.FailReason2.ConnectError;
        }


        @Override
        public void onServerBusy() {
            state = DownloadListener.FailReason2.ConnectError;
        }

        @Override
        public void onMaxDownload() {
            state = DownloadListener.FailReason2.DownloadMax;
        }

        @Override
        public void onVipLimit() {
            state = DownloadListener.FailReason2.VIPUsedLimited;
        }
    }

}
