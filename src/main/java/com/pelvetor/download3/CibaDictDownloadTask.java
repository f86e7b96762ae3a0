/*
 * Downloads the Ciba dictionary plugin zip into the docin directory on a background task and
 * reports to a DownloadListener. start submits the inner task to the class-wide executor, which
 * builds the target path and runs FileDownloader; the task then reports back through
 * reportProgress and handleResult. The state field is shared with pause and cancel, and it decides
 * which failure callback fires.
 */
package com.pelvetor.download3;

import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download.FileDownloader;
import com.pelvetor.download3.DownloadStates.FailReason2;
import com.pelvetor.newshelf.plugin.CibaPluginChecker;

import java.io.File;
import java.util.concurrent.Executor;

public class CibaDictDownloadTask extends DownloadTask{

	public static final Executor SERIAL_EXECUTOR = new AsyncDownloadTask.SerialExecutor();
	private static volatile Executor executor = SERIAL_EXECUTOR;

	AsyncDownloadTask<Object,Integer,Boolean> downloadTask = new AsyncDownloadTask<Object,Integer,Boolean>(){
		private boolean success;

		@Override
		protected Boolean doInBackground(Object[] params) {
			return prepareAndDownload(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			reportProgress(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			DocinApplication.getInstance().removePluginDownloadTask(taskId);
		}

		// Cancellation is checked on entry and again after the path is built, so a cancel during
		// setup skips the network. An empty url sets ConnectError and returns false. With a tag of
		// v2 the target is docinDir/docinreader_android_ciba_dict_v2.zip.
		protected Boolean prepareAndDownload(Object... params) {
			if(isCancelled()){
				return false;
			}else{
				fileName = "docinreader_android_ciba_dict_"+CibaPluginChecker.defaultTag;

				if(!TextUtils.isEmpty(url)){
					state = FailReason2.Success;
					File docinDir = new File(CloudSettings.docinDir);
					if(!docinDir.exists()) docinDir.mkdirs();
					File downloadDst = new File(docinDir, fileName+".zip");
					filePath = downloadDst.getAbsolutePath();
				}else{
					state = FailReason2.ConnectError;
				}
				if(state == FailReason2.Success&&!isCancelled()){
					return downloadFile();
				}else{
					return false;
				}	
			}
		}

		// Both a false download result and a thrown exception end as ConnectError, so the listener
		// cannot tell them apart.
		private Boolean downloadFile(){
			//download file
			try {
				FileDownloader downloader = new FileDownloader(downloadTask, url, getFilePath());
				success = downloader.download();
				if(!success){
					state = FailReason2.ConnectError;
				}
				return success;
			} catch (Exception e) {
				state = FailReason2.ConnectError;
				e.printStackTrace();
			}
			return false;
		}

		protected void reportProgress(Integer... n) {	
			int progress = n[0];
			// Only the first value is used, and negatives are clamped, so -1 is reported as 0.
			progress = Math.max(progress, 0);
			if(listener!=null){		
				listener.onProgress(taskId,progress);
			}
		}

		// onFinish needs a true result and no cancel. Otherwise onError fires only when state is
		// not Success, so a false result with state still at Success reports nothing. Both paths
		// drop the task from the plugin cache.
		protected void handleResult(Boolean success) {	
			if(success&&!isCancelled()){
				if(listener!=null){
					listener.onFinish(taskId, getFilePath());
				}		
			}else{
				if(state != FailReason2.Success){
					if(listener!=null){
						listener.onError(taskId,state);
					}		
				}
			}
			DocinApplication.getInstance().removePluginDownloadTask(taskId);
		}
	};

	public CibaDictDownloadTask(String id, String downloadUrl,
			DownloadListener callback) {
		super(id, downloadUrl, callback);
		// Registers this task under its id so the application can find it; handleResult and
		// onCancelled remove it again.
		DocinApplication.getInstance().addPluginDownloadTaskToCache(id,this);
	}

	@Override
	public void start() {
		downloadTask.executeOnExecutor(executor,0);
	}

	@Override
	public void pause() {
		downloadTask.cancel(true);
		state = FailReason2.UserPause;
		if(listener!=null){
			listener.onPause(taskId);
		}
	}

	@Override
	public void cancel() {
		downloadTask.cancel(true);
		state = FailReason2.UserCancel;
		if(listener!=null){
			listener.onCancel(taskId);
		}
	}
	
	public String getFilePath(){
		return filePath;
	}
}
