/*
 * Downloads a versioned zip file into the app's document directory on a background worker and
 * reports progress and outcome to a listener. The constructor registers the task in the
 * application's plugin-download cache under its pluginId. start queues the worker: doInBackground
 * builds the target path and downloads, then onPostExecute or onCancelled removes the task from
 * that cache. cancel and pause stop the same worker and notify the listener at once. The inherited
 * status field carries the failure reason from the background step to onPostExecute.
 */
package app.download6;

import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.File;
import java.util.concurrent.Executor;

import app.cloud.CloudSettings;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.download.FileDownloader;
import app.plugin.DictResourceChecker;
import task.BackgroundTask;
import download2.DownloadListener.DownloadFailReason;

public class CibaDictDownloadTask extends DownloadTask2 {

    /**
     * All instances of this class share this one executor. defaultExecutor starts out as it, and
     * because it is volatile, a reassignment is seen by later start calls on any thread.
     */
    public static final Executor serialExecutor = new BackgroundTask.SerialExecutor();
    public static volatile Executor defaultExecutor = CibaDictDownloadTask.serialExecutor;

    public AsyncDownloadTask<Object, Integer, Boolean> worker = new AsyncDownloadTask<Object, Integer, Boolean>() {
        public boolean downloaded;

        @Override
        public void onCancelled() {
            super.onCancelled();
            DocinApplication.getInstance().removePluginDownloadTask(
                    pluginId);
        }

        @Override
        public Boolean doInBackground(Object... params) {

            // Returns before touching any state if the task was cancelled before it ran, so
            // onPostExecute reports a failure only if status already held one.
            if (isCancelled()) {
                return false;
            }


            // Appending VERSION gives each version its own file; ".zip" is added when the path is
            // built below.
            fileName = "docinreader_android_ciba_dict_"
                    + DictResourceChecker.VERSION;

            if (!TextUtils.isEmpty(url)) {
                // Resetting to Success clears an earlier UserCancel or UserPause so that the check
                // below can pass. A null or empty url gives ConnectError instead and nothing is
                // downloaded.
                status = DownloadFailReason.Success;
                File dir = new File(CloudSettings.docInDir);
                if (!dir.exists())
                    dir.mkdirs();
                File file = new File(dir, fileName + ".zip");
                filePath = file.getAbsolutePath();
            } else {
                status = DownloadFailReason.ConnectError;
            }

            // Cancellation is checked again after the path setup and before the network work
            // starts.
            if (status == DownloadFailReason.Success && !isCancelled()) {
                return doDownload();
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Finish is reported only if the task was not cancelled meanwhile. A false result
            // whose status is still Success produces no callback at all.
            if (result && !isCancelled()) {
                if (listener != null) {
                    listener.onDownloadFinish(pluginId, getFilePath());
                }
            } else {
                if (status != DownloadFailReason.Success
                        && listener != null) {
                    listener.onDownloadFail(pluginId, status);
                }
            }
            // Runs for success and failure alike, undoing the cache registration made in the
            // constructor.
            DocinApplication.getInstance().removePluginDownloadTask(
                    pluginId);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Negative progress is clamped, e.g. -1 is reported as 0.
            final int progress = Math.max(values[0], 0);
            if (listener != null) {
                listener.onDownload(pluginId, progress);
            }
        }

        public final Boolean doDownload() {
            boolean downloadSucceed;
            try {
                // The downloader gets the worker and the path set in doInBackground, so filePath
                // must be set before this call.
                downloadSucceed = new FileDownloader(worker, url,
                        getFilePath()).download();

                downloaded = downloadSucceed;

                // A false result and an exception both end as ConnectError, which onPostExecute
                // turns into onDownloadFail.
                if (!downloadSucceed) {

                    status = DownloadFailReason.ConnectError;

                    return downloadSucceed;
                }
            } catch (Exception e) {

                status = DownloadFailReason.ConnectError;

                e.printStackTrace();
                return false;
            }

            return downloadSucceed;
        }

    };


    public CibaDictDownloadTask(String pluginId, String url,
                                DownloadListener listener) {
        super(pluginId, url, listener);

        DocinApplication.getInstance().addPluginDownloadTaskToCache(pluginId,
                this);
    }

    @Override
    public void cancel() {
        // The listener is told at once, on the caller's thread, without waiting for the worker to
        // stop.
        worker.cancel(true);
        status = DownloadFailReason.UserCancel;
        if (listener != null) {
            listener.onCancel(pluginId);
        }
    }

    @Override
    public void pause() {
        // Stops the worker exactly as cancel does; only the status value and the callback differ.
        worker.cancel(true);
        status = DownloadFailReason.UserPause;
        if (listener != null) {
            listener.onPause(pluginId);
        }
    }

    @Override
    public void start() {
        // The argument 0 arrives as params, which doInBackground does not read.
        worker.executeOnExecutor(defaultExecutor, 0);
    }

    public String getFilePath() {
        return filePath;
    }
}
