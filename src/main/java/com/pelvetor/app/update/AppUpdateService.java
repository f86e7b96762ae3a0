/*
 * Downloads an app package on a background executor once storage permission is granted. The bytes
 * go into a ".tmp" file, and when ranges are supported a ".cfg" file holds the byte count so a
 * later run can resume. Progress (message what 0, "percent") and the final result (what 1,
 * "downloadResult" and "fileName") are posted to the handler from setHandler, which must be set
 * before downloadStart because both send methods use it without a null check. Per-download state
 * is kept in instance fields, not in the task. getInputStream must run before writeFile because it
 * sets fileSize and may reset downloadStartPos. Result codes are 0 for done or already cached, 1
 * for low space, 2 for failure and -1 for cancelled.
 */
package com.pelvetor.app.update;

import com.pelvetor.zlibrary.ui.android.R;
import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelvetor.home.DocinHomeActivity;

import app.cloud.CloudSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import app.cover.CacheFiles;

import util.ToastUtil2;

import permission.PermissionHelper;

import executor.BackgroundExecutor;

import http.UrlConnections;

import download.BufferedRandomAccessFile;

public class AppUpdateService extends Service {

	/**
	 * The same id is used to show and to remove the notification, so a call to notifyMessage
	 * replaces the one already on screen.
	 */
	public static final int NOTIFICATION_ID = 1000;

	// notify handler
	private AppUpdateManager.UpdateHandler handler;
	// binder
	private final AppUpdateBinder appUpdateBinder = new AppUpdateBinder();
	// cache & config files
	private File cacheFile;
	private File configFile;

	/**
	 * This is the Content-Length of the last response, or -1 when it is unknown. For a 206 reply
	 * it counts only the remaining bytes, so the full size is downloadStartPos + fileSize.
	 */
	private long fileSize = 0L;
	private long downedSize = 0L;
	// download percentage
	private int downloadPercentage = 0;
	// is download cancelled
	private volatile boolean isCancelUpdate = false;
	// notification handler
	private NotificationManager notificationManager = null;
	// notification
	private Notification notification = null;

	/**
	 * This is the byte offset where writing resumes. It is loaded from the config file and reset
	 * to 0 when the server answers 200.
	 */
	private int downloadStartPos = 0;
	private HttpURLConnection httpConn;

	// app file path
	private String savePath;

	/**
	 * is http request occurs error check
	 */
	private boolean checkIsHttpError() {
		// Returns true only when the cache file has reached its expected length, is under 1024
		// bytes and contains HTML, HEAD and BODY in any case. That pattern means the server sent
		// an error page instead of the package.
		if (cacheFile != null) {
			if (cacheFile.isFile()) {
				if (cacheFile.exists()) {
					// An unknown size (-1) counts as 0. With start 0 and fileSize -1, any file
					// length passes this test.
					if ((cacheFile.length() >= downloadStartPos + (fileSize <= 0 ? 0 : fileSize))) {
						if (cacheFile.length() < 1024) {
							BufferedReader fileReader = null;
							try {
								fileReader = new BufferedReader(new FileReader(cacheFile));
								// The char buffer is sized from the byte length. This cannot
								// overflow because the file is known to be under 1024 bytes.
								char[] temp = new char[(int) cacheFile.length()];
								fileReader.read(temp);
								String httpErrTagStr = new String(temp);
								if (httpErrTagStr.length() > 0) {
									httpErrTagStr = httpErrTagStr.toUpperCase();
									if (httpErrTagStr.contains("HTML") && httpErrTagStr.contains("HEAD") && httpErrTagStr.contains("BODY")) {
										return true;
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (fileReader != null) {
									try {
										fileReader.close();
									} catch (IOException e) {
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * del config file
	 */
	private void deleteConfigFile() {
		if (configFile != null) {
			if (configFile.isFile()) {
				if (configFile.exists()) {
					configFile.delete();
				}
			}
		}
	}

	/**
	 * create a config file
	 */
	private File getConfigFile(String name) throws IOException {
		// The config file sits next to the save path with a ".cfg" suffix. It is created empty
		// when it does not exist.
		File file = new File(name + ".cfg");
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * get InputStream from a url
	 */
	private InputStream getInputStream(boolean isSupportRange, int startPos, String downloadUrl) {
		InputStream inputStream = null;
		try {
			httpConn = UrlConnections.openConnection(downloadUrl);
			if (isSupportRange) {
				// Asks for everything from startPos to the end; for example, startPos 5000 sends
				// "bytes=5000-". Identity encoding keeps Content-Length equal to the raw byte
				// count that is written.
				httpConn.setRequestProperty("Range", "bytes=" + startPos + "-");
				httpConn.setRequestProperty("Accept-Encoding", "identity");
			}
			httpConn.setRequestProperty("Connection", "close");
			// Reading the length sends the request. On a 206 reply it is the length of the
			// remaining range only.
			fileSize = httpConn.getContentLength();
			httpConn.getResponseMessage();
			int responseCode = httpConn.getResponseCode();
			// Any other status leaves the stream null, and the task reports result 2.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				// A 200 reply means the server ignored Range, so writing restarts at offset 0 over
				// the old partial bytes.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// full content returned, write from the beginning
					downloadStartPos = 0;
				}
				inputStream = httpConn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * create a cache file
	 */
	private File getSaveFile(String name) throws IOException {
		// The partial download lives under a ".tmp" suffix and is renamed to savePath only on
		// success.
		File file = new File(name + ".tmp");
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * init notification
	 */
	private void initNotification() {
		long when = System.currentTimeMillis();
		String CHANNEL_ID = "NotificationChannel_Update";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
		builder.setTicker(getString(R.string.download));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.logo_docin_logo_topbar);
		} else {
			builder.setSmallIcon(R.drawable.logo_docin_logo_min);
		}

		builder.setWhen(when);
		builder.setAutoCancel(true);
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_downImage);
		contentView.setTextViewText(R.id.tvProcess, "0%");
		contentView.setImageViewResource(R.id.imageView1, R.drawable.logo_docin_logo_min);
		builder.setContent(contentView);
		Intent intent = new Intent(AppUpdateService.this, DocinHomeActivity.class);
		// Tapping the notification opens the home activity.
		PendingIntent contentIntent = PendingIntent.getActivity(AppUpdateService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		notification = builder.build();
	}

	/**
	 * read file's download pos
	 */
	private int readDownloadProgress(String name) {
		// Parses the first line of the ".cfg" file as the resume offset and clamps negative values
		// to 0. A missing, empty or unreadable file yields 0, and getConfigFile creates the file
		// as a side effect.
		int value = 0;
		RandomAccessFile configRAF = null;
		try {
			final File configFile = getConfigFile(name);
			configRAF = new RandomAccessFile(configFile, "rwd");
			if (configFile.exists() && configFile.length() > 0) {
				value = Integer.valueOf(configRAF.readLine());
				value = value >= 0 ? value : 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (configRAF != null) {
				try {
					configRAF.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return value;
	}

	/**
	 * send download info to custom code
	 */
	private void sendDownloadProgress(int progress) {
		Message message = Message.obtain();
		message.what = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("percent", progress);
		message.setData(bundle);
		// The handler is used without a null check, so it must be set before any download runs.
		handler.sendMessage(message);
	}

	/**
	 * send download result to custom code
	 */
	private void sendDownloadResult(int resultCode, String fileName) {
		Message message = Message.obtain();
		message.what = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("downloadResult", resultCode);
		bundle.putString("fileName", fileName);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * write file
	 */
	private File writeFile(boolean isSupportRange, InputStream inputStream, long fileSize) {
		BufferedRandomAccessFile cacheRAF = null;
		RandomAccessFile configRAF = null;
		try {
			cacheFile = getSaveFile(savePath);
			cacheRAF = new BufferedRandomAccessFile(cacheFile, "rwd");
			// Counting starts at the resume offset, so the percentage includes bytes saved by
			// earlier runs.
			downedSize = downloadStartPos;
			cacheRAF.seek(downloadStartPos);
			long preSavedTime = 0, curSavedTime;
			if (isSupportRange) {
				configFile = getConfigFile(savePath);
				configRAF = new RandomAccessFile(configFile, "rwd");
			}
			byte[] temp = new byte[1024 * 4];
			int len;
			while ((len = inputStream.read(temp)) != -1) {
				cacheRAF.write(temp, 0, len);
				downedSize += len;
				curSavedTime = System.currentTimeMillis();
				// Progress saves and messages are limited to one per 200 ms. Because preSavedTime
				// starts at 0, the first chunk always triggers one.
				if (curSavedTime - preSavedTime > 200) {
					if (isSupportRange) {
						configRAF.seek(0);
						// Overwrites the stored count from offset 0 as decimal text, which
						// readDownloadProgress reads back with readLine.
						configRAF.write(String.valueOf(downedSize).getBytes());
					}
					int tempDownloadPercentage = downloadPercentage;
					if (isSupportRange) {
						// For example, a run resumed at 40000 with 60000 bytes remaining, once
						// downedSize is 70000, gives 70000*100/100000 = 70.
						downloadPercentage = (int) (((float) downedSize * 100) / (downloadStartPos + fileSize));
					} else {
						downloadPercentage = (int) (((float) downedSize * 100) / (fileSize));
					}
					// A message is sent only when the whole-number percentage changes, which
					// spares the handler duplicate updates.
					if (downloadPercentage != tempDownloadPercentage) {
						sendDownloadProgress(downloadPercentage);
					}
					preSavedTime = curSavedTime;
				}
				// The flag is volatile because cancelUpdate sets it from another thread. It is
				// checked after each 4 KB chunk.
				if (isCancelUpdate) {
					// keep the partial file and remember how far it got
					cacheRAF.close();
					cacheRAF = null;
					// The final count is saved so the next ranged run resumes exactly where this
					// one stopped.
					if (isSupportRange && configRAF != null) {
						configRAF.seek(0);
						configRAF.write(String.valueOf(downedSize).getBytes());
					}
					return null;
				}
			}
			// A short read against a known length returns null. The ".tmp" and ".cfg" files stay
			// on disk for a later resume.
			if (fileSize > 0 && downedSize < downloadStartPos + fileSize) {
				return null;
			}
			// Only a body that passes the HTML check deletes the config and is renamed into place.
			// A failed rename also yields null.
			if (!checkIsHttpError()) {
				final File newFile = new File(savePath);
				deleteConfigFile();
				return cacheFile.renameTo(newFile) ? newFile : null;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (cacheRAF != null) {
					cacheRAF.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (configRAF != null) {
					configRAF.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AppUpdateBinder extends Binder {
		public AppUpdateService getService() {
			return AppUpdateService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelNotification();
	}

	/**
	 * set whether the download task is cancelled
	 */
	public void cancelUpdate(boolean isCancelUpdate) {
		this.isCancelUpdate = isCancelUpdate;
	}

	/**
	 * Starts the download only after WRITE_EXTERNAL_STORAGE is granted. On denial nothing runs and
	 * no result message is sent.
	 */
	public void downloadStart(final boolean isSupportRange, final String url, final String apkName) {
		PermissionHelper.request("读写存储权限需要授权，否则将不能正常使用",
				new PermissionHelper.PermissionCallback() {
					@Override
					public void onGranted() {
						ToastUtil2.getInstance().show("已开启下载，请在下载完成后安装");
						DownloadTask2 downloadTask = new DownloadTask2(isSupportRange, url, apkName);
						BackgroundExecutor.getInstance().execute(downloadTask);
					}

					@Override
					public void onDenied() {

					}
				},
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public class DownloadTask2 implements Runnable {
		public boolean isSupportRange;
		public String url;
		public String key;
		public String fileName;
		public InputStream stream = null;
		public int resultCode = 0;

		public DownloadTask2(boolean isSupportRange, String url, String key) {
			this.isSupportRange = isSupportRange;
			this.url = url;
			this.key = key;
		}

		@Override
		public void run() {
			this.fileName = CacheFiles.getApkName(key);

			// An already-cached package is reported as success without any network access.
			if (CacheFiles.isAppCacheExists(fileName)) {
				resultCode = 0;
				sendDownloadResult(resultCode, fileName);
				return;
			}

			if (CacheFiles.hasEnoughSpace()) {
				try {
					CacheFiles.getAppCacheDir();
					savePath = CloudSettings.bookShelfDir + "AppCache" + File.separator + fileName;
					// resume from the last saved position
					if (isSupportRange) {
						// The resume offset is loaded only for ranged downloads.
						downloadStartPos = readDownloadProgress(savePath);
					}
					// send 0% event
					sendDownloadProgress(0);

					stream = getInputStream(isSupportRange, downloadStartPos, url);
					if (stream != null) {
						// write file
						if (writeFile(isSupportRange, stream, fileSize) == null) {
							// A null file means result 2, or -1 when the cancel flag was set.
							resultCode = 2;
							if (isCancelUpdate) {
								resultCode = -1;
							}
						} else {
							resultCode = 0;
						}
					} else {
						resultCode = 2;
					}
				} catch (Exception e) {
					resultCode = 2;
					e.printStackTrace();
				} finally {
					try {
						if (stream != null) {
							stream.close();
						}
						// A failure while closing or disconnecting overrides the result with 2,
						// even after a successful write.
						UrlConnections.disconnect(httpConn);
					} catch (Exception e) {
						resultCode = 2;
						e.printStackTrace();
					}
				}
			} else {
				// Code 1 means there was not enough space, and no request was made.
				resultCode = 1;
			}
			sendDownloadResult(resultCode, fileName);
		}
	}

	public Notification getNotification() {
		return notification;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	/**
	 * cancel notification display
	 */
	public void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}

	/**
	 * notify notification status
	 */
	public void notifyMessage() {
		if (notification != null && notificationManager != null) {
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return appUpdateBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it has been killed.
		return Service.START_STICKY;
	}

	/**
	 * This must be called before downloadStart, because both send methods post to this handler.
	 */
	public void setHandler(AppUpdateManager.UpdateHandler handler) {
		this.handler = handler;
	}

}
