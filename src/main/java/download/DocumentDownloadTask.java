/*
 * start runs the worker BackgroundTask, whose background step announces preparation, then runs a
 * DownloadTask2 that is given the worker itself, and returns its result. Progress and the final
 * result come back through the worker's callbacks. The status field is shared: progress writes it,
 * and listener actions read it when they are invoked. Both a finished run and a cancelled one
 * remove the task from the manager and signal a queue change, but only a finished run reports
 * success or failure to listeners.
 */
package download;

import java.util.ArrayList;

import download2.DownloadListener;
import download2.DownloadTaskManager;
import download2.NameValuePair;
import task.BackgroundTask;

/**
 * Downloads a shelf book from its address (the first pair's name) into its place on the shelf;
 * DownloadTask2 does the transfer and takes up a part left by an earlier try. Progress, the end and
 * a failure go to the task manager's default listener first, then to the registered listeners.
 */
public class DocumentDownloadTask extends download2.DownloadTask2 {
    public final String url;
    public final String path;
    /**
     * Null until the background step runs.
     */
    public DownloadTask2 downloadWorker;

    public final BackgroundTask<Object, Integer, Boolean> worker = new BackgroundTask<Object, Integer, Boolean>() {
        @Override
        public Boolean doInBackground(Object... params) {
            // A task cancelled before it began sends no preparation event.
            if (isCancelled()) {
                return false;
            }
            taskManager.getDefaultListener().onPrepareToDownload(taskId);
            taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
                @Override
                public void invoke(DownloadListener listener) {
                    listener.onPrepareToDownload(taskId);
                }
            });
            downloadWorker = new DownloadTask2(this, url, path);
            return downloadWorker.download();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Negative progress is clamped to 0, so -1 becomes 0.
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
            if (result) {
                taskManager.getDefaultListener().onDownloadFinish(taskId, path);
                taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
                    @Override
                    public void invoke(DownloadListener listener) {
                        listener.onDownloadFinish(taskId, path);
                    }
                });
            } else {
                // Every false result is reported as ConnectError, whatever made the transfer fail.
                taskManager.getDefaultListener().onDownloadFail(taskId, DownloadListener.DownloadFailReason.ConnectError);
                taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
                    @Override
                    public void invoke(DownloadListener listener) {
                        listener.onDownloadFail(taskId, DownloadListener.DownloadFailReason.ConnectError);
                    }
                });
            }
            // Removal runs after the notifications of either outcome.
            taskManager.removeTask(DocumentDownloadTask.this);
            taskManager.onQueueChanged();
        }

        @Override
        public void onCancelled() {
            taskManager.removeTask(DocumentDownloadTask.this);
            taskManager.onQueueChanged();
        }
    };

    public DocumentDownloadTask(String taskId, ArrayList<NameValuePair> pairs, String path) {
        super(taskId, pairs, path);
        // pairs must hold at least one entry; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        this.url = pairs.get(0).getName();
        this.path = path;
    }

    @Override
    public void start() {
        // The argument 0 is not read by doInBackground.
        worker.execute(0);
    }

    /** Stops the transfer; what is on disk stays for the next try. */
    @Override
    public void cancel() {
        worker.cancel(true);
        // UserPause goes to the default listener only; registered listeners get no event from
        // cancel.
        taskManager.getDefaultListener().onDownloadFail(taskId, DownloadListener.DownloadFailReason.UserPause);
    }

    @Override
    public void pause() {
        // Unlike cancel, pause reports no failure to any listener.
        worker.cancel(true);
    }
}
