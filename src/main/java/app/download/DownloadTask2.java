/*
 * Runs one download as a background worker: it picks a free file name in the user download
 * directory, asks the book service for the document's link, and fetches that link into the chosen
 * file only when the lookup leaves state at Success. The worker and UrlRequestCallback share the
 * state and url fields: the callback writes them, and doInBackground reads them right after
 * fetchBookDetail returns. Progress, finish and failure go first to the task manager's default
 * listener and then to every registered listener. The task is removed from the manager's queue
 * both when the run begins and when it ends.
 */
package app.download;

import app.account.BookShelfService;
import app.account.SyncCallback;
import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.dialog.LoginDialogManager;

import com.pelvetor.docinreaderx3.DocinApplication;

import download2.DownloadListener2;
import download2.DownloadTask;
import download2.DownloadTaskManager;
import download2.NameValuePair;

import downloader.FileDownloader;

import task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class DownloadTask2 extends DownloadTask
{
	/**
	 * Download link, set only by UrlRequestCallback.onSuccess after decryption, and null until
	 * then.
	 */
	public String url;
	/**
	 * Extension without the dot, taken from the name of the first pair passed to the constructor.
	 */
	public String extension;
	/**
	 * Absolute path chosen by doInBackground, and null until the worker has picked a name.
	 */
	public String filePath;
	public static final Executor DEFAULT_EXECUTOR = new BackgroundTask.SerialExecutor();
	/**
	 * Shared by every instance; start() submits to whatever executor this holds at that moment, so
	 * replacing it affects only tasks started afterwards.
	 */
	public static volatile Executor sExecutor = DEFAULT_EXECUTOR;
	/**
	 * Outcome of the run, written by cancel, pause, the request callback and the worker;
	 * onPostExecute reports it as the failure reason whenever it is not Success.
	 */
	public DownloadListener2.DownloadFailReason state = DownloadListener2.DownloadFailReason.Success;
	public DownloadTask2(String paramString, ArrayList<NameValuePair> paramArrayList, String s) {
		super(paramString, paramArrayList, s);
		// The list must hold at least one pair, because an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		this.extension = paramArrayList.get(0).getName();
	}

	/**
	 * Created inside doInBackground, so cancel and pause check it for null when they are called
	 * before the transfer starts.
	 */
	public FileDownloader downloader;

	/**
	 * Stops the worker and records UserPause, after switching the downloader's progress reporting
	 * on if a transfer exists.
	 */
	@Override
	public void cancel() {
		if (downloader != null) {
			downloader.setProgressEnabled(true);
		}
		worker.cancel(true);
		state = DownloadListener2.DownloadFailReason.UserPause;
	}

	/**
	 * Stops the worker and records UserCancel, after switching the downloader's progress reporting
	 * off if a transfer exists.
	 */
	@Override
	public void pause() {
		if (downloader != null) {
			downloader.setProgressEnabled(false);
		}
		worker.cancel(true);
		state = DownloadListener2.DownloadFailReason.UserCancel;
	}


	/**
	 * Built by a field initializer, so each task owns exactly one worker, and start() executes
	 * that same instance.
	 */
	public BackgroundTask<Object, Integer, Boolean> worker = new BackgroundTask<Object, Integer, Boolean>()
	{
		public boolean result;

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			taskManager.removeTask(DownloadTask2.this);
			taskManager.onQueueChanged();
		}

		@Override
		public Boolean doInBackground(Object... parames) {
			// A task cancelled before it runs returns false here, and onPostExecute then reports
			// the state that cancel or pause already set.
			if (worker.isCancelled()) {
				return false;
			}
			String path = CloudSettings.userDownloadDir;
			File localFile = new File(path);
			if (!localFile.exists()) {
				localFile.mkdirs();
			}
			// Example: fileName "book" and extension "pdf" give book.pdf; if that file exists, the
			// loop tries book(1).pdf, book(2).pdf and so on until a name is free.
			localFile = new File(path + File.separator + fileName + "." + extension);
			// 文件已存在时在名称后追加序号
			int i = 0;
			while (localFile.exists()) {
				i++;
				localFile = new File(CloudSettings.userDownloadDir + File.separator + fileName + "(" + i + ")." + extension);
			}
			filePath = localFile.getAbsolutePath();
			taskManager.getDefaultListener().onPrepareToDownload(taskId);
			taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
				@Override
				public void invoke(DownloadListener2 listener) {
					listener.onPrepareToDownload(taskId);
				}
			});
			BookShelfService service = new BookShelfService(DocinApplication.getInstance());
			// The sync result does not change the request: either way fetchBookDetail is called
			// with the default credentials and a callback that sets state and url.
			boolean bool = new UserAccountManager(DocinApplication.getInstance()).syncUserInfo();
			if (bool) {
				service.fetchBookDetail(UserAccountManager.defaultUserName, UserAccountManager.defaultPassword, taskId, new UrlRequestCallback());
			} else {
				service.fetchBookDetail(UserAccountManager.defaultUserName, UserAccountManager.defaultPassword, taskId, new UrlRequestCallback());
			}
			// The transfer starts only if the callback left state at Success by the time
			// fetchBookDetail returned and the worker is not cancelled.
			if (state == DownloadListener2.DownloadFailReason.Success && !worker.isCancelled()) {
				try {
					downloader = new FileDownloader(worker, url, getFilePath());
					downloader.setProgressListener(new FileDownloader.ProgressListener() {
						@Override
						public void onProgress(final int progress) {
							// Each progress value from the downloader is forwarded as
							// onDownloadPause, first to the default listener and then to the
							// others.
							taskManager.getDefaultListener().onDownloadPause(taskId, progress);
							taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
								@Override
								public void invoke(DownloadListener2 listener) {
									listener.onDownloadPause(taskId, progress);
								}
							});
						}
					});
					result = downloader.download();
					// A false result and any exception are both reported as ConnectError.
					if (!result) {
						state = DownloadListener2.DownloadFailReason.ConnectError;
						return result;
					}
				} catch (Exception e) {
					state = DownloadListener2.DownloadFailReason.ConnectError;
					e.printStackTrace();
					return false;
				}
				if (result) {
					service.pauseOrResumeTask(UserAccountManager.defaultUserName, taskId, false);
				}
				return true;
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean bool) {
			// Finish is reported only for a true result on a worker that is not cancelled; a false
			// result with state still at Success sends no callback.
			if (bool && !worker.isCancelled()) {
				taskManager.getDefaultListener().onDownloadFinish(taskId, getFilePath());
				taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
					@Override
					public void invoke(DownloadListener2 listener) {
						listener.onDownloadFinish(taskId, getFilePath());
					}
				});
			} else {
				if (state != DownloadListener2.DownloadFailReason.Success) {
					taskManager.getDefaultListener().onDownloadFail(taskId, state);
					taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
						@Override
						public void invoke(DownloadListener2 listener) {
							listener.onDownloadFail(taskId, state);
						}
					});
				}
			}
			taskManager.removeTask(DownloadTask2.this);
			taskManager.onQueueChanged();
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			// Negative values are clamped to 0 before they are stored and broadcast.
			status = Math.max(values[0], 0);
			taskManager.getDefaultListener().onDownload(taskId, status);
			taskManager.notifyListeners(new DownloadTaskManager.ListenerAction() {
				@Override
				public void invoke(DownloadListener2 listener) {
					listener.onDownload(taskId, status);
				}
			});
		}
	};


	@Override
	public void start() {
		worker.executeOnExecutor(sExecutor, new Object[] { Integer.valueOf(0) });
	}
	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * Maps each server reply to a state value; onSuccess is the only path that sets Success and
	 * url, and every other callback leaves a non-Success value.
	 */
	public class UrlRequestCallback extends SyncCallback.ActionCallback {

		@Override
		public void onCollectDone() {
			state = DownloadListener2.DownloadFailReason.DownloadMax;
		}

		@Override
		public void onComplete() {
			state = DownloadListener2.DownloadFailReason.VIPUsedLimited;
		}

		@Override
		public void onError() {
			state = DownloadListener2.DownloadFailReason.ConnectError;
		}

		@Override
		public void onFileMissing() {
			state = DownloadListener2.DownloadFailReason.ConnectError;
		}

		@Override
		public void onLoginRequired() {
			state = DownloadListener2.DownloadFailReason.ConnectError;
			// Besides failing the task, a login-required reply opens the login dialog.
			LoginDialogManager.getInstance().showLoginDialog();
		}

		@Override
		public void onMoveDone() {
			state = DownloadListener2.DownloadFailReason.ConnectError;
		}

		@Override
		public void onNetworkFailure() {
			state = DownloadListener2.DownloadFailReason.ConnectError;
		}

		@Override
		public void onProgress(int paramInt) {
			state = DownloadListener2.DownloadFailReason.ConnectError;
		}

		@Override
		public void onSuccess(JSONObject obj) {
			// A missing or empty "url" key counts as ConnectError; any other value is decrypted
			// with the cloud settings key before it is stored.
			String str = obj.optString("url", "");
			if (!"".equals(str)) {
				url = CloudSettings.desKey.decrypt(str);
				state = DownloadListener2.DownloadFailReason.Success;
			} else {
				state = DownloadListener2.DownloadFailReason.ConnectError;
			}
		}
	}
}
