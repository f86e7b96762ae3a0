/*
 * Downloads a file from a URL on a background thread into dir/fileName.subfix and then opens it
 * with the package installer. Progress reaches the UI through the handler, which updates the
 * notification that showNotification builds. The handler reads notification and
 * notificationManager, which only showNotification sets, so it must run before downloadApk. Byte
 * counts, the target file and the downloading flag are instance fields shared between the worker
 * thread and the handler.
 */
package com.pelvetor.cloud.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.pelvetor.zlibrary.ui.android.R;

import app.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.simonvt.messagebar.MessageBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkDownloader {

	private File apkFile;
	private int notificationId = 1;
	/**
	 * Bytes written so far. It starts at 0 for a new instance and is compared with totalBytes for
	 * both the loop bound and the progress ratio.
	 */
	private long downloadedBytes;
	/**
	 * Content length from the response entity. It is negative when the server gives no length,
	 * which makes the loop read until end of stream.
	 */
	private long totalBytes;
	private NotificationManager notificationManager;
	private Notification notification;
	
	MessageBar messageBar;
	Context context;
	
	public ApkDownloader(Context context) {
		this.context = context;
	}

	/**
	 * 显示通知
	 */
	public void showNotification() {
		// Any exception while building or posting the notification is swallowed, and nothing is
		// shown then.
		try {
			notificationManager = ((NotificationManager) context	.getSystemService(Context.NOTIFICATION_SERVICE));
			int icon = R.drawable.ic_launcher;
			notification = new Notification(icon, "", System.currentTimeMillis());
			// The ongoing flag keeps the notification from being swiped away until the handler
			// cancels it or switches it to auto-cancel.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
	
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.activity_splash_notification);
			contentView.setTextViewText(R.id.download_notification_title,"ExampleApp.apk");
			notification.contentView = contentView;
	
			// Tapping the notification reopens the class of the passed context.
			Intent notificationIntent = new Intent(context, context.getClass());
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			notification.contentIntent = contentIntent;
			notificationManager.notify(notificationId, notification);
		} catch(Exception e) {
			
		}
	}
	
	public void downloadApk(MessageBar messageBar, final String path,	final String fileName, final String dir, final String subfix) {
		this.messageBar = messageBar;
		new Thread(new Runnable() {
			public void run() {
				// downloading is set here and never cleared in this class, so only the first call
				// on an instance downloads; later threads see true and exit.
				if (!downloading) {
					downloading = true;
					apkFile = new File(dir + "/" + fileName + "." + subfix);
					
					// The old file is deleted and recreated empty, so the append-mode stream
					// opened below starts writing at byte zero.
					if (apkFile.exists()) {
						apkFile.delete();
					}
					
					if (!apkFile.exists()) {
						if(!apkFile.getParentFile().mkdirs()) {
							
						}
						try {
							apkFile.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					
					HttpClient client = null;
					FileOutputStream fos = null;
					InputStream is = null;
					try {
						client = new DefaultHttpClient();
						HttpGet get = new HttpGet(path);
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();
						totalBytes = entity.getContentLength();
						get.addHeader("Range", "bytes="+ downloadedBytes +"-" +(totalBytes - 1));
						fos = new FileOutputStream(apkFile, true);
						byte[] buf = new byte[1024 * 8];
						is = entity.getContent();
						int ch = -1;
						int downloadCount = 0;
						
						// With a known length, an early end of stream throws and is reported as a
						// failure. With an unknown length, end of stream simply ends the loop.
						while (totalBytes < 0 || downloadedBytes < totalBytes) {
							ch = is.read(buf);
							if (ch == -1) {
								if (totalBytes < 0) {
									break;
								}
								throw new IOException("stream ended early");
							}
							downloadedBytes += ch;
							downloadCount += ch;
							fos.write(buf, 0, ch);
							// A progress message goes out once more than 1% of totalBytes has
							// built up since the last one. For 1,000,000 bytes and 8 KB reads,
							// that is after two reads (16,384 bytes), giving progress 1. With a
							// negative totalBytes the ratio is negative, so no progress is sent.
							if (Float.parseFloat(Integer.toString(downloadCount))/ Float.parseFloat(Long.toString(totalBytes)) > 0.01) {
								progress = (int) ((Float.parseFloat(Long.toString(downloadedBytes)) / Float.parseFloat(Long.toString(totalBytes))) * 100);
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.arg1 = progress;
								handler.sendMessage(msg);
								downloadCount = 0;
							}
						}
	
						// On completion, message 0 cancels the notification and the installer is
						// launched on the saved file.
						if (totalBytes < 0 || downloadedBytes >= totalBytes) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);
	
							Intent intent = new Intent();
							// NEW_TASK is needed because the context may not be an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
							context.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					} finally {
						IoUtils.closeQuietly(is);
						IoUtils.closeQuietly(fos);
						if (client != null) {
							client.getConnectionManager().shutdown();
						}
					}
				}
			}
		}).start();
	}
	
	int progress = 0;
	boolean downloading = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * handleMessage runs there and not on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				notificationManager.cancel(notificationId);
				break;
			case 1:
				int rate = msg.arg1;
				// Below 100 the custom view shows the percentage and bar. At 100 the notification
				// becomes auto-cancelling and loses its custom view.
				if (rate < 100) {
					RemoteViews contentviews = notification.contentView;
					contentviews.setTextViewText(R.id.downloadinfo, rate + "%");
					contentviews.setProgressBar(R.id.downLoadProgress, 100, rate,false);
				} else {
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView = null;
				}
				notificationManager.notify(notificationId, notification);
				break;
			case 2:
				notificationManager.cancel(notificationId);
				messageBar.show("安装包下载失败，请到电子市场自行下载！", "Button", R.drawable.ic_messagebar_undo, null);
				break;
			}
		}
	};
}
