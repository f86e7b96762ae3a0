/*
 * Downloads a document whose address is fetched by the app's network worker from a type and a
 * source url. The worker picks a free file name in the user download folder, requests the address
 * through getDocumentUrl, then streams the file with FileDownloader. Results reach the manager's
 * main listener first and then the other listeners, but no download count is sent afterwards. The
 * queue is chosen by type rather than by file size.
 */
package com.pelvetor.download.task;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AsyncDownloadTask;
import task.BackgroundTask.SerialExecutor;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download.FileDownloader;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.download2.DownloadListener.FailReason2;
import com.pelvetor.download2.DownloadManager;
import com.pelvetor.download2.DownloadSource;
import com.pelvetor.download2.DownloadTask;
import com.pelvetor.network.NetCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class NetDownloadTask extends DownloadTask {

	/**
	 * Type 2 tasks run on secondaryExecutor and all other types on defaultExecutor, so the two
	 * kinds are queued apart.
	 */
	public static final Executor defaultPool = new SerialExecutor();
	private static volatile Executor defaultExecutor = defaultPool;
	public static final Executor secondaryPool = new SerialExecutor();
	private static volatile Executor secondaryExecutor = secondaryPool;

	private String extension;
	private String downloadUrl;// 网络返回的地址
	private FileDownloader downloader;
	/**
	 * Shared by the worker, the address callback, and pause and cancel. A non-Success value
	 * becomes the fail reason.
	 */
	private FailReason2 status = FailReason2.Success;
	String filePath;
	/**
	 * type and url are passed unchanged to getDocumentUrl, and type also picks the executor.
	 */
	private int type;
	private String url;

	public NetDownloadTask(String taskId, ArrayList<DownloadSource> sources, String fileName, int type, String url) {
		super(taskId, sources, fileName);
		// Only the first source is read, for its extension, so sources must hold at least one
		// entry.
		extension = sources.get(0).getExtension();
		this.type = type;
		this.url = url;
	}
	// 负责实际下载的异步任务
	AsyncDownloadTask<Object, Integer, Boolean> worker = new AsyncDownloadTask<Object, Integer, Boolean>() {
		private boolean success;

		@Override
		protected Boolean doInBackground(Object... params) {
			if (isCancelled()) return false;
			File userFolder = new File(CloudSettings.userDownloadDir);
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}
			// Same collision rule as the cloud task: name.ext, then name(1).ext, name(2).ext and
			// so on until a free name is found.
			File testReal = new File(CloudSettings.userDownloadDir + File.separator + fileName + "." + extension);
			int i = 0;
			//防止覆盖
			while (testReal.exists()) {
				i++;
				testReal = new File(CloudSettings.userDownloadDir + File.separator + fileName + "(" + i + ")" + "." + extension);
			}
			filePath = testReal.getAbsolutePath();
			manager.getMainListener().onPrepareToDownload(taskId);
			manager.notifyListeners(new DownloadManager.ListenerAction() {
				public void notifyListener(DownloadListener listener) {
					listener.onPrepareToDownload(taskId);
				}
			});
			//尝试性的获得下载的url
			DocinApplication.getInstance().bsNetWoker.getDocumentUrl(new NetCallback.IntStringCallback() {
				@Override
				public void onData(int status, String data) {
					// The address is cleared first, so a status-1 answer or a null data value
					// leaves it null. Status 1 marks the file as missing.
					downloadUrl = null;
					if (status == 1) {
						NetDownloadTask.this.status = FailReason2.FileNotExists;
					} else if (data != null) {
						downloadUrl = CloudSettings.appKeyCipher.decrypt(data);
					}
				}
				@Override
				public void onError(String errMsg) {
					downloadUrl = null;
				}
			}, type, url);
			// Only FileNotExists stops here. Other outcomes of the request go on to the transfer
			// step, where a false result or an exception sets ConnectError.
			if (status == FailReason2.FileNotExists) {
				return false;
			}
			//真正的file下载
			try {
				// The download starts once the URL request has answered and the file was found.
				downloader = new FileDownloader(worker, downloadUrl, getFilePath());
				downloader.setProgressListener(new FileDownloader.ProgressListener() {
					@Override
					public void onProgress(final int progress) {
						// Downloader progress is forwarded as onDownloadPause; onDownload comes
						// only from onProgressUpdate.
						manager.getMainListener().onDownloadPause(taskId, progress);
						manager.notifyListeners(new DownloadManager.ListenerAction() {
							@Override
							public void notifyListener(DownloadListener listener) {
								listener.onDownloadPause(taskId, progress);
							}
						});
					}
				});
				success = downloader.download();
				if (!success) {
					status = FailReason2.ConnectError;
					return success ;
				}
			} catch (Exception e) {
				status = FailReason2.ConnectError;
				e.printStackTrace();
				return false;
			}
			return success;
		}

		@Override
		protected void onProgressUpdate(final Integer... value) {
			// Negative values are clamped to 0; this stored progress is what the manager returns
			// for the task.
			progress = Math.max(value[0], 0);
			manager.getMainListener().onDownload(taskId, progress);
			manager.notifyListeners(new DownloadManager.ListenerAction() {
				public void notifyListener(DownloadListener listener) {
					listener.onDownload(taskId, progress);
				}
			});
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result reports a failure only when status holds a reason other than Success.
			if (result && !isCancelled()) {
				manager.getMainListener().onDownloadFinish(taskId, getFilePath());
				manager.notifyListeners(new DownloadManager.ListenerAction() {
					public void notifyListener(DownloadListener listener) {
						listener.onDownloadFinish(taskId, getFilePath());
					}
				});
			} else if (status != FailReason2.Success) {
				manager.getMainListener().onDownloadFail(taskId, status);
				manager.notifyListeners(new DownloadManager.ListenerAction() {
					public void notifyListener(DownloadListener listener) {
						listener.onDownloadFail(taskId, status);
					}
				});

			}
			// The task leaves the manager's list whether it finished or failed.
			manager.removeTask(NetDownloadTask.this);
			manager.onTasksChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			manager.removeTask(NetDownloadTask.this);
			manager.onTasksChanged();
		}

	};

	@Override
	protected void start() {
		// Queue choice depends only on type; the file size is not consulted here.
		if(type==2){
			worker.executeOnExecutor(secondaryExecutor, 0);
		}else{
			worker.executeOnExecutor(defaultExecutor, 0);
		}

	}

	@Override
	public void cancel() {
		// downloader stays null until the transfer step. cancel turns progress reporting off,
		// while pause turns it on.
		if (null != downloader) {
			downloader.setReportProgress(false);
		}
		worker.cancel(true);
		status = FailReason2.UserCancel;
	}

	@Override
	public void pause() {
		if (null != downloader) {
			downloader.setReportProgress(true);
		}
		worker.cancel(true);
		status = FailReason2.UserPause;	}

	public String getFilePath() {
		return filePath;
	}
}
