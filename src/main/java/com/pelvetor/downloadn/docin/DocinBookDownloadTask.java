/*
 * Downloads one book on a background task after first asking the cloud book service for its
 * encrypted download address. doInBackground picks a free file name, notifies the manager's global
 * listener and each looped listener, then requests the address through a controller whose
 * DocinCloudGetFileInfoListener writes realDownloadPath and downloadFailType. The body is streamed
 * into a ".tmp" file, renamed when complete, and the server is told the download finished.
 * onPostExecute or onCancelled then reports the outcome, removes this task from the manager and
 * asks it to start the next one.
 */
package com.pelvetor.downloadn.docin;

import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudBookControler;
import com.pelvetor.cloud.bean.CloudNetWorkListener.CloudGetFileInfoListener;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.MM;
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

/**
 * 
 * 获得下载Url不是静态的
 * */
public class DocinBookDownloadTask extends BookDownloadTask{
	
	public static final String DLKEY = "DocinBookDownloadTask";

	/**
	 * Starts as Success and is overwritten by the address listener, by I/O errors and by
	 * cancellation; onPostExecute reports a failure only when it differs from Success.
	 */
	private DocinDownloadFailType downloadFailType = DocinDownloadFailType.Success;
 	/**
 	 * Decrypted address from the "url" field of the cloud reply; stays null if onSuccess never
 	 * sets it.
 	 */
 	private String realDownloadPath;
	private String mFileType;
	
	public DocinBookDownloadTask(String downloadId,ArrayList<BookDownloadUrl> urls,String fileName) {
		super(downloadId,urls,fileName);
		// Takes the file type from the first URL only, so urls must be non-empty or get(0) throws
		// IndexOutOfBoundsException.
		mFileType = urls.get(0).getFileType();
	}
	
	@Override
	protected void download() {
		// Starts the background task below; the passed 0 is not read by doInBackground.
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
			// Marks the task as not downloaded with UserCancel, then frees the manager's slot so
			// the next queued download can start.
			mDownloadState = DocinDownloadState.NotDownload;
			downloadFailType = DocinDownloadFailType.UserCancel;
			mDownloadManager.removeDownloadTask(DocinBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			
			// Checks for cancellation before any file or network work, so a task cancelled while
			// queued touches nothing.
			if (isCancelled())
				return false;
			mDownloadState = DocinDownloadState.Prepare;
			
			File dlPath = new File(CloudTools.CLOUD_BOOK_FOLDER);
			if (!dlPath.exists())
				dlPath.mkdirs();
			
			// Chooses the first free name: for mFileName "book" and type "pdf" it tries book.pdf,
			// then book(1).pdf, book(2).pdf, until one does not exist.
			File f = new File(CloudTools.CLOUD_BOOK_FOLDER+File.separator+mFileName+"."+mFileType);
			int i = 0;
			while(f.exists())			
				f = new File(CloudTools.CLOUD_BOOK_FOLDER+File.separator+mFileName+"("+(++i)+")"+"."+mFileType);
			fileOutPutPath = f.getAbsolutePath();
			
			// Fires onPrepareToDownload once on the global listener and once for each listener in
			// the manager's loop.
			mDownloadManager.getGobalDownloadListener().onPrepareToDownload(mDownloadId);
			mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
				@Override
				public void onLoop(BookDownloadListener docinDownloadListener) {
					docinDownloadListener.onPrepareToDownload(mDownloadId);
				}
			});

			CloudBookControler bookControler = new CloudBookControler ( DocinApplication.getInstance());
			CloudUserControler userControler  = new  CloudUserControler (DocinApplication.getInstance());
			// Logged-in users request the address with their credentials, others with the device
			// identifiers; both pass a new listener that sets realDownloadPath and
			// downloadFailType.
			if(userControler.isLogin()) {
				// 登录状态下操作  
				bookControler.toGetBooksMessage(userControler.UserName,userControler.PassWord, mDownloadId, false, new DocinCloudGetFileInfoListener());
			} else {
				//未登陆状态下操作
	     		 bookControler.toGetBooksMessageNoLogin(CloudUserControler.OpenUDID, CloudUserControler.DESOpenUDID, mDownloadId, new DocinCloudGetFileInfoListener());
			}
			// Reads downloadFailType right after the request, so it reflects the reply only if the
			// listener has been called by the time the request returns; a refused or failed reply
			// stops here and onPostExecute reports it.
			if(downloadFailType != DocinDownloadFailType.Success || isCancelled())
			    return false;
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
					// The do-while(false) runs its body exactly once.
					do {
						
						HttpURLConnection urlConnection = null;
						InputStream is = null;
						FileOutputStream fo = null;
						try {
							urlConnection = (HttpURLConnection) url.openConnection();
							is = urlConnection.getInputStream();
							
							// getContentLength returns -1 when the server sends no length.
							int fileLength = urlConnection.getContentLength();
							int currentDownload = 0;
							
							// The buffer is a tenth of the length, kept between 64 and 640 bytes:
							// 5000 gives 500, 300 gives 64, 100000 gives 640, and an unknown
							// length of -1 gives 0 and so 64.
							oneTimeRead = Math.min(640, Math.max(64, fileLength / 10));
							
							byte[] read = new byte[oneTimeRead];
		
							// Writes to the output path plus ".tmp" so a half-written book never
							// sits under the final name.
							File outputFile = new File(getFileOutputPath()+".tmp");
							fo = new FileOutputStream(outputFile);
							int lastTimeProgress = 0;
							boolean finished = false;
							do {		
								// A read of -1 at end of stream is the only way finished becomes
								// true; leaving the loop through isCancelled keeps it false.
								int readlen = is.read(read);
								if (readlen <= 0) {
									finished = true;
									break;
								}
								currentDownload += readlen;
								fo.write(read, 0, readlen);
								// Truncated percentage: 250 of 1000 bytes gives 25; with an
								// unknown length of -1 the result is negative, which
								// onProgressUpdate clamps to 0.
								int fcurrentDownload = (int) (((float) currentDownload / fileLength) * 100);
								// Publishes only when the whole percentage changes, so a large
								// file sends about one update per percent instead of one per
								// chunk.
								if(lastTimeProgress != fcurrentDownload) {
									publishProgress(fcurrentDownload);
								}
								lastTimeProgress=fcurrentDownload;
							} while(!isCancelled());
							
							// Cancelled mid-stream: removes the partial file and returns false
							// without setting a fail type.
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
							// Moves the finished ".tmp" file to the chosen name that
							// getFileOutputPath hands to listeners.
							outputFileReal.renameTo(realoutputFile);

							// Once the file is in place, tells the server the download finished,
							// using credentials when logged in and the device identifier
							// otherwise.
							if(userControler.isLogin()) {	
								// 当用户已经登录账号 调用下载完成统计
								MM.sysout("docindownload", "登录下载计数");
								bookControler.toCallDownLoadFinish(userControler.UserName, userControler.PassWord, mDownloadId);
							} else {
								// 当用户没有登录账号下载完成
								MM.sysout("docindownload", "未登录下载计数");
								bookControler.toDownloadFinishNoUserName(CloudUserControler.OpenUDID, true);
							}
						} catch (IOException e) {
							// Closes whatever was opened before the failure; fo and is may still
							// be null here.
							IoUtils.closeQuietly(fo);
							IoUtils.closeQuietly(is);
							if (urlConnection != null)
								urlConnection.disconnect();
							downloadFailType = DocinDownloadFailType.ConnectError;
							e.printStackTrace();
							return false;
						} 
					} while (false);
				return true;
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Negative percentages become 0 before being stored in progress and sent to the global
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
			// Success needs both a true result and no cancellation; only then is the state Finish
			// and the final path passed to listeners.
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
				// A false result whose fail type is still Success, such as after a cancelled read
				// loop, changes the state but sends no failure callback.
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
			// Every outcome ends by removing this task from the manager and starting the next
			// queued one.
			mDownloadManager.removeDownloadTask(DocinBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();
		}
	};
	
	/**
	 * Set in doInBackground before any listener is notified; null until then.
	 */
	String fileOutPutPath;
	@Override
	public String getFileOutputPath() {
		return fileOutPutPath;
	}
	
	/**
	 * Maps each reply of the address request to a fail type: only onSuccess with a non-empty "url"
	 * sets Success and the decrypted path, onDownloadMax sets DownloadMax, and every other
	 * callback sets ConnectError.
	 */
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
