/*
 * Downloads an update APK in the background and hands it to the system package installer.
 * onStartCommand reads the download URL and file name from the intent and starts HttpThread, which
 * streams the file to a cache folder on external storage and posts progress, completion or error
 * messages to progressHandler on the main thread. The handler updates an ongoing progress
 * notification, launches the installer when done, or shows a toast on failure. The static
 * isDownLoad flag is shared by all of these: it blocks a second start, keeps the read loop
 * running, and is cleared by the handler or the broadcast receiver to end it.
 */
package com.pelvetor.reader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import util.AppContext;

public class UpdateNewAPKService extends Service {
	private final int NF_ID = 1111;
	private final int OVER_ID = 1000;
	/**
	 * Content length reported by the server, written by the download thread and read by the
	 * handler; it is -1 when the length is unknown.
	 */
	private int fileSize;
	private String install_apk_url = "";
	private String install_apk_name = "";
	/**
	 * While true, a new start request is refused and the read loop keeps going; clearing it from
	 * any thread makes the loop exit after its current chunk.
	 */
	public static boolean isDownLoad = false;
	private NotificationManager manager = null;
	private Notification notification = null;
	/**
	 * Full target path, set by the download thread before any message is sent, so the handler can
	 * use it on completion.
	 */
	private String fileName = "";
	private int progressBarValue = 0;
	private HttpThread thread = null;

	private final int FILE_DOWNLOADING = 0;
	private final int DOWNLOAD_OVER = 1;
	private final int DOWNLOAD_ERROR = 2;
	private final int NOTIFICATION_ID = 3;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posts the ongoing notification at 0% as soon as the service exists, before any download
		// has started.
		notification = startDownloadProgressNotification("下载更新包",
				0, NF_ID);
		manager.notify(NF_ID, notification);
		isDownLoad = false;
		IntentFilter itf = new IntentFilter();
		itf.addAction("fucku");
		// The receiver clears isDownLoad and stops the service, so the running loop ends after its
		// next read.
		AppContext.registerNotExported(this, br, itf);
		L.l("============================onCreate");
	}
	@Override
	public boolean onUnbind(Intent intent) {
		L.l("============================onUnbind");
		return super.onUnbind(intent);
	}
	@Override
	public void onRebind(Intent intent) {
		L.l("============================onRebind");
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.l("============================onStartCommand");
		// Only one download runs at a time; a repeated start just shows a toast and leaves the
		// running thread alone.
		if (isDownLoad) {
			Toast.makeText(getApplicationContext(), "更新包已经在下载,请稍等",
					Toast.LENGTH_LONG).show();
			return super.onStartCommand(intent, flags, startId);
		}
		Toast.makeText(getApplicationContext(), "最新包将被下载,请进入提示窗口查看下载进度！",
				Toast.LENGTH_SHORT).show();

		// A null intent starts no thread, so isDownLoad stays false.
		if (intent != null) {
			install_apk_url = intent
					.getStringExtra("updateurl");
			install_apk_name = intent.getStringExtra("updatename");

			isDownLoad = true;
			thread = new HttpThread(progressHandler);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		L.l("-----return: "+super.onStartCommand(intent, flags, startId));
		return super.onStartCommand(intent, flags, startId);
	}

	private Notification startDownloadProgressNotification(String name,
			int progress, int type) {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification);

		// A negative progress shows an indeterminate bar with no text; otherwise the value is
		// taken as a percentage out of 100.
		if (progress < 0) {
			contentView.setTextViewText(R.id.downloadinfo, "");
			contentView.setProgressBar(R.id.progressbar, 100, 0, true);
		} else {
			contentView.setTextViewText(R.id.downloadinfo, progress + "%");
			contentView.setProgressBar(R.id.progressbar, 100, progress, false);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		Notification notification = new Notification();

		notification.icon = android.R.drawable.stat_sys_download;
		// Only the download-progress id gets an ongoing notification that the user cannot swipe
		// away; any other id is auto-cancelled when tapped.
		if (type == NF_ID)
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		notification.when = OVER_ID;
		return notification;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the progress notification and unregisters the receiver registered in onCreate,
		// so the two calls stay paired.
		manager.cancel(NF_ID);
		unregisterReceiver(br);
	}

	/**
	 * Created during service construction, this handler runs its messages on the main thread,
	 * where the notification and the installer activity are handled.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress value is a byte count, not a percentage; messages sent with
			// sendEmptyMessage carry an empty bundle, so it reads 0.
			Bundle b = msg.getData();
			int _progress = b.getInt("progress");
			progressBarValue = _progress;
			switch (msg.what) {
			case FILE_DOWNLOADING:
				if (_progress == -1) {
					L.l("_progress == -1: "+fileName);
					notification = new Notification(
							android.R.drawable.stat_sys_download_done, "",
							System.currentTimeMillis());
					Uri uri = Uri.parse(fileName);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					L.l("&&&&&&&&&&& uri : "+(uri == null)+"   it: "+(it==null));
					it.setData(uri);
					it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					it.setClassName("com.android.packageinstaller",
							"com.android.packageinstaller.PackageInstallerActivity");
				} else {
					NumberFormat numberFormat = NumberFormat.getInstance();
					numberFormat.setMaximumFractionDigits(0);
					// Turns bytes into a whole-number percentage, for example 500000 of 2000000
					// bytes gives 25%; with an unknown length the text is empty.
					String result = fileSize > 0 ? numberFormat.format((float) _progress
							/ (float) fileSize * 100) + "%" : "";

					notification.contentView.setTextViewText(R.id.downloadinfo,
							result);
					notification.contentView
							.setTextViewText(
									R.id.download_notification_title,
									install_apk_name);
					// The bar's maximum is the byte length itself; when that is unknown or zero,
					// the bar switches to indeterminate.
					notification.contentView.setProgressBar(R.id.progressbar,
							fileSize, progressBarValue, fileSize <= 0);
					notification.contentView.setTextViewText(R.id.downloadinfo, "进度"
							+ result);
					manager.notify(NF_ID, notification);
				}
				break;

			case DOWNLOAD_OVER:
				// Clearing the flag ends the read loop and allows a later download.
				isDownLoad = false;
				manager.cancel(NF_ID);
				notification = startDownloadProgressNotification("下载完毕", 0, OVER_ID);
				notification = new Notification(
						android.R.drawable.stat_sys_download_done, "下载完毕",
						System.currentTimeMillis());
				Uri uri = Uri.fromFile(new File(fileName));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK is needed because the activity is started from a Service context rather
				// than an Activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				it.setClassName("com.android.packageinstaller",
						"com.android.packageinstaller.PackageInstallerActivity");
				startActivity(it);
				break;

			case DOWNLOAD_ERROR:
				isDownLoad = false;
				manager.cancel(NF_ID);
				Toast.makeText(getApplicationContext(), "下载出错 ,请稍后再试",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if ("fucku".equals(intent.getAction())) {
				isDownLoad = false;
				stopSelf();
			}
		}
	};

	class HttpThread extends Thread {
		private Handler mHandler;

		public HttpThread(Handler handler) {
			mHandler = handler;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;

			InputStream is = null;
			FileOutputStream fos = null;
			int i = 0;
			try {
				Bundle bundle = new Bundle();
				try {
					URL url = new URL(install_apk_url);
					// The name comes from the start intent, so the resolved path is checked to
					// stay inside the cache folder before anything is written.
					fileName = MM.getSDPath() + "/DocIn/cache/"
							+ install_apk_name;// 取得文件名
					if (!isInsideFolder(new File(MM.getSDPath() + "/DocIn/cache/"),
							new File(fileName))) {
						throw new IOException("Invalid file name: " + install_apk_name);
					}

					fos = new FileOutputStream(fileName);// 初始化文件
					L.l(install_apk_url);
					connection = (HttpURLConnection) url.openConnection();

					connection.setDoInput(true);
					int connTime = 60000;
					connection.setConnectTimeout(connTime);
					connection.connect();
					fileSize = connection.getContentLength();

					// pos counts the bytes written so far; size is the result of the latest read.
					int size = 0, pos = 0;
					byte[] b = new byte[1024];
					is = connection.getInputStream();

					int currentSize = 1000;// 这里就是1秒
					long startTime = System.currentTimeMillis(); // 获取开始时间
					long endTime = System.currentTimeMillis(); // 获取结束时间

					int errorNetwork = 0;
					int lastLocation = 0;
					do {
						size = is.read(b);
						// At end of stream with an unknown length, the data read so far counts as
						// complete; with a known length, a short file is an error, and a full one
						// needs no message because the loop already sent completion when pos
						// reached fileSize.
						if (size == -1) {
							Message endMsg = new Message();
							endMsg.setData(bundle);
							if (fileSize < 0) {
								endMsg.what = DOWNLOAD_OVER;
								mHandler.sendMessage(endMsg);
							} else if (pos != fileSize) {
								endMsg.what = DOWNLOAD_ERROR;
								mHandler.sendMessage(endMsg);
							}
							break;
						}

						fos.write(b, 0, size);// 读取多少，就要写入多少文件。
						pos += size;
						// The same Bundle is attached to every message, so a message handled later
						// reads the newest byte count.
						bundle.putInt("progress", pos);

						Message msg = new Message();
						msg.setData(bundle);
						if (pos == fileSize) {
							msg.what = DOWNLOAD_OVER;
							mHandler.sendMessage(msg);
						} else {
								// Counts consecutive passes in which pos did not move since the
								// last pass, and reports an error after more than ten.
								if(pos == lastLocation) errorNetwork++;
								else errorNetwork = 0;
							if(errorNetwork > 10){
								msg.what = DOWNLOAD_ERROR;
								mHandler.sendMessage(msg);
							}
							
							msg.what = FILE_DOWNLOADING;
							endTime = System.currentTimeMillis(); // 获取当前时间
							// Progress is posted at most about once per second to limit
							// notification updates.
							if ((endTime - startTime) >= currentSize) {// 每过一秒发送一次消息
								startTime = endTime;
								mHandler.sendMessage(msg);
							}
						}
						lastLocation = pos;
						
					} while (isDownLoad);
					fos.close();// 关闭数据流
					is.close();
					connection.disconnect();
					L.l("EveryThing is close");
				} catch (Exception e1) {
					e1.printStackTrace();
					// Any failure while opening, checking the path or reading, including the path
					// check, is reported to the handler as a download error.
					mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {

				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
					if (connection != null) connection.disconnect();
				} catch (Exception ex) {
					showToastHandler.sendEmptyMessage(i);
					manager.cancel(OVER_ID);
					ex.printStackTrace();
				}
				// The service stops itself whether the download succeeded or failed.
				stopSelf();
			}
		}
	}

	/**
	 * 关闭下载出错时提示网络异常
	 */
	private Handler showToastHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), "网络异常！中断下载！",
					Toast.LENGTH_SHORT).show();
		};
	};
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Adds a trailing separator so a sibling such as /x/cache2 is not taken as being inside
		// /x/cache.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
	    public boolean verify(String hostname, SSLSession session) {
	        return true;
	    }
	};
}
