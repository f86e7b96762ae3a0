package com.pelvetor.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Reports the push connection's login state (the string extra STATE_KEY, "false" once the
 * account was logged in on another device) to a listener. The action is the class name, as for
 * every DocinBroadcastReceiver.
 */
public class JPushStateReceiver extends DocinBroadcastReceiver {

	public interface OnStateChangedListener {
		void onStateChanged(String state);
	}

	public static final String STATE_KEY = "state";

	private final OnStateChangedListener listener;

	public JPushStateReceiver(Context context, OnStateChangedListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (getActionName().equals(intent.getAction())) {
			listener.onStateChanged(intent.getStringExtra(STATE_KEY));
		}
	}
}
