/*
 * Runs one document download as a background job and reports each stage to the task manager's
 * listeners. start() hands the inner worker to one of two static executors, chosen by downloaded
 * size. On the worker thread the job picks a free file name in the user download directory and
 * announces preparation. It then asks the book service for the download address through
 * DownloadUrlCallback, fetches the file with a download.DownloadTask2 and records the result with
 * the book service. The callback writes the failure reason into status2 and the address into
 * downloadUrl, and doInBackground reads both as soon as the request returns. onPostExecute reports
 * finish or failure, and both onPostExecute and onCancelled remove the task from the manager's
 * queue and signal the change.
 */
package app.download4;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.account.SyncCallback.ActionCallback;
import app.account.BookShelfService;
import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.dialog.LoginDialogManager;
import task.BackgroundTask;
import download2.DownloadListener;
import download2.DownloadTaskManager;
import download2.NameValuePair;
import util.AppContext;
import util.Logger;

public class DownloadTask2 extends download2.DownloadTask2 {
    /**
     * Both executors are BackgroundTask.SerialExecutor instances. start() does not use them
     * directly but goes through the two volatile fields below, so reassigning those fields changes
     * where later start() calls send their work.
     */
    public static final Executor parallelExecutor = new BackgroundTask.SerialExecutor();
    public static final Executor serialExecutor = new BackgroundTask.SerialExecutor();
    public static volatile Executor activeExecutor = parallelExecutor;
    public static volatile Executor defaultExecutor = serialExecutor;
    public static List<String> pendingNames = new ArrayList<String>();
    /**
     * Failure reason for this run. It starts as Success and is overwritten by DownloadUrlCallback,
     * by the transfer error paths and by cancel() and pause(). doInBackground starts the file
     * transfer only while it is still Success, and onPostExecute reports a failure only when it is
     * not.
     */
    public DownloadListener.DownloadFailReason status2 = DownloadListener.DownloadFailReason.Success;
    /**
     * Background job that carries the whole download. It is created together with the task, so
     * each DownloadTask2 owns exactly one worker, which start() launches.
     */
    public BackgroundTask<Object, Integer, Boolean> worker = new BackgroundTask<Object, Integer, Boolean>() {
        // Filled in by onPreExecute before doInBackground uses it on the worker thread.
        public UserAccountManager accountManager;
        public BookShelfService bookService;
        // Outcome of the file transfer, returned from doInBackground once the transfer has run.
        public boolean result;

        @Override
        public void onCancelled() {
            super.onCancelled();
            // A cancelled run still leaves the manager's queue and signals the change, as
            // onPostExecute does on completion.
            getCancelCallbacks(DownloadTask2.this).removeTask(DownloadTask2.this);
            getStopCallbacks(DownloadTask2.this).onQueueChanged();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Both helpers are built from the application instance; the null checks keep any
            // instances that already exist.
            if (bookService == null) {
                bookService = new BookShelfService(DocinApplication.getInstance());
            }
            if (accountManager == null) {
                accountManager = new UserAccountManager(DocinApplication.getInstance());
            }
        }

        @Override
        public Boolean doInBackground(Object... params) {
            // Returns before any file or network work when the job was cancelled before it started
            // working.
            if (isCancelled()) {
                return false;
            }

            File destinationFolder = new File(CloudSettings.userDownloadDir);
            if (!destinationFolder.exists()) {
                // Creates the download directory and any missing parent directories.
                destinationFolder.mkdirs();
            }
            int counter = 0;
            // Append (1), (2), ... to the name until no such file exists
            File targetFile = new File(CloudSettings.userDownloadDir + File.separator + getBaseName(DownloadTask2.this) + "." + getExtension(DownloadTask2.this));
            // Example: with fileName "report" and extension "pdf", if report.pdf exists the loop
            // tries report(1).pdf, then report(2).pdf, and stops at the first name with no
            // existing file. Only the name is chosen here; constructing a File does not create it.
            while (targetFile.exists()) {
                targetFile = new File(CloudSettings.userDownloadDir + File.separator + getFileName(DownloadTask2.this) + "(" + (++counter) + ")" + "." + getExtension(DownloadTask2.this));
            }
            // filePath is fixed before the transfer starts, so the finish listeners and
            // getFilePath() see the final path.
            filePath = targetFile.getAbsolutePath();
            // Preparation is reported twice: first to the manager's default listener, then to
            // listeners through notifyListeners.
            getPrepareCallbacks(DownloadTask2.this).getDefaultListener().onPrepareToDownload(getPrepareKey(DownloadTask2.this));
            getPrepareNotifyCallbacks(DownloadTask2.this).notifyListeners(new DownloadTaskManager.ListenerAction() {
                @Override
                public void invoke(DownloadListener listener) {
                    listener.onPrepareToDownload(getPrepareNotifyKey(DownloadTask2.this));
                }
            });

            // When syncUserInfo succeeds, the address is requested with the signed-in user's name
            // and nickname. Otherwise a different request is made with the default account
            // credentials. Both pass a new DownloadUrlCallback, which sets status2 and
            // downloadUrl.
            if (accountManager.syncUserInfo()) {
                bookService.syncBookDetail(accountManager.userName, accountManager.userNickname, getRequestKey(DownloadTask2.this),
                        false, new DownloadUrlCallback());
            } else {
                bookService.fetchBookCover(UserAccountManager.defaultUserName, UserAccountManager.defaultPassword,
                        getRequestTag(DownloadTask2.this), new DownloadUrlCallback());
            }
            // status2 is read as soon as the request call returns, so only what the callback has
            // set by then decides whether the transfer starts. A cancel in the meantime also stops
            // the run here.
            if (DownloadTask2.getStatus(DownloadTask2.this) == DownloadListener.DownloadFailReason.Success &&
                    !isCancelled()) {
                try {
                    // The transfer object gets this worker, the stored address and the chosen
                    // path. It is kept in downloadWorker so that cancel() and pause() can change
                    // its progress setting.
                    setDownloadWorker(DownloadTask2.this, new download.DownloadTask2(worker, getDownloadUrl(DownloadTask2.this), getFilePath()));
                    getDownloadWorker(DownloadTask2.this).setProgressListener(new download.DownloadTask2.ProgressListener() {
                        @Override
                        public void onProgress(final int progress) {
                            // Each progress value from the transfer is forwarded unchanged as an
                            // onDownloadPause event, to the default listener and through
                            // notifyListeners.
                            getPauseCallbacks(DownloadTask2.this).getDefaultListener().onDownloadPause(getPauseKey(DownloadTask2.this), progress);
                            getPauseNotifyCallbacks(DownloadTask2.this).notifyListeners(new DownloadTaskManager.ListenerAction() {
                                @Override
                                public void invoke(DownloadListener listener) {
                                    listener.onDownloadPause(getPauseNotifyKey(DownloadTask2.this), progress);
                                }
                            });
                        }
                    });
                    result = getDownloadWorker(DownloadTask2.this).download();
                    // A false result marks the run as a connection error, so onPostExecute reports
                    // a failure instead of a finish.
                    if (!result) {
                        DownloadTask2.this.status2 = DownloadListener.DownloadFailReason.ConnectError;
                        return result;
                    }
                } catch (Exception e) {
                    DownloadTask2.this.status2 = DownloadListener.DownloadFailReason.ConnectError;
                    e.printStackTrace();
                    return false;
                }
                // The helpers are rebuilt from AppContext here only if they are missing.
                if (bookService == null) {
                    bookService = new BookShelfService(AppContext.getContext());
                }
                if (accountManager == null) {
                    accountManager = new UserAccountManager(AppContext.getContext());
                }
                // After a successful transfer the book service is told about it: with the
                // signed-in user when syncUserInfo succeeds, otherwise with the default user name.
                // The value returned is the transfer's result, not this call's.
                if (accountManager.syncUserInfo()) {
                    bookService.downloadBook(accountManager.userName, accountManager.userNickname, getRetryKey(DownloadTask2.this));
                } else {
                    bookService.pauseOrResumeTask(UserAccountManager.defaultUserName, getRetryName(DownloadTask2.this), true);
                }
                return result;
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Success is reported only for a true result on a run that was not cancelled. A false
            // result while status2 is still Success reports neither finish nor failure, but the
            // task is still removed below.
            if (result && !isCancelled()) {
                Logger.e("下载完成");
                getFinishCallbacks(DownloadTask2.this).getDefaultListener().onDownloadFinish(getFinishKey(DownloadTask2.this), getFilePath());
                getFinishNotifyCallbacks(DownloadTask2.this).notifyListeners(new DownloadTaskManager.ListenerAction() {
                    @Override
                    public void invoke(DownloadListener listener) {
                        listener.onDownloadFinish(getFinishNotifyKey(DownloadTask2.this), getFilePath());
                    }
                });
            } else if (DownloadTask2.getStatus(DownloadTask2.this) != DownloadListener.DownloadFailReason.Success) {
                Logger.e("下载失败");
                getFailCallbacks(DownloadTask2.this).getDefaultListener().onDownloadFail(getFailKey(DownloadTask2.this), DownloadTask2.getStatus(DownloadTask2.this));
                getFailNotifyCallbacks(DownloadTask2.this).notifyListeners(new DownloadTaskManager.ListenerAction() {
                    @Override
                    public void invoke(DownloadListener listener) {
                        listener.onDownloadFail(getFailNotifyKey(DownloadTask2.this), DownloadTask2.getStatus(DownloadTask2.this));
                    }
                });
            }
            // Runs after either branch, so the manager drops the task and refreshes its queue
            // whatever the outcome.
            getCompleteCallbacks(DownloadTask2.this).removeTask(DownloadTask2.this);
            getResetCallbacks(DownloadTask2.this).onQueueChanged();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // The first value becomes the progress stored in status, clamped so that negatives
            // read as zero: -1 gives 0 and 42 stays 42. Only values[0] is read.
            status = Math.max(values[0], 0);
            getDownloadCallbacks(DownloadTask2.this).getDefaultListener().onDownload(getDownloadKey(DownloadTask2.this), getDownloadProgress(DownloadTask2.this));
            getNotifyCallbacks(DownloadTask2.this).notifyListeners(new DownloadTaskManager.ListenerAction() {
                @Override
                public void invoke(DownloadListener listener) {
                    listener.onDownload(getCallbackKey(DownloadTask2.this), getCallbackProgress(DownloadTask2.this));
                }
            });
        }
    };
    public String filePath;
    public download.DownloadTask2 downloadWorker;
    public String downloadUrl;
    public String extension;

    public DownloadTask2(String id, ArrayList<NameValuePair> request, String fileName) {
        super(id, request, fileName);
        // The extension is the name of the first request pair, so request must hold at least one
        // pair. It becomes the suffix of the target file name.
        this.extension = request.get(0).getName();
    }

    @Override
    public void start() {
        Logger.e("加入下载队列: " + fileName + ", " + taskId);
        // Up to 10 MB (and not 0) run on the first executor, everything else on the second
        if (getDownloadedSize() <= 10 * 1024 * 1024 && getDownloadedSize() != 0) {
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, inclusive. Example: 5,242,880
            // bytes goes to activeExecutor, while 0 bytes or 20,971,520 bytes go to
            // defaultExecutor.
            worker.executeOnExecutor(DownloadTask2.activeExecutor, 0);
        } else {
            worker.executeOnExecutor(DownloadTask2.defaultExecutor, 0);
        }
    }

    @Override
    public void cancel() {
        Logger.e("暂停下载: " + fileName + ", " + taskId);
        // cancel() passes true to the transfer's setProgressEnabled and records UserPause.
        // downloadWorker is null until doInBackground creates it, hence the check.
        if (downloadWorker != null) {
            downloadWorker.setProgressEnabled(true);
        }
        // status2 is set after cancel(true), so it replaces any reason recorded before this point.
        worker.cancel(true);
        status2 = DownloadListener.DownloadFailReason.UserPause;
    }

    @Override
    public void pause() {
        Logger.e("停止下载: " + fileName + ", " + taskId);
        // pause() differs from cancel() only in passing false to setProgressEnabled and recording
        // UserCancel.
        if (downloadWorker != null) {
            downloadWorker.setProgressEnabled(false);
        }
        worker.cancel(true);
        status2 = DownloadListener.DownloadFailReason.UserCancel;
    }

    /**
     * These static helpers read or write fields of the given task. Each key helper returns taskId,
     * each callback helper returns taskManager, and each setter returns the value it assigns. The
     * inner worker and the callback reach the task's state through them.
     */
    private static String getDownloadKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static int getDownloadProgress(DownloadTask2 task) {
        return task.status;
    }

    private static String getExtension(DownloadTask2 task) {
        return task.extension;
    }

    private static DownloadTaskManager getDownloadCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getCallbackKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static int getCallbackProgress(DownloadTask2 task) {
        return task.status;
    }

    private static DownloadTaskManager getNotifyCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getFailKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getFailCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getFailNotifyKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getFailNotifyCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getFinishKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getFinishCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getFinishNotifyKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getFinishNotifyCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static DownloadTaskManager getCompleteCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static DownloadTaskManager getResetCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getFileName(DownloadTask2 task) {
        return task.fileName;
    }

    private static String getPrepareKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getPrepareCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getPrepareNotifyKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getPrepareNotifyCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getRequestKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getCancelCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static DownloadTaskManager getStopCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getRequestTag(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadListener.DownloadFailReason getStatus(DownloadTask2 task) {
        return task.status2;
    }

    private static DownloadListener.DownloadFailReason setStatus(DownloadTask2 task, DownloadListener.DownloadFailReason status) {
        return task.status2 = status;
    }

    private static download.DownloadTask2 getDownloadWorker(DownloadTask2 task) {
        return task.downloadWorker;
    }

    private static download.DownloadTask2 setDownloadWorker(DownloadTask2 task, download.DownloadTask2 worker) {
        return task.downloadWorker = worker;
    }

    private static String getDownloadUrl(DownloadTask2 task) {
        return task.downloadUrl;
    }

    private static String setDownloadUrl(DownloadTask2 task, String url) {
        return task.downloadUrl = url;
    }

    private static String getPauseKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getPauseCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getPauseNotifyKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static DownloadTaskManager getPauseNotifyCallbacks(DownloadTask2 task) {
        return task.taskManager;
    }

    private static String getRetryKey(DownloadTask2 task) {
        return task.taskId;
    }

    private static String getRetryName(DownloadTask2 task) {
        return task.taskId;
    }

    private static String getBaseName(DownloadTask2 task) {
        return task.fileName;
    }

    /**
     * Returns null until doInBackground has chosen the target file.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Receives the outcome of the address request and turns it into a status2 value. Only
     * onSuccess with a non-empty url sets Success.
     */
    public class DownloadUrlCallback extends ActionCallback {

        @Override
        public void onProgress(int status) {
            // Codes 103 to 106 each map to their own failure reason; every other code becomes
            // ConnectError.
            switch (status) {
                case 103:
                    setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.NotBindPhone);
                    break;
                case 104:
                    setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.ServerHintInfo);
                    break;
                case 105:
                    setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.VerifyImgCode);
                    break;
                case 106:
                    setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.VerifyPhone);
                    break;
                default:
                    setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.ConnectError);
                    break;
            }
        }

        @Override
        public void onLoginRequired() {
            setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.ConnectError);
            // Besides failing the run, this opens the login dialog.
            LoginDialogManager.getInstance().showLoginDialog();
        }

        @Override
        public void onSuccess(JSONObject data) {
            // A missing url key reads as the empty default, so it fails the same way as an empty
            // value.
            String result = data.optString("url", "");
            if (!"".equals(result)) {
                // The received url is decrypted with the shared desKey before it is stored, and
                // status2 is set back to Success.
                setDownloadUrl(DownloadTask2.this, CloudSettings.desKey.decrypt(result));
                setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.Success);
            } else {
                setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.ConnectError);
            }
            // Logs the stored address, which is still null if none has ever been set.
            Logger.e("下载地址: " + getDownloadUrl(DownloadTask2.this));
        }

        @Override
        public void onError() {
            setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.ConnectError);
        }

        @Override
        public void onNetworkFailure() {
            setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.ConnectError);

        }

        @Override
        public void onFileMissing() {
            setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.ConnectError);
        }

        @Override
        public void onCollectDone() {
            // Each of the remaining outcomes sets one fixed failure reason, and none of them sets
            // Success.
            setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.DownloadMax);
        }

        @Override
        public void onMoveDone() {
            setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.FileNotExists);
        }

        @Override
        public void onComplete() {
            setStatus(DownloadTask2.this, DownloadListener.DownloadFailReason.VIPUsedLimited);
        }

    }

}
