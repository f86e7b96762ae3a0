/*
 * Downloads a recommended book on a background task into the recommend cache directory and reports
 * its progress through the download manager. The background step picks a file name that is not
 * taken and chooses the source address and expected length from the book title. It streams the
 * body into a ".tmp" file and renames it once the stream ends. Each state change goes to the
 * manager's global listener and to every registered listener. The fail type, source address and
 * output path are fields shared between the background step, the UI callbacks and the nested info
 * listener, and every finished or cancelled run removes this task and asks the manager to start
 * the next one.
 */
package com.pelvetor.downloadn.recommend;

import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudNetWorkListener;
import com.pelvetor.comtools.MM;
import com.pelvetor.comtools.asynctask.DocinAsyncTask;
import com.pelvetor.downloadn.BookDownloadListener;
import com.pelvetor.downloadn.BookDownloadManager;
import com.pelvetor.downloadn.BookDownloadTask;
import com.pelvetor.downloadn.BookDownloadUrl;

import app.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class RecommendBookDownloadTask extends BookDownloadTask {

	public static final String DLKEY = "RecommendBookDownloadTask";
	private String realDownloadPath;
	/**
	 * Starts as Success, and the run only streams while it still holds Success; any other value
	 * set before that check stops the run and is later reported as the failure.
	 */
	private BookDownloadListener.DocinDownloadFailType downloadFailType = BookDownloadListener.DocinDownloadFailType.Success;
	String fileOutPutPath;
	/**
	 * Expected byte count, used both to size the read buffer and as the denominator for percent
	 * progress.
	 */
	int fileLength;

	DocinAsyncTask<Object, Integer, Boolean> downloadTask = new DocinAsyncTask<Object, Integer, Boolean>() {
		// A cancelled run is reported as a user cancel and still hands control to the manager so
		// the queue keeps moving.
		protected void onCancelled() {
			super.onCancelled();
			mDownloadState = BookDownloadListener.DocinDownloadState.NotDownload;
			downloadFailType = BookDownloadListener.DocinDownloadFailType.UserCancel;
			mDownloadManager.removeDownloadTask(RecommendBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			if (isCancelled()) {
				return false;
			}
			mDownloadState = BookDownloadListener.DocinDownloadState.Prepare;
			// cache path
			File dlPath = new File(CloudTools.Recommend_Book_PATH);
			if (!dlPath.exists())
				dlPath.mkdirs();

			// find a file name that is not taken yet
			File f = new File(CloudTools.Recommend_Book_PATH + File.separator
					+ mFileName + "." + mFileType);
			// Adds the first free counter before the extension, so if "name.epub" exists the next
			// tries are "name(1).epub", then "name(2).epub".
			for (int i = 1; f.exists(); i++) {
				f = new File(CloudTools.Recommend_Book_PATH + File.separator
						+ mFileName + "(" + i + ")" + "." + mFileType);
			}
			fileOutPutPath = f.getAbsolutePath();

			MM.sysout("book", "mFileName: " + mFileName);
			MM.sysout("book", "fileOutPutPath: " + fileOutPutPath);

			mDownloadManager.getGobalDownloadListener().onPrepareToDownload(
					mDownloadId);
			mDownloadManager
					.loopDownloadListener(new BookDownloadManager.DownloadListenerLooper() {
						@Override
						public void onLoop(
								BookDownloadListener docinDownloadListener) {
							docinDownloadListener
									.onPrepareToDownload(mDownloadId);
						}
					});

			// Exact matches rely on the constructor having trimmed the file name to one of these
			// titles.
			if (mFileName.equals("每天学点为人处事技巧")) {
				realDownloadPath = "http://books.example/mobile_apps/everyday.epub";
				fileLength = 413925;
			} else if (mFileName.equals("封神演义")) {
				realDownloadPath = "http://books.example/mobile_apps/fsyy.epub";
				fileLength = 1049583;
			}

			// The fail type can still be changed by the nested info listener before this point.
			if (downloadFailType == BookDownloadListener.DocinDownloadFailType.Success
					&& !isCancelled()) {
				// start download
				mDownloadState = BookDownloadListener.DocinDownloadState.Downloading;
				URL url = null;
				try {
					url = new URL(realDownloadPath);
				} catch (MalformedURLException e) {
					downloadFailType = BookDownloadListener.DocinDownloadFailType.ConnectError;
					e.printStackTrace();
					return false;
				}

				HttpURLConnection urlConnection = null;
				InputStream is = null;
				FileOutputStream fo = null;
				try {
					urlConnection = (HttpURLConnection) url
							.openConnection();
					is = urlConnection.getInputStream();
					MM.sysout("recommend", "fileLength: " + fileLength);

					int currentDownload = 0;
					byte[] read = null;
					// 单次读取的byte数（最小64，最大640）
					int oneTimeRead = Math.min(640, Math.max(64, fileLength / 10));
					read = new byte[oneTimeRead];
					int readlen = -1;
					// Writing to a temporary name keeps a partial download off the final path, and
					// a cancel deletes it.
					File outputFile = new File(getFileOutputPath() + ".tmp");
					fo = new FileOutputStream(outputFile);
					int lastTimeProgress = 0;
					while ((readlen = is.read(read)) > 0) {
						currentDownload += readlen;
						fo.write(read, 0, readlen);
						// 防止完全一样的进度发送多次
						int fcurrentDownload = (int) (((float) currentDownload / (float) fileLength) * 100);
						// Publishes only when the whole percent changes, so a 640-byte chunk that
						// does not move the percent sends nothing.
						if (lastTimeProgress != fcurrentDownload) {
							this.publishProgress(fcurrentDownload);
						}
						lastTimeProgress = fcurrentDownload;
						// Cancel is checked after each chunk is written, so a stop takes effect
						// within one read.
						if (isCancelled()) {
							outputFile.delete();
							fo.close();
							is.close();
							return false;
						}
					}
					fo.close();
					is.close();
					urlConnection.disconnect();

					File outputFile_old = new File(getFileOutputPath() + ".tmp");
					File realoutputFile = new File(getFileOutputPath());

					// The final name appears only after the whole stream has been read and both
					// streams closed.
					outputFile_old.renameTo(realoutputFile);

				} catch (IOException e) {
					downloadFailType = BookDownloadListener.DocinDownloadFailType.ConnectError;
					e.printStackTrace();
					return false;
				} finally {
					// Repeats the closes so streams opened before an IOException are still
					// released.
					IoUtils.closeQuietly(fo);
					IoUtils.closeQuietly(is);
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}

				return true;
			} else {
				return false;
			}
		}

		protected void onProgressUpdate(Integer... progress) {
			// Negative progress is clamped to 0 before it is stored and sent to listeners.
			RecommendBookDownloadTask.this.progress = Math.max(progress[0], 0);
			mDownloadManager.getGobalDownloadListener().onDownload(mDownloadId,
					RecommendBookDownloadTask.this.progress);
			mDownloadManager
					.loopDownloadListener(new BookDownloadManager.DownloadListenerLooper() {
						@Override
						public void onLoop(
								BookDownloadListener docinDownloadListener) {
							docinDownloadListener.onDownload(mDownloadId,
									RecommendBookDownloadTask.this.progress);
						}
					});
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A run counts as finished only when the background step returned true and the task
			// was not cancelled.
			if (result && !isCancelled()) {
				mDownloadState = BookDownloadListener.DocinDownloadState.Finish;
				mDownloadManager.getGobalDownloadListener()
						.onDownloadFinish(mDownloadId, getFileOutputPath());
				mDownloadManager
						.loopDownloadListener(new BookDownloadManager.DownloadListenerLooper() {
							@Override
							public void onLoop(
									BookDownloadListener docinDownloadListener) {
								docinDownloadListener.onDownloadFinish(
										mDownloadId, getFileOutputPath());
							}
						});
			} else {
				mDownloadState = BookDownloadListener.DocinDownloadState.NotDownload;
				// A false result that still holds Success is not reported as a failure.
				if (downloadFailType != BookDownloadListener.DocinDownloadFailType.Success) {
					mDownloadManager.getGobalDownloadListener().onDownloadFail(
							mDownloadId, downloadFailType);
					mDownloadManager
							.loopDownloadListener(new BookDownloadManager.DownloadListenerLooper() {
								@Override
								public void onLoop(
										BookDownloadListener docinDownloadListener) {
									docinDownloadListener.onDownloadFail(
											mDownloadId, downloadFailType);
								}
							});
				}
			}
			// Runs after both success and failure, so the manager always moves on to the next
			// queued task.
			mDownloadManager.removeDownloadTask(RecommendBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();
		}
	};

	private String mFileType;

	/**
	 * The list of urls must not be empty, since the file type comes from its first entry.
	 */
	public RecommendBookDownloadTask(String mDownloadId, ArrayList<BookDownloadUrl> urls,
			String fileName) {
		super(mDownloadId, urls, fileName);
		mFileType = urls.get(0).getFileType();
		// Names that contain one of the two titles are cut down to the bare title, so the exact
		// checks in the background step match.
		if (mFileName.contains("每天学点为人处事技巧")) {
			mFileName = "每天学点为人处事技巧";
		} else if (mFileName.contains("封神演义")) {
			mFileName = "封神演义";
		}
	}

	@Override
	protected void download() {
		// Starts the background task, and the download runs only after this call.
		downloadTask.execute(0);
	}

	@Override
	public void stopDownload() {
		// Cancelling leads to the onCancelled path above and stops the read loop at its next
		// check.
		downloadTask.cancel(true);
	}

	@Override
	public String getFileOutputPath() {
		return fileOutPutPath;
	}

	/**
	 * Turns the results of a file info request into the fail type, and on success into the source
	 * address used by the background step.
	 */
	class DocinCloudGetFileInfoListener extends CloudNetWorkListener.CloudGetFileInfoListener {
		@Override
		public void onUserNameError() {
			downloadFailType = BookDownloadListener.DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			String download_url = jsonObject.optJSONObject("body").optString(
					"download_url", "");
			MM.sysout("recommend", "download_url: " + download_url);
			// An empty or missing "download_url" in "body" counts as a connect error rather than a
			// success.
			if (!StringUtils.isEmpty(download_url)) {
				realDownloadPath = CloudTools.des.decrypt(download_url);
				downloadFailType = BookDownloadListener.DocinDownloadFailType.Success;
			} else {
				downloadFailType = BookDownloadListener.DocinDownloadFailType.ConnectError;
			}
		}

		@Override
		public void onError() {
			downloadFailType = BookDownloadListener.DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onNotWhiteList() {
			downloadFailType = BookDownloadListener.DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onFileNotExits() {
			downloadFailType = BookDownloadListener.DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onFail() {
			downloadFailType = BookDownloadListener.DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onDownloadMax() {
			downloadFailType = BookDownloadListener.DocinDownloadFailType.DownloadMax;
		}
	}
}
