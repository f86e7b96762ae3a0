/*
 * Downloads an APK on a background thread with Apache HttpClient, appending the body to a local
 * file and posting progress to a Handler that updates a custom progress notification.
 * setUpNotification must run first, because the Handler uses the notification and manager it
 * creates. The worker sends message 1 with a percent in arg1 for progress, 0 on completion before
 * it launches the package installer, and 2 on failure, which cancels the notification and shows a
 * MessageBar.
 */
package com.pelvetor.cloud.bean;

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

public class UpdateDownLoadAPK {

	int progress = 0;
	Context mContext;

	public UpdateDownLoadAPK(Context context) {
		mContext = context;
	}


	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/**
	 * Serves as both the notification id and the PendingIntent request code, so notify and cancel
	 * all act on the same notification.
	 */
	private int NOTIFIID = 1;

	/**
	 * Builds an ongoing notification with a custom layout titled "DocinReader.apk". Any exception
	 * while building it is caught and ignored.
	 */
	public void setUpNotification() {

		try {
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new Notification(R.drawable.ic_launcher, "",
					System.currentTimeMillis());
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(
					mContext.getPackageName(),
					R.layout.activity_splash_notification);
			contentView.setTextViewText(R.id.download_notification_title,
					"DocinReader.apk");

			mNotification.contentView = contentView;
			// Tapping the notification opens the same class as mContext. FLAG_IMMUTABLE is used
			// because the intent is not filled in later.
			Intent intent = new Intent(mContext, mContext.getClass());

			PendingIntent pendIntent = PendingIntent.getActivity(mContext,
					NOTIFIID, intent, PendingIntent.FLAG_IMMUTABLE);

			mNotification.contentIntent = pendIntent;
			mNotificationManager.notify(NOTIFIID, mNotification);
		} catch (Exception e) {
		}

	}


	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object, and its updates run there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int rate = msg.arg1;
				// Below 100 it redraws the percent text and the bar. At 100 it makes the
				// notification auto-cancel and drops the custom view.
				if (rate < 100) {
					RemoteViews contentview = mNotification.contentView;
					contentview.setTextViewText(R.id.downloadinfo, rate + "%");
					contentview.setProgressBar(R.id.downLoadProgress, 100,
							rate, false);
				} else {
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView = null;
				}
				mNotificationManager.notify(NOTIFIID, mNotification);
				break;
			case 2:
				mNotificationManager.cancel(NOTIFIID);
				mMessageBar.show("安装包下载失败，请到电子市场自行下载！", "Button",
						R.drawable.ic_messagebar_undo, null);
				break;
			case 0:
				mNotificationManager.cancel(NOTIFIID);
				break;
			default:
				break;
			}
		}
	};

	MessageBar mMessageBar;

	/**
	 * The download loop sets this to true at the start of its first pass, so each call runs the
	 * body once. A later call on the same instance finds it true and skips the download.
	 */
	boolean isStopDownLoad = false;



	private File downloadFile;
	/**
	 * finished counts the bytes written so far. It starts at 0 and is only increased inside the
	 * read loop.
	 */
	private long fileLength;
	private long finished;


	public void startDownLoad(MessageBar mb, final String url,
			final String fileName, final String filePath, final String fileEx) {

		mMessageBar = mb;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isStopDownLoad == false) {
					isStopDownLoad = true;
					// For example, filePath "dl", fileName "app" and fileEx "apk" give
					// "dl/app.apk".
					downloadFile = new File(filePath + "/" + fileName + "."
							+ fileEx);
					// An existing file is deleted first, because the stream below opens in append
					// mode and would otherwise add to old content.
					if (downloadFile.exists()) {
						downloadFile.delete();
					}
					if (!downloadFile.exists()) {
						// mkdirs also returns false when the directory already exists, so its
						// result is not acted on.
						boolean isMakeDirsSuc = downloadFile.getParentFile()
								.mkdirs();
						if (!isMakeDirsSuc) {
						}
						try {
							downloadFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					HttpClient client = null;
					FileOutputStream fos = null;
					InputStream instream = null;
					try {
						client = new DefaultHttpClient();
						HttpGet get = new HttpGet(url);
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();

						// getContentLength returns a negative value when the length is unknown.
						// The loop then reads until end of stream and treats that as completion.
						fileLength = entity.getContentLength();
						get.addHeader("Range", "bytes=" + finished + "-"
								+ (fileLength - 1));

						fos = new FileOutputStream(
								downloadFile, true);
						byte[] bytes = new byte[8192];
						int prograssLength = 0;
						instream = entity.getContent();
						// With a known length, a stream that ends before finished reaches
						// fileLength throws, which leads to failure message 2.
						while (fileLength < 0 || finished < fileLength) {
							int length = instream.read(bytes);
							if (length == -1) {
								if (fileLength < 0) {
									break;
								}
								throw new IOException("stream ended early");
							}
							finished += length;
							prograssLength += length;
							fos.write(bytes, 0, length);
							// Progress is posted once more than 1% of the file has arrived since
							// the last update. For fileLength 1,000,000, the first read of 8192
							// bytes gives 0.008, and the second gives 16384 bytes, a ratio of
							// 0.016, so it sends (int)(16384/1000000*100) = 1. With an unknown
							// length the ratio is negative and no update is sent.
							if (Float.parseFloat(Integer
									.toString(prograssLength))
									/ Float.parseFloat(Long.toString(fileLength)) > 0.01) {
								prograssLength = 0;
								progress = (int) (Float.parseFloat(Long
										.toString(finished)) / Float
										.parseFloat(Long.toString(fileLength)) * 100);
								Message message = handler.obtainMessage();
								message.what = 1;
								message.arg1 = progress;
								handler.sendMessage(message);
							}
						}

						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
						// Activity, and the MIME type routes the file to the package installer.
						if (fileLength < 0 || finished >= fileLength) {
							Message message = handler.obtainMessage();
							message.what = 0;
							handler.sendMessage(message);

							Intent apkintent = new Intent();
							apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							apkintent.setAction(Intent.ACTION_VIEW);
							apkintent.setDataAndType(Uri.fromFile(downloadFile),
									"application/vnd.android.package-archive");
							mContext.startActivity(apkintent);
						}
					} catch (final Exception e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					} finally {
						IoUtils.closeQuietly(instream);
						IoUtils.closeQuietly(fos);
						if (client != null) {
							client.getConnectionManager().shutdown();
						}
					}
				}
			}
		}).start();
	}

}
