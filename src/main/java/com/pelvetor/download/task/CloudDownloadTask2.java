/*
 * Downloads one cloud-stored book into the user download directory on a background task. The task
 * picks a free file name and reports preparation to the manager's main listener and then to every
 * registered listener. It asks the network worker for the book URL, sending the request book type,
 * secret key and signature, and decrypts the returned string into realUrl. It then hands realUrl
 * and the chosen path to a FileDownloader. onPostExecute or onCancelled report the outcome to
 * listeners and remove the task from the manager, and the status field carries the failure reason
 * from cancel, pause or the background step to those callbacks.
 */
package com.pelvetor.download.task;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download.FileDownloader;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.download2.DownloadManager.ListenerAction;
import com.pelvetor.download2.DownloadSource;
import com.pelvetor.download2.DownloadTask;
import com.pelvetor.network.NetCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class CloudDownloadTask2 extends DownloadTask {

	/**
	 * Every instance shares this one static executor, and start submits through defaultExecutor,
	 * which begins as threadPool.
	 */
	public final static Executor threadPool = new AsyncDownloadTask.SerialExecutor();
	private static volatile Executor defaultExecutor = threadPool;

	private String fileExtension;
	private String bookType;
	private String secretKey;
	private String signature;
	String filePath;
	private String realUrl;
	/**
	 * Stays Success unless a failure, cancel or pause overwrites it; onPostExecute reports a
	 * failure only when it holds another value.
	 */
	private DownloadListener.FailReason2 status = DownloadListener.FailReason2.Success;

	public CloudDownloadTask2(String title, ArrayList<DownloadSource> sources,
			String taskId, String bookType, String secretKey, String signature) {
		super(taskId, sources, title);
		this.fileExtension = sources.get(0).getExtension();
		this.bookType = toRequestBookType(bookType);
		this.secretKey = secretKey;
		this.signature = signature;
	}

	// Maps the book type code to the type value sent with the request
	private String toRequestBookType(String bookType) {
		if ("11".equals(bookType)) {
			bookType = "2";
		} else if ("12".equals(bookType) || "2".equals(bookType)) {
			bookType = "1";
		} else {
			bookType = "";
		}
		return bookType;
	}

	private FileDownloader downloader;
	AsyncDownloadTask<Object, Integer, Boolean> task = new AsyncDownloadTask<Object, Integer, Boolean>() {

		private boolean success;

		@Override
		protected Boolean doInBackground(Object... params) {

			if (isCancelled())
				return false;

			File bookShelfPath = new File(CloudSettings.userDownloadDir);
			if (!bookShelfPath.exists()) {
				bookShelfPath.mkdirs();
			}

			// If name.ext exists the loop tries name(1).ext, name(2).ext and so on until a path is
			// unused; the file itself is not created here.
			File f = new File(CloudSettings.userDownloadDir + File.separator
					+ CloudDownloadTask2.this.fileName + "." + fileExtension);

			int i = 0;
			while (f.exists()) {
				i++;
				f = new File(CloudSettings.userDownloadDir + File.separator
						+ CloudDownloadTask2.this.fileName + "(" + i + ")."
						+ fileExtension);
			}

			filePath = f.getAbsolutePath();
			// Each event is reported to the main listener first and then to every registered
			// listener through notifyListeners, and the later callbacks follow the same pattern.
			manager.getMainListener().onPrepareToDownload(taskId);
			manager.notifyListeners(new ListenerAction() {

				@Override
				public void notifyListener(DownloadListener listener) {
					listener.onPrepareToDownload(taskId);
				}
			});

			DocinApplication
					.getInstance()
					.bsNetWoker
					.getBookUrl(new NetCallback.StringCallback() {

						@Override
						public void onError(String errorMsg) {
							realUrl = null;
						}

						@Override
						public void onData(String result) {
							// A null result leaves realUrl null, just as the error callback does;
							// a non-null result is decrypted with the app key cipher.
							if (result != null) {
								realUrl = CloudSettings.appKeyCipher.decrypt(result);
							} else {
								realUrl = null;
							}
						}
					}, bookType, secretKey, signature);

			try {

				// realUrl is read here, after getBookUrl returns, so the URL used is whatever the
				// callback has stored by this point.
				downloader = new FileDownloader(task, realUrl, getFilePath());
				downloader
						.setProgressListener(new FileDownloader.ProgressListener() {

							@Override
							public void onProgress(int progress) {
								// Each progress value from the downloader is forwarded as
								// onDownloadPause with the task id, first to the main listener and
								// then to the others.
								manager.getMainListener().onDownloadPause(
										taskId, progress);
								manager.notifyListeners(new ListenerAction() {
									@Override
									public void notifyListener(
											DownloadListener listener) {
										listener.onDownloadPause(taskId,
												progress);
									}
								});
							}
						});

				success = downloader.download();
				// A false result from download is reported as ConnectError, and so is any
				// exception thrown while creating or running the downloader.
				if (!success) {
					status = DownloadListener.FailReason2.ConnectError;
					return success;
				}
			} catch (Exception e) {
				status = DownloadListener.FailReason2.ConnectError;
				e.printStackTrace();
				return false;
			}

			return success;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Negative progress values are clamped to zero before being stored and broadcast.
			progress = Math.max(values[0], 0);
			manager.getMainListener().onDownload(taskId, progress);
			manager.notifyListeners(new ListenerAction() {

				@Override
				public void notifyListener(DownloadListener listener) {
					listener.onDownload(taskId, progress);
				}
			});
		};

		@Override
		protected void onPostExecute(Boolean result) {

			// A true result still counts as failure if the task was cancelled, and in either
			// branch the task is removed from the manager afterwards.
			if (result && !isCancelled()) {

				manager.getMainListener().onDownloadFinish(taskId,
						getFilePath());
				manager.notifyListeners(new ListenerAction() {

					@Override
					public void notifyListener(DownloadListener listener) {
						listener.onDownloadFinish(taskId, getFilePath());
					}
				});
			} else {
				if (status != DownloadListener.FailReason2.Success) {
					manager.getMainListener().onDownloadFail(taskId, status);
					manager.notifyListeners(new ListenerAction() {

						@Override
						public void notifyListener(DownloadListener listener) {
							listener.onDownloadFail(taskId, status);
						}
					});
				}
			}
			manager.removeTask(CloudDownloadTask2.this);
			manager.onTasksChanged();
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Removes the task and announces the change, matching the end of onPostExecute.
			manager.removeTask(CloudDownloadTask2.this);
			manager.onTasksChanged();
		}

	};

	@Override
	protected void start() {
		task.executeOnExecutor(defaultExecutor, 0);
	}

	@Override
	public void cancel() {
		// downloader is set only once the background step reaches it, so this null check covers a
		// cancel that comes earlier; cancel turns progress reporting off, while pause turns it on.
		if (downloader != null)
			downloader.setReportProgress(false);
		task.cancel(true);
		// cancel and pause both stop the same task and differ only in this reason and in the
		// progress-reporting flag.
		status = DownloadListener.FailReason2.UserCancel;
	}

	@Override
	public void pause() {
		if (downloader != null)
			downloader.setReportProgress(true);
		task.cancel(true);
		status = DownloadListener.FailReason2.UserPause;
	}

	public String getFilePath() {
		return filePath;
	}

}
