/*
 * Downloads one of two known book files into the reader's root directory on a background task. It
 * reports each stage (prepare, progress, finish or failure) first to the task manager's default
 * listener and then to the manager's other listeners. The constructor shortens the file name to a
 * known title, and doInBackground uses that title to choose the URL and the expected size. The
 * download streams into a .tmp file, which is renamed only when enough bytes arrived.
 * onPostExecute reads downloadState to decide which event to send, then removes the task from the
 * manager's queue.
 */
package download3;

import app.cloud.CloudSettings;
import app.startup.DomainController;
import task.BackgroundTask;
import app.util.IoUtils;
import download2.DownloadListener;
import download2.DownloadListener.DownloadFailReason;
import download2.DownloadTaskManager.ListenerAction;
import download2.NameValuePair;
import http.UrlConnections;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class DownloadTask2 extends download2.DownloadTask2 {

	// 当前下载状态，需谨慎设置此值
	public DownloadFailReason downloadState;
	/**
	 * Expected byte count, set only for the two known titles; it sizes the buffer, scales progress
	 * and is the minimum length of a finished file.
	 */
	public int fileSize;
	public String downloadUrl;
	public String filePath;
	public String fileExtension;

	public DownloadTask2(String fileName, ArrayList<NameValuePair> params,
			String taskId) {
		super(fileName, params, taskId);
		this.downloadState = DownloadFailReason.Success;
		// The extension is taken from the first parameter's name, so params must hold at least one
		// entry.
		fileExtension = params.get(0).getName();
		// 伪造类型，用于判断
		if (this.fileName.contains("每天学点为人处世技巧")) {
			this.fileName = "每天学点为人处世技巧";
		} else if (this.fileName.contains("封神演义")) {
			this.fileName = "封神演义";
		}
		
	}

	@Override
	public void cancel() {
		backgroundTask.cancel(true);
		downloadState = DownloadFailReason.UserPause;
		// Unlike pause, cancel reports the failure to the default listener itself.
		taskManager.getDefaultListener().onDownloadFail(taskId, downloadState);
	}

	@Override
	public void pause() {
		backgroundTask.cancel(true);
		downloadState = DownloadFailReason.UserCancel;
	}

	/**
	 * 获取下载后的最终文件的路径
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 开始下载
	 */
	@Override
	public void start() {
		backgroundTask.execute(0);
	}

	// 具体下载后台任务
	public BackgroundTask<Object, Integer, Boolean> backgroundTask = new BackgroundTask<Object, Integer, Boolean>() {

		@Override
		public void onPreExecute() {
			// The task stays in the manager's list while it runs, so it can be paused or cancelled
			// there; onPostExecute removes it.
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Object... params) {
			if (isCancelled()) {
				return false;
			}
			// 检测下载文件是否存在
			File targetDir = new File(CloudSettings.bookReaderRootDir);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			File targetFile = new File(CloudSettings.bookReaderRootDir
					+ File.separator + fileName + "." + fileExtension);
			int count = 0;
			// Appends a counter until the name is free: if X.epub exists, X(1).epub is tried, then
			// X(2).epub, so existing files are not overwritten.
			while (targetFile.exists()) {
				count++;
				targetFile = new File(CloudSettings.bookReaderRootDir
						+ File.separator + fileName + "(" + count + ")" + "."
						+ fileExtension);
			}
			// filePath is fixed before any bytes arrive, and the .tmp name used later is derived
			// from it.
			filePath = targetFile.getAbsolutePath();

			// 准备下载
			taskManager.getDefaultListener()
					.onPrepareToDownload(taskId);
			taskManager.notifyListeners(new ListenerAction() {

				@Override
				public void invoke(final DownloadListener listener) {
					listener.onPrepareToDownload(taskId);
				}
			});

			DomainController domainController = new DomainController();
			// The file host is a setting (app.server.files, e.g. "http://127.0.0.1:8080/").
			String filesHost = System.getProperty("app.server.files", "https://" + domainController.getDdHost() + "/");
			// Only these two exact names set downloadUrl and fileSize.
			if (fileName.equals("每天学点为人处世技巧")) {
				downloadUrl = filesHost + "mobile_apps/everyday.epub";
				fileSize = 413925;
			} else if (fileName.equals("封神演义")) {
				downloadUrl = filesHost + "mobile_apps/fsyy.epub";
				fileSize = 1049583;
			}

			if (downloadState == DownloadFailReason.Success) {
				if (isCancelled()) {
					return false;
				}

				// 开始下载
				InputStream in = null;
				FileOutputStream fos = null;
				HttpURLConnection conn = null;
				try {
					conn = UrlConnections.openConnection(downloadUrl);
					// Requests an uncompressed body so the bytes read line up with fileSize.
					conn.setRequestProperty("Accept-Encoding", "identity");
					in = conn.getInputStream();
					conn.getContentLength();
					// The buffer is a tenth of fileSize clamped to 64..640 bytes; for 413925 bytes
					// the tenth is 41392, so the buffer is 640.
					int refreshSize = fileSize / 10;
					refreshSize = Math.max(refreshSize, 64);
					refreshSize = Math.min(refreshSize, 640);
					byte[] buffer = new byte[refreshSize];
					
					//存储一个.tmp临时文件
					File fileTmp = new File(getFilePath() + ".tmp");
					fos = new FileOutputStream(fileTmp);
					int perCache = 0;
					int temLen;
					int oldPer = 0;
					while ((temLen = in.read(buffer)) > 0) {
						perCache += temLen;
						fos.write(buffer, 0, temLen);
						// 更新进度
						int progress = (int) (((float) perCache / fileSize) * 100);
						if (oldPer != progress) {
							publishProgress(progress);
						}
						if (isCancelled()) {
							// 停止下载
							fileTmp.delete();
							fos.close();
							in.close();
							return false;
						}
						oldPer = progress;
					}
				} catch (IOException e) {
					downloadState = DownloadFailReason.ConnectError;
					e.printStackTrace();
					return false;
				} finally {
					IoUtils.closeQuietly(in);
					IoUtils.closeQuietly(fos);
					UrlConnections.disconnect(conn);
				}
				
				File tmpFile = new File(getFilePath() + ".tmp");
				File endFile = new File(getFilePath());
				//判断截断下载量是否小于请求size或者小于1kb代表下载失败
				if (tmpFile.length() >= fileSize && tmpFile.length() >= 1024) {
					//重命名文件
					tmpFile.renameTo(endFile);
					return true;
				} else {
					//删除文件，记录状态
					tmpFile.delete();
					endFile.delete();
					downloadState = DownloadFailReason.ConnectError;
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean res) {
			// Success is announced only if the task was not cancelled meanwhile; a false result
			// while downloadState is still Success sends no event at all.
			if (res && !isCancelled()) {
				taskManager.getDefaultListener().onDownloadFinish(taskId,
						getFilePath());
				taskManager.notifyListeners(new ListenerAction() {

					@Override
					public void invoke(final DownloadListener listener) {
						listener.onDownloadFinish(taskId, getFilePath());
					}
				});
			} else if (downloadState != DownloadFailReason.Success) {
				taskManager.getDefaultListener().onDownloadFail(taskId,
						downloadState);
				taskManager.notifyListeners(new ListenerAction() {

					@Override
					public void invoke(final DownloadListener listener) {
						listener.onDownloadFail(taskId, downloadState);
					}
				});
			}

			// 从待下载的队列中移除当前下载任务
			taskManager.removeTask(DownloadTask2.this);
			// 通知管理器下载队列发生改变
			taskManager.onQueueChanged();
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// Negative values are clamped to 0 before being stored in status and forwarded.
			status = Math.max(progress[0], 0);
			taskManager.getDefaultListener().onDownload(taskId, status);
			taskManager.notifyListeners(new ListenerAction() {

				@Override
				public void invoke(final DownloadListener listener) {
					listener.onDownload(taskId, status);
				}
			});
		}
	};

}
