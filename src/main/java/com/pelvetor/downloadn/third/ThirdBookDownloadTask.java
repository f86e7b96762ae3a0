/*
 * Downloads one book file on a background task and reports its progress and outcome to the
 * download manager. The task picks a free file name in the cloud book folder and asks the cloud
 * book controller for the real address through DocinCloudGetFileInfoListener, which sets
 * realDownloadPath and downloadFailType. It then streams the response into a ".tmp" file and
 * renames that file to the final path. Prepare, progress, finish and fail events go to the
 * manager's global listener and then through loopDownloadListener. After it finishes or is
 * cancelled, the task removes itself from the manager and asks the manager to start the next
 * download.
 */
package com.pelvetor.downloadn.third;

import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudNetWorkListener.CloudGetFileInfoListener;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.asynctask.DocinAsyncTask;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.downloadn.BookDownloadListener;
import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadFailType;
import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadState;
import com.pelvetor.downloadn.BookDownloadManager.DownloadListenerLooper;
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

import org.json.JSONObject;

public class ThirdBookDownloadTask extends BookDownloadTask {

	public static final String DLKEY = "ThirdBookDownloadTask";

	@Override
	protected void download() {
		// Starts the single async task created with this object; stopDownload cancels that same
		// instance.
		downloadTask.execute(0);
	}

	@Override
	public void stopDownload() {
		downloadTask.cancel(true);
	}

	@Override
	public String getFileOutputPath() {
		return fileOutPutPath;
	}

	/**
	 * Set only by DocinCloudGetFileInfoListener.onSuccess, from the decrypted "url" field of the
	 * server reply.
	 */
	private String realDownloadPath;
	/**
	 * Starts as Success and is overwritten by the info listener callbacks or by errors.
	 * doInBackground reads it after the info request returns to decide whether to go on.
	 */
	private DocinDownloadFailType downloadFailType = DocinDownloadFailType.Success;

	/**
	 * Null until doInBackground picks a free name, so getFileOutputPath returns null before the
	 * download has started.
	 */
	String fileOutPutPath;
	private String mFileType;

	DocinAsyncTask<Object, Integer, Boolean> downloadTask = new DocinAsyncTask<Object, Integer, Boolean>() {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A user cancel puts the state back to NotDownload and frees the manager's slot, just
			// as a finished or failed download does in onPostExecute.
			mDownloadState = DocinDownloadState.NotDownload;
			downloadFailType = DocinDownloadFailType.UserCancel;
			mDownloadManager.removeDownloadTask(ThirdBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {

			if (isCancelled()) {
				return false;
			}
			mDownloadState = DocinDownloadState.Prepare;
			File dlPath = new File(CloudTools.CLOUD_BOOK_FOLDER);
			if (!dlPath.exists()) {
				dlPath.mkdirs();
			}
			// 文件已存在时在名称后追加序号
			int name = 0;
			// Example: if "name.pdf" and "name(1).pdf" already exist, the loop stops at
			// "name(2).pdf", so an existing file is never overwritten.
			File f = new File(CloudTools.CLOUD_BOOK_FOLDER + File.separator + mFileName + "." + mFileType);
			while (f.exists()) {
				f = new File(CloudTools.CLOUD_BOOK_FOLDER + File.separator + mFileName + "(" + ++name + ")." + mFileType);
			}
			fileOutPutPath = f.getAbsolutePath();
			mDownloadManager.getGobalDownloadListener().onPrepareToDownload(mDownloadId);
			mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {

				@Override
				public void onLoop(BookDownloadListener docinDownloadListener) {
					docinDownloadListener.onPrepareToDownload(mDownloadId);
				}
			});
			CloudBookControler cloudBookControler = new CloudBookControler(DocinApplication.getInstance());
			CloudUserControler cloudUserControler = new CloudUserControler(DocinApplication.getInstance());
			if (cloudUserControler.isLogin()) {
				cloudBookControler.toGetThirdBooksMessageNoLogin(CloudUserControler.OpenUDID, CloudUserControler.DESOpenUDID, mDownloadId, new DocinCloudGetFileInfoListener());
			} else {
				cloudBookControler.toGetThirdBooksMessageNoLogin(CloudUserControler.OpenUDID, CloudUserControler.DESOpenUDID, mDownloadId, new DocinCloudGetFileInfoListener());
			}

			// Whatever fail type the info listener has set by the time the request call returns
			// stops the download here. If no failing callback ran, the type is still Success and
			// the code goes on.
			if (downloadFailType != DocinDownloadFailType.Success || isCancelled()) {
				return false;
			}

			mDownloadState = DocinDownloadState.Downloading;
			URL url;
			try {
				// The decrypted address from the server. If it cannot be parsed, the task fails
				// with ConnectError.
				url = new URL(realDownloadPath);
			} catch (MalformedURLException e1) {
				downloadFailType = DocinDownloadFailType.ConnectError;
				e1.printStackTrace();
				return false;
			}

			HttpURLConnection urlConnection = null;
			InputStream is = null;
			FileOutputStream fo = null;
			try {
				urlConnection = ((HttpURLConnection) url.openConnection());

				is = urlConnection.getInputStream();

				int fileLength = urlConnection.getContentLength();
				int currentDownload = 0;

				int onTimeRead = 0;

				// The read buffer is a tenth of the reported length, clamped to 64..640 bytes.
				// Example: 3000 bytes gives 300, 100000 gives 640, and an unknown length of -1
				// gives 64.
				onTimeRead = Math.min(640, Math.max(64, fileLength / 10));

				byte[] read = new byte[onTimeRead];
				// The body is written to a ".tmp" sibling first, so the final path only appears
				// after the whole stream has been read and renamed.
				File outputFile = new File(getFileOutputPath() + ".tmp");

				fo = new FileOutputStream(outputFile);

				int lastTimeProgress = 0;

				for (;;) {
					int readlen = is.read(read);
					if (readlen <= 0) {
						break;
					}
					currentDownload += readlen;
					fo.write(read, 0, readlen);
					// Percent done. Example: 1500 of 3000 bytes gives 50. With an unknown length
					// of -1 this is negative, which onProgressUpdate clamps to 0.
					int fcurrentDownload = (int) ((currentDownload / (float) fileLength) * 100);
					// Progress is published only when the whole percent changes, not on every
					// buffer.
					if (lastTimeProgress != fcurrentDownload) {
						publishProgress(fcurrentDownload);
					}
					lastTimeProgress = fcurrentDownload;

					if (isCancelled()) {
						// On cancel the partial ".tmp" file is deleted, so no half-written book is
						// left behind.
						outputFile.delete();
						fo.close();
						is.close();
						return false;
					}
				}
				fo.close();
				is.close();
				urlConnection.disconnect();

				File oldOutputFile = new File(getFileOutputPath() + ".tmp");
				File newOutputFile = new File(getFileOutputPath());
				oldOutputFile.renameTo(newOutputFile);
				// The server is told that the download finished only after the file has been
				// renamed to its final path.
				cloudBookControler.toDownloadFinishNoUserName(CloudUserControler.OpenUDID, false);

			} catch (IOException e) {
				downloadFailType = DocinDownloadFailType.ConnectError;
				e.printStackTrace();
				return false;
			} finally {
				// These run after the explicit close calls too, and they also cover the exception
				// path where the streams were never closed.
				IoUtils.closeQuietly(fo);
				IoUtils.closeQuietly(is);
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Negative percents, as with an unknown content length, are reported as 0.
			progress = Math.max(values[0], 0);
			mDownloadManager.getGobalDownloadListener().onDownload(mDownloadId, progress);
			mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {

				@Override
				public void onLoop(BookDownloadListener docinDownloadListener) {
					docinDownloadListener.onDownload(mDownloadId, progress);
				}
			});
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Success needs both a true result and no cancellation, so a late cancel is not
			// reported as a finished download.
			if (result && !isCancelled()) {
				mDownloadState = DocinDownloadState.Finish;
				mDownloadManager.getGobalDownloadListener().onDownloadFinish(mDownloadId, ThirdBookDownloadTask.this.getFileOutputPath());
				mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {

					@Override
					public void onLoop(BookDownloadListener docinDownloadListener) {
						docinDownloadListener.onDownloadFinish(mDownloadId, ThirdBookDownloadTask.this.getFileOutputPath());
					}
				});
			} else {
				mDownloadState = DocinDownloadState.NotDownload;
				// A false result that still carries Success, such as a cancel noticed before
				// anything was fetched, sends no fail event.
				if (downloadFailType != DocinDownloadFailType.Success) {
					mDownloadManager.getGobalDownloadListener().onDownloadFail(mDownloadId, downloadFailType);
					mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {

						@Override
						public void onLoop(BookDownloadListener docinDownloadListener) {
							docinDownloadListener.onDownloadFail(mDownloadId, downloadFailType);
						}
					});
				}
			}
			// The task frees its place in the manager and lets the next queued download start,
			// whether it succeeded or failed.
			mDownloadManager.removeDownloadTask(ThirdBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();

		}

	};

	/**
	 * Turns each server reply on the info request into a fail type. Only onSuccess with a
	 * non-empty "url" clears the failure, and only onDownloadMax gives DownloadMax.
	 */
	class DocinCloudGetFileInfoListener extends CloudGetFileInfoListener {

		@Override
		public void onUserNameError() {
			downloadFailType = DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {

			String url = jsonObject.optString("url", "");
			if (!"".equals(url)) {
				// The address arrives encrypted and is decrypted with CloudTools.des before use.
				realDownloadPath = CloudTools.des.decrypt(url);
				downloadFailType = DocinDownloadFailType.Success;
			} else {
				downloadFailType = DocinDownloadFailType.ConnectError;
			}
		}

		@Override
		public void onError() {
			downloadFailType = DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onNotWhiteList() {
			downloadFailType = DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onFileNotExits() {
			downloadFailType = DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onFail() {
			downloadFailType = DocinDownloadFailType.ConnectError;
		}

		@Override
		public void onDownloadMax() {
			downloadFailType = DocinDownloadFailType.DownloadMax;
		}

	}

	public ThirdBookDownloadTask(String bookId, ArrayList<BookDownloadUrl> downloadUrls, String bookName) {
		super(bookId, downloadUrls, bookName);
		// The file extension comes from the first download URL, so an empty list throws
		// IndexOutOfBoundsException here.
		mFileType = downloadUrls.get(0).getFileType();
	}
}
