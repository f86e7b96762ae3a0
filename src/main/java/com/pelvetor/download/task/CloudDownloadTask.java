/*
 * Downloads one cloud document in the background. The worker picks a free file name in the user
 * download folder, asks the cloud service for a download address through CloudCallback, streams
 * the file with FileDownloader and then reports the download back to the server. Progress,
 * completion and failure go first to the manager's main listener and then to every other
 * registered listener. The status field is shared by the worker, the callback and the pause and
 * cancel methods, and it decides which failure reason is reported. start needs the manager already
 * set, because the worker calls it throughout.
 */
package com.pelvetor.download.task;

import com.pelvetor.broadcast.BroadcastManager;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudBookManager;
import com.pelvetor.cloud.account.callback.CloudCallback2;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.AsyncDownloadTask;
import task.BackgroundTask.SerialExecutor;
import com.pelvetor.docincore.DocinLog;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download.FileDownloader;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.download2.DownloadManager;
import com.pelvetor.download2.DownloadSource;
import com.pelvetor.download2.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class CloudDownloadTask extends DownloadTask {
	/**
	 * Collects the id of each task that DownloadManager.addTask accepts. The list is static, so
	 * all tasks share it.
	 */
	public static List<String> queuedIds = new ArrayList<String>();
	private String extension;
	//两种队列的定义
	public static final Executor smallFilePool = new SerialExecutor();
	/**
	 * Two executors keep files over 10 MB, or of unknown size, apart from small ones; start picks
	 * between them.
	 */
	private static volatile Executor smallExecutor = smallFilePool;
	public static final Executor largeFilePool = new SerialExecutor();
	private static volatile Executor largeExecutor = largeFilePool;
	private String downloadUrl;// 云下载返回的地址
	private FileDownloader downloader;
	/**
	 * Starts as Success and is overwritten by the callback, by a failed transfer, or by pause and
	 * cancel. onPostExecute reports it as the fail reason whenever it is no longer Success.
	 */
	private DownloadListener.FailReason2 status = DownloadListener.FailReason2.Success; // 下载过程的状态
	String filePath;

	// 负责实际下载的异步任务
	AsyncDownloadTask<Object, Integer, Boolean> worker = new AsyncDownloadTask<Object, Integer, Boolean>() {
		// Result of FileDownloader.download, read again after the transfer to decide whether the
		// server is told of the download.
		private boolean success;

		// Returns true only when an address was obtained and the file transfer succeeded. The
		// failure paths after the address request set status first, so onPostExecute can report
		// why.
		@Override
		protected Boolean doInBackground(Object... params) {
			if (isCancelled()) return false;
			// 初始化对象，包括文件夹检查就安排上了
			File userFolder = new File(CloudSettings.userDownloadDir);
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}
			// Adds a counter until the name is free: with fileName "report" and extension "pdf",
			// an existing report.pdf leads to report(1).pdf, and if that exists too,
			// report(2).pdf.
			File testReal = new File(CloudSettings.userDownloadDir + File.separator + fileName + "." + extension);
			int i = 0;
			//防止覆盖,添加一个检查,
			while (testReal.exists()) {
				i++;
				testReal = new File(CloudSettings.userDownloadDir + File.separator + fileName + "(" + i + ")" + "." + extension);
			}
			filePath = testReal.getAbsolutePath();
			//通知一些事件
			manager.getMainListener().onPrepareToDownload(taskId);
			// The main listener is told first, then every listener in the manager's map.
			manager.notifyListeners(new DownloadManager.ListenerAction() {
				public void notifyListener(DownloadListener listener) {
					listener.onPrepareToDownload(taskId);
				}
			});
			//尝试性的获得下载的url
			CloudBookManager cloudBookManager = new CloudBookManager(DocinApplication.getInstance());
			final CloudAccount cloudAccount = new CloudAccount(DocinApplication.getInstance());
			// A live session asks for the address as the signed-in user; otherwise the last stored
			// guest account id and token are used.
			boolean loggedin = cloudAccount.refreshSession();
			if (loggedin) {
				cloudBookManager.getDownloadUrl(cloudAccount.userId, cloudAccount.userName, taskId, false, new CloudCallback());
			} else {
				cloudBookManager.getGuestDownloadUrl(CloudAccount.lastAccountId, CloudAccount.lastAccountToken, taskId, new CloudCallback());
			}
			// status and downloadUrl are filled by CloudCallback. A non-Success value here, or a
			// cancel that happened meanwhile, stops the task before the downloader is created.
			if (status != DownloadListener.FailReason2.Success||isCancelled()) {
				return false;
			}
			//真正的file下载
			try {
				// The worker is passed in together with the target path chosen above.
				downloader = new FileDownloader(worker, downloadUrl, getFilePath());
				downloader.setProgressListener(new FileDownloader.ProgressListener() {
					@Override
					public void onProgress(final int progress) {
						// Progress from the downloader itself is forwarded as onDownloadPause;
						// onDownload is sent only from onProgressUpdate.
						manager.getMainListener().onDownloadPause(taskId, progress);
						manager.notifyListeners(new DownloadManager.ListenerAction() {
							@Override
							public void notifyListener(DownloadListener listener) {
								listener.onDownloadPause(taskId, progress);
							}
						});
					}
				});
				// A false result and a thrown exception both end as ConnectError.
				success = downloader.download();
				if (!success) {
					status = DownloadListener.FailReason2.ConnectError;
					return success ;
				}
			} catch (Exception e) {
				status = DownloadListener.FailReason2.ConnectError;
				e.printStackTrace();
				return false;
			}
			// 下载成功之后通知服务器计数
			if (success) {
				// The session is checked again after the transfer. A signed-in user is counted
				// with requestBookUrl, and a guest with deleteBookRecord on the last account id.
				if (cloudAccount.refreshSession()) {
					Logger.log("docindownload", "登录下载计数");
					cloudBookManager.requestBookUrl(cloudAccount.userId, cloudAccount.userName, taskId);
				} else {
					Logger.log("docindownload", "未登录下载计数");
					cloudBookManager.deleteBookRecord(CloudAccount.lastAccountId, taskId, true);
				}
			}
			return success;
		}
		//通知进度
		@Override
		protected void onProgressUpdate(final Integer... value) {
			// Negative values are clamped, so -1 becomes 0. The stored value is what
			// DownloadManager.getTaskProgress returns.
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
			// A true result reports the saved path. A false result reports status only when status
			// holds a reason, so a worker that stopped while status was still Success tells
			// listeners nothing.
			if (result && !isCancelled()) {
				DocinLog.saveLogToPasteboard("下载完成");
				manager.getMainListener().onDownloadFinish(taskId, getFilePath());
				manager.notifyListeners(new DownloadManager.ListenerAction() {
					public void notifyListener(DownloadListener listener) {
						listener.onDownloadFinish(taskId, getFilePath());
					}
				});
			} else if (status != DownloadListener.FailReason2.Success) {
				DocinLog.saveLogToPasteboard("下载失败");
				manager.getMainListener().onDownloadFail(taskId, status);
				manager.notifyListeners(new DownloadManager.ListenerAction() {
					public void notifyListener(DownloadListener listener) {
						listener.onDownloadFail(taskId, status);
					}
				});

			}
			// The task leaves the manager's list on both success and failure.
			manager.removeTask(CloudDownloadTask.this);
			manager.onTasksChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled worker also takes the task out of the manager's list and signals the
			// change.
			manager.removeTask(CloudDownloadTask.this);
			manager.onTasksChanged();
		}

	};
	public CloudDownloadTask(String taskId, ArrayList<DownloadSource> sources, String fileName) {
		super(taskId, sources, fileName);
		// Only the first source is read, for its extension, so sources must hold at least one
		// entry.
		extension = sources.get(0).getExtension();
	}

	@Override
	protected void start() {
		DocinLog.saveLogToPasteboard("加入下载队列: " + fileName + ", " + taskId);
		// The limit is 10 * 1024 * 1024 = 10485760 bytes. A size of 0, the default when setSize
		// was never called, also counts as large, while a 5 MB file goes to the small queue.
		if (getSize() > 10 * 1024 * 1024 || getSize() == 0) {
			worker.executeOnExecutor(largeExecutor, 0);
		} else {
			worker.executeOnExecutor(smallExecutor, 0);
		}
	}

	@Override
	public void cancel() {
		DocinLog.saveLogToPasteboard("停止下载: " + fileName + ", " + taskId);
		// downloader stays null until the worker reaches the transfer step. cancel turns progress
		// reporting off, while pause turns it on.
		if (null != downloader) {
			downloader.setReportProgress(false);
		}
		worker.cancel(true);
		// Set after cancelling the worker, so a fail report made afterwards carries UserCancel.
		status = DownloadListener.FailReason2.UserCancel;
	}

	@Override
	public void pause() {
		DocinLog.saveLogToPasteboard("暂停下载: " + fileName + ", " + taskId);
		if (null != downloader) {
			downloader.setReportProgress(true);
		}
		worker.cancel(true);
		// UserPause is the reason listeners get if a failure is reported after the pause.
		status = DownloadListener.FailReason2.UserPause;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Turns each outcome of the address request into status. Only onSuccess with a non-empty url
	 * field sets downloadUrl.
	 */
	class CloudCallback extends CloudCallback2 {

		public void onSuccess(JSONObject result) {
			String downloadUrlSc = result.optString("url", "");
			if (!"".equals(downloadUrlSc)) {
				// The url field arrives encrypted and is decrypted with the app key cipher before
				// use.
				downloadUrl = CloudSettings.appKeyCipher.decrypt(downloadUrlSc);
				status = DownloadListener.FailReason2.Success;
			}else status = DownloadListener.FailReason2.ConnectError;
			//网络层的信息
			DocinLog.saveLogToPasteboard("下载地址: " + downloadUrl);
		}

		@Override
		public void onNetworkError() {
			status = DownloadListener.FailReason2.ConnectError;
			// Only a network error is also broadcast app-wide. Missing files, the download limit
			// and the VIP limit get their own reasons, and every other failure maps to
			// ConnectError.
			BroadcastManager.getInstance().notifyConnectError();
		}
		@Override
		public void onFailure() {
			status = DownloadListener.FailReason2.ConnectError;
		}
		@Override
		public void onFileNotExists() {
			status = DownloadListener.FailReason2.FileNotExists;
		}
		@Override
		public void onDownloadLimit() {
			status = DownloadListener.FailReason2.DownloadMax;
		}
		@Override
		public void onServerError() {
			status = DownloadListener.FailReason2.ConnectError;
		}
		@Override
		public void onRequestError() {
			status = DownloadListener.FailReason2.ConnectError;
		}
		@Override
		public void onVipLimit() { status = DownloadListener.FailReason2.VIPUsedLimited; }
	}
}
