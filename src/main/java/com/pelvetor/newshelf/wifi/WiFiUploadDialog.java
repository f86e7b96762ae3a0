/*
 * Wraps an AlertDialog that shows the address where the phone accepts WiFi uploads. A caller
 * checks wifiBookIsEnabled, sets the state listener, which receives the dialog's show and dismiss
 * events, sets an optional ActivityManagerListener, and then calls showWiFiBookDialog. That method
 * shows the dialog, swaps in a custom layout, and passes the WiFi IP to the listener while
 * displaying it as an http URL on port 12123. The OK button dismisses the dialog and asks the
 * listener to finish the activity.
 */
package com.pelvetor.newshelf.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

import app.util.WifiAddressUtils;

import java.net.InetAddress;

public class WiFiUploadDialog {
	private WiFiWindowStateListener mWifiWindowStateListener;
	private AlertDialog mAlertDialog;
	private Context mContext;
	private ActivityManagerListener mListener;

	public WiFiUploadDialog(Context context) {
		mContext = context;
		mAlertDialog = (new AlertDialog.Builder(context)).create();
	}

	public void setWiFiListener(WiFiWindowStateListener wifiBookListener) {
		if (mAlertDialog != null) {
			mWifiWindowStateListener = wifiBookListener;
			mAlertDialog.setOnDismissListener(wifiBookListener);
			mAlertDialog.setOnShowListener(wifiBookListener);
		}
	}
	
	/**
	 * 显示wifi传书dialog
	 */
	public void showWiFiBookDialog() {
		mAlertDialog.show();
		Window wifiBookWindow = mAlertDialog.getWindow();
		if (wifiBookWindow == null) {
			return;
		}
		// 设置显示对话框,要在show()之后
		wifiBookWindow.setContentView(R.layout.wifi_book_dialog);
		wifiBookWindow.setWindowAnimations(R.style.dialogWindowAnim);
		// A color of 0 is fully transparent, so only the layout's own background shows.
		wifiBookWindow.setBackgroundDrawable(new ColorDrawable(0));
		Button okButton = (Button) mAlertDialog.findViewById(R.id.wifi_ok_btn);
		TextView url_tv = (TextView) mAlertDialog.findViewById(R.id.wifi_url_tv);
		// Expects a non-null address, as checked by wifiBookIsEnabled before the dialog is shown.
		InetAddress addr = WifiAddressUtils.getWifiIpAddress(mContext);
		String host = addr.getHostAddress();
		// setWiFiListener must have been called before showing, because the listener is used here.
		mWifiWindowStateListener.setMobieWiFiIP(host);
		url_tv.setText("http://" + host + ":12123");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				if (mListener != null) {
					mListener.finishActivity();
				}
			}
		});
		mAlertDialog.setCanceledOnTouchOutside(false);// 点击周围边界不被取消
		// With back-button and outside-touch cancelling both off, the OK button is the only way to
		// close the dialog.
		mAlertDialog.setCancelable(false);
	}

	public boolean wifiBookIsEnabled() {
		// True only when WiFi is enabled and a WiFi address was found.
		boolean enabled = true;
		InetAddress addr = WifiAddressUtils.getWifiIpAddress(mContext);
		if (!WifiAddressUtils.isWifiEnabled(mContext) || addr == null) {
			enabled = false;
		}
		return enabled;
	}
	
	/**
	 * 退出Activity的接口
	 */
	public interface ActivityManagerListener {
		void finishActivity();
	}
	
	/**
	 * 设置退出Activity的监听
	 * 
	 * @param actManaListener
	 */
	public void setOnActivityManagerListener(
			ActivityManagerListener actManaListener) {
		mListener = actManaListener;
	}
}
