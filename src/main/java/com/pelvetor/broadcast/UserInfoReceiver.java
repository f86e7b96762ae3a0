package com.pelvetor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Hands a change of the user's info (sign-in state, gold, 豆点 balance) to a handler: the message's
 * what is the intent's TYPE_KEY value and its data the intent's extras (the balance under
 * DOUDIAN_KEY).
 */
public class UserInfoReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.pelvetor.userinfo.action";
	public static final String TYPE_KEY = "type";
	public static final String DOUDIAN_KEY = "doudian";
	public static final int TYPE_SIGN = 1;
	public static final int TYPE_GOLD = 2;
	public static final int TYPE_DOUDIAN = 3;

	private final Handler handler;

	public UserInfoReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Message message = handler.obtainMessage(intent.getIntExtra(TYPE_KEY, 0));
		message.setData(intent.getExtras());
		handler.sendMessage(message);
	}
}
