/*
 * Turns a recharge broadcast into a Handler message. When the intent extras hold "success" under
 * BROADCAST_DATA_KEY, onReceive sends HANDLER_RECHARGE_SUCCESS to the Handler given in the
 * constructor. Any other value is ignored, so the receiver sends nothing for a failed or other
 * result.
 */
package com.pelvetor.bookshop.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 描 述：接收充值成功的broadcast，发相应的handler。
 */
public class RechrgeResultBroadcastReceiver extends BroadcastReceiver {
	public static String RECHARGE_BROADCAST_ACTION = "com.pelvetor.recharge.success";
	public static String BROADCAST_DATA_KEY = "key";
	public static String BROADCAST_DATA_VALUE_SUCCESS = "success";
	/**
	 * Same number, 110, as the login receiver's message code.
	 */
	public static final int HANDLER_RECHARGE_SUCCESS = 110;
	private Handler mHandler;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle mBundle = intent.getExtras();
		if (mBundle.getString(BROADCAST_DATA_KEY).equals(
				BROADCAST_DATA_VALUE_SUCCESS)) {
			// The pooled Message is already targeted at mHandler, so sendMessage needs no extra
			// setup.
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_RECHARGE_SUCCESS;
			mHandler.sendMessage(msg);
		}
	}

	public RechrgeResultBroadcastReceiver(Handler handler) {
		this.mHandler = handler;
	}

}
