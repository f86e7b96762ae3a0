/*
 * Downloads a purchased shop book: on a background task it asks the network layer for the download
 * address of the given book, order and type, decrypts it, and streams the file to a free name in
 * the cloud book folder. The constructor converts the caller's type code into the server's;
 * doInBackground picks the file name, notifies the manager's global listener and each looped
 * listener, fetches the address, then writes a ".tmp" file and renames it. onPostExecute or
 * onCancelled reports the outcome, removes this task from the manager and starts the next queued
 * one.
 */
package com.pelvetor.downloadn.docin;

import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudNetWorkListener.CloudGetFileInfoListener;
import com.pelvetor.comtools.asynctask.DocinAsyncTask;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.downloadn.BookDownloadListener;
import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadFailType;
import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadState;
import com.pelvetor.downloadn.BookDownloadManager.DownloadListenerLooper;
import com.pelvetor.downloadn.BookDownloadTask;
import com.pelvetor.downloadn.BookDownloadUrl;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener.ObtainBookDownloadUrlListener;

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

/**
 * 
 * 获得下载Url不是静态的
 * */
public class ShopBookDownloadTask extends BookDownloadTask{
	
	public static final String DLKEY = "ShopBookDownloadTask";

	/**
	 * Starts as Success; set to ConnectError on a bad address or I/O error and to UserCancel on
	 * cancellation; onPostExecute reports a failure only when it is not Success.
	 */
	private DocinDownloadFailType downloadFailType = DocinDownloadFailType.Success;
 	/**
 	 * Decrypted address from obtainBookDownloadUrl, or null when the reply carries none or an
 	 * error arrives.
 	 */
 	private String realDownloadPath;
	private String mFileType;

	static final String FULL = "1";// 正式版
	static final String LITE = "2";// 试读版
	
	/**转换下载类型bookType
	 * 
	 * @param type 系统下载Type
	 * @return 后台下载Type
	 */
	private String bookTypeToDownloadTaskType(String type){
		if("11".equals(type)){
			return LITE;
		}else if("12".equals(type)){
			return FULL;
		}else{
			return "";
		}
	}
	
	/**后台下载类型 */
	private String type;
	private String purchasedBookID;
	private String purchasedOrderID;
	
	/**
	 * urls must be non-empty because the file type is read from its first entry.
	 */
	public ShopBookDownloadTask(String downloadId,ArrayList<BookDownloadUrl> urls,String fileName, 
								String type, String purchasedBookID, String purchasedOrderID) {
		super(downloadId,urls,fileName);
		this.mFileType = urls.get(0).getFileType();
		// Stores the server's type code, not the one passed in.
		this.type = bookTypeToDownloadTaskType(type);
		this.purchasedBookID = purchasedBookID;
		this.purchasedOrderID = purchasedOrderID;
	}
	
	@Override
	protected void download() {
		// Starts the background task; the argument is not read.
		downloadTask.execute(0);
	}
	
	@Override
	public void stopDownload() {
		// Cancels the background task; the read loop checks isCancelled after each chunk and
		// stops.
		downloadTask.cancel(true);
	}
	
	DocinAsyncTask<Object, Integer, Boolean> downloadTask = new DocinAsyncTask<Object, Integer, Boolean>() {
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Frees the manager's slot and starts the next task first, then marks this one
			// NotDownload with UserCancel.
			mDownloadManager.removeDownloadTask(ShopBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();

			mDownloadState = DocinDownloadState.NotDownload;
			downloadFailType = DocinDownloadFailType.UserCancel;
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			
			// A task cancelled before running returns without creating folders or files.
			if (isCancelled())
				return false;
			mDownloadState = DocinDownloadState.Prepare;
			
			File dlPath = new File(CloudTools.CLOUD_BOOK_FOLDER);
			if (!dlPath.exists())
				dlPath.mkdirs();
			
			// Picks the first free name: "book" with type "epub" tries book.epub, then
			// book(1).epub, book(2).epub, and so on.
			File f = new File(CloudTools.CLOUD_BOOK_FOLDER+File.separator+mFileName+"."+mFileType);
			int i = 0;
			while(f.exists())			
				f = new File(CloudTools.CLOUD_BOOK_FOLDER+File.separator+mFileName+"("+(++i)+")"+"."+mFileType);
			fileOutPutPath = f.getAbsolutePath();
			
			mDownloadManager.getGobalDownloadListener().onPrepareToDownload(mDownloadId);
			mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
				@Override
				public void onLoop(BookDownloadListener docinDownloadListener) {
					docinDownloadListener.onPrepareToDownload(mDownloadId);
				}
			});
			
			BSNetWoker netWoker = new BSNetWoker(DocinApplication.getInstance());
			// The listener writes realDownloadPath, which is read right after this call, so the
			// address is used only if the callback has run by then; neither callback changes
			// downloadFailType.
			netWoker.obtainBookDownloadUrl(
					new ObtainBookDownloadUrlListener() {
						@Override
						public void onFinish(String download_url) {
							if (download_url != null) {
								realDownloadPath = CloudTools.des.decrypt(download_url);
							} else {
								realDownloadPath = null;
							}
						}
						@Override
						public void onError(String error_code) {
							realDownloadPath = null;
						}
					},
					type,
					purchasedBookID,
					purchasedOrderID
			);
			
			mDownloadState = DocinDownloadState.Downloading;
			URL url;
			int oneTimeRead;
			try {
				// An address that cannot be parsed ends the task with ConnectError.
				url = new URL(realDownloadPath);
			} catch (MalformedURLException e) {
				downloadFailType = DocinDownloadFailType.ConnectError;
				e.printStackTrace();
				return false;
			}
			// Runs once; the while(false) never repeats.
			do {
				HttpURLConnection urlConnection = null;
				InputStream is = null;
				FileOutputStream fo = null;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
					is = urlConnection.getInputStream();
					
					int fileLength = urlConnection.getContentLength();
					int currentDownload = 0;
					
					// The buffer is a tenth of the Content-Length, between 64 and 640 bytes: 3000
					// gives 300, 200 gives 64, and an unknown length of -1 gives 64.
					oneTimeRead = Math.min(640, Math.max(64, fileLength / 10));
					
					byte[] read = new byte[oneTimeRead];

					// Writes under the output path plus ".tmp" so the final name appears only once
					// the whole body is read.
					File outputFile = new File(getFileOutputPath()+".tmp");
					fo = new FileOutputStream(outputFile);
					int lastTimeProgress = 0;
					boolean finished = false;
					do {		
						// Only end of stream, a read of -1, sets finished; stopping because of
						// cancellation leaves it false.
						int readlen = is.read(read);
						if (readlen <= 0) {
							finished = true;
							break;
						}
						currentDownload += readlen;
						fo.write(read, 0, readlen);
						// Truncated percentage: 333 of 1000 bytes gives 33; with an unknown length
						// of -1 it goes negative and onProgressUpdate shows 0.
						int fcurrentDownload = (int) (((float) currentDownload / fileLength) * 100);
						// Sends progress only when the whole percentage changes, not on every
						// chunk.
						if(lastTimeProgress != fcurrentDownload) {
							publishProgress(fcurrentDownload);
						}
						lastTimeProgress=fcurrentDownload;
					} while(!isCancelled());
					
					// Cancelled during the read: deletes the partial ".tmp" file and returns false
					// with no fail type set.
					if (!finished) {
						outputFile.delete();
						fo.close();
						is.close();
						return false;
					}

					fo.close();
					is.close();
					urlConnection.disconnect();
					
					// 下载完成 改名字
					File outputFileReal = new File(getFileOutputPath()+".tmp");
					// 改为真实名字
					File realoutputFile = new File(getFileOutputPath());
					// Gives the file the name that getFileOutputPath reports to listeners on
					// finish.
					outputFileReal.renameTo(realoutputFile);
				} catch (IOException e) {
					// Marks the failure, then closes any stream or connection that was opened; fo
					// and is may be null here.
					downloadFailType = DocinDownloadFailType.ConnectError;
					e.printStackTrace();
					IoUtils.closeQuietly(fo);
					IoUtils.closeQuietly(is);
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					return false;
				} 
			} while (false);
			return true;
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Clamps negative values to 0 before storing progress and notifying the global
			// listener and each looped listener.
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
			// Only a true result with no cancellation counts as finished and passes the output
			// path to listeners.
			if (result && !isCancelled()) {
				mDownloadState = DocinDownloadState.Finish;
				mDownloadManager.getGobalDownloadListener().onDownloadFinish(mDownloadId, getFileOutputPath());
				mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
					@Override
					public void onLoop(BookDownloadListener docinDownloadListener) {
						docinDownloadListener.onDownloadFinish(mDownloadId, getFileOutputPath());
					}
				});
			} else {
				mDownloadState = DocinDownloadState.NotDownload;
				// A false result whose fail type is still Success, as after a cancelled read loop,
				// sends no failure callback.
				if(downloadFailType != DocinDownloadFailType.Success){
					mDownloadManager.getGobalDownloadListener().onDownloadFail(mDownloadId, downloadFailType);
					mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
						@Override
						public void onLoop(BookDownloadListener bookDownloadListener) {
							bookDownloadListener.onDownloadFail(mDownloadId, downloadFailType); 
						}
					});
				}
					
			}
			// Each outcome ends by removing this task from the manager and starting the next
			// queued download.
			mDownloadManager.removeDownloadTask(ShopBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();
		}
	};
	
	/**
	 * Assigned in doInBackground before listeners are told to prepare; null before that.
	 */
	String fileOutPutPath;
	@Override
	public String getFileOutputPath() {
		return fileOutPutPath;
	}
	
	class DocinCloudGetFileInfoListener extends CloudGetFileInfoListener {		
		@Override
		public void onUserNameError() {
			// UserName & PassWord Error
			downloadFailType = DocinDownloadFailType.ConnectError;
		}
		
		@Override
		public void onSuccess(JSONObject jsonObject) {
			String url = jsonObject.optString("url", "");
			if(!"".equals(url)){
				//书源可读
				realDownloadPath = CloudTools.des.decrypt(url);
				downloadFailType = DocinDownloadFailType.Success;
			}else{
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
			// Download Max
			downloadFailType = DocinDownloadFailType.DownloadMax;
		}
	}
}
