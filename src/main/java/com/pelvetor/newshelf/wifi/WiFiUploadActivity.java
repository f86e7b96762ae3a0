/*
 * Hosts the WiFi upload dialog over a transparent full-screen activity. onCreate sets an empty
 * layout and then checks that WiFi is on and has an address; if not, it shows a toast and
 * finishes. Otherwise it builds one WiFiWindowStateListener with the upload folder and three
 * delegates, hands it to a WiFiUploadDialog and shows the dialog. The dialog's OK button finishes
 * this activity through ActivityManagerListener, the service delegate starts and stops
 * IJettyService, and the book and font delegates post RxBus events.
 */
package com.pelvetor.newshelf.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvetor.newshelf.wifi.upload.ijetty.IJettyService;
import com.hwangjr.rxbus.RxBus;

import app.cloud.CloudSettings;

import util.ToastUtil;

public class WiFiUploadActivity extends Activity{
	
    private WiFiWindowStateListener mWifiWindowStateListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(savedInstanceState);
		openWifiWindow(WiFiUploadActivity.this);
	}

	private void initView(Bundle savedInstanceState) {
		setContentView(generateContentView(this));
	}

	@SuppressWarnings("deprecation")
	private View generateContentView(Context context) {
		// An empty transparent layout, so only the dialog shows on top of the previous screen.
		RelativeLayout joke = new RelativeLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		joke.setLayoutParams(params);
		joke.setBackgroundColor(Color.TRANSPARENT);
		return joke;
	}
	/**
	 * 打开wifi传书dialog
	 */
	private void openWifiWindow(Context context) {
	
		WiFiUploadDialog wifiBookDialog = new WiFiUploadDialog(context);
		if (wifiBookDialog.wifiBookIsEnabled()) {
			// The listener is built only once per activity instance and is reused if this method
			// runs again.
			if (mWifiWindowStateListener == null) {
				mWifiWindowStateListener = new WiFiWindowStateListener(context);
				// "WiFi" is appended with no separator, so it joins whatever bookShelfDir ends
				// with.
				mWifiWindowStateListener.setWiFiUploadPath(CloudSettings.bookShelfDir + "WiFi");
				mWifiWindowStateListener.setWiFiUploadDelegate(new WiFiUploadBookDelegate() {
					
					@Override
					public void allBookUploadFinished() {
						RxBus.get().post("WIFI UPLOAD BOOK",0);
					}
				});
				mWifiWindowStateListener.setWiFiUploadFontDelegate(new WiFiUploadFontDelegate() {
					@Override
					public void allFontUploadFinished() {
						//有上传字体了,发送通知
						RxBus.get().post("WIFI UPLOAD FONT",0);
					}
				});
				mWifiWindowStateListener.setWiFiUploadServiceDelegate(new WiFiUploadServiceDelegate() {
					
					// The intent is kept so that stopping targets the same service that was
					// started; before any start it is null and stop does nothing.
					private Intent intent = null;
					
					@Override
					public void startWifiUploadService() {
						intent = new Intent(WiFiUploadActivity.this,IJettyService.class);
						// The port is passed as a string and matches the 12123 shown in the
						// dialog's URL.
						intent.putExtra("org.mortbay.ijetty.port", "12123");
				        // use NIO
				        intent.putExtra("org.mortbay.ijetty.nio", true);
				        // use SSL
				        intent.putExtra("org.mortbay.ijetty.ssl", false);
				        // console username
				        intent.putExtra("org.mortbay.ijetty.console", "admin");
						startService(intent);
					}
					
					@Override
					public void stopWifiUploadService() {
						if (intent!=null) {
							stopService(intent);
						}
					}
				});
			}
			// The listener is attached before the dialog is shown, so it receives the show event.
			wifiBookDialog.setWiFiListener(mWifiWindowStateListener);
			wifiBookDialog.setOnActivityManagerListener(new WiFiUploadDialog.ActivityManagerListener() {
				@Override
				public void finishActivity() {
					finish();
				}
			});
			wifiBookDialog.showWiFiBookDialog();
		} else {
			// Reached when WiFi is off or no WiFi address was found.
			ToastUtil.show("WiFi服务创建失败");
			finish();
		}
	}
			
}
