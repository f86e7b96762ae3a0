/*
 * Turns a login broadcast into a message on a caller-supplied Handler, so the reaction runs on
 * that Handler's thread. onReceive reads the intent extras and sends HANDLER_LOGIN_SUCCESS only
 * when the value stored under BROADCAST_DATA_KEY is exactly "success". The Handler must be given
 * through the constructor before the receiver is registered.
 */
package com.pelvetor.bookshop.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvetor.comtools.MM;

/**
 * 描 述：接收登录成功的broadcast，随后发相应的handler。
 */
public class LoginSuccessBroadcastReceiver extends BroadcastReceiver {
	public static String LOGIN_BROADCAST_ACTION = "com.pelvetor.login.success";
	public static String BROADCAST_DATA_KEY = "key";
	public static String BROADCAST_DATA_VALUE_SUCCESS = "success";
	/**
	 * Value 110, the same number RechrgeResultBroadcastReceiver uses for its message.
	 */
	public static final int HANDLER_LOGIN_SUCCESS = 110;
	private Handler mHandler;

	@Override
	public void onReceive(Context context, Intent intent) {
		MM.sysout("loginreceiver","登录成功");
		Bundle mBundle = intent.getExtras();
		if (mBundle.getString(BROADCAST_DATA_KEY).equals(
				BROADCAST_DATA_VALUE_SUCCESS)) {
			// obtainMessage takes a pooled Message whose target is already mHandler.
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_LOGIN_SUCCESS;
			mHandler.sendMessage(msg);
		}
	}

	public LoginSuccessBroadcastReceiver(Handler handler) {
		this.mHandler = handler;
	}
}
