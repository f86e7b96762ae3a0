/*
 * Receives play-state broadcasts and relays them through a Handler to a callback. onReceive checks
 * the action, wraps the intent in a message and posts it. handleIntent then unpacks the extras and
 * calls onPlayStateChanged.
 */
package com.pelvetor.broadcast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class XmlyPlayReceiver extends DocinBroadcastReceiver {
	

	private PlayStateCallback callback3;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this receiver, so the
	 * callback runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = (Intent)msg.obj;
			handleIntent(intent);
		}
	};
	
	public XmlyPlayReceiver(Context context, PlayStateCallback callback) {
		super(context);
		callback3 = callback;
	}
	

	public interface PlayStateCallback {
		void onPlayStateChanged(String xmlyId, long dur, long pos, int playstate);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a callback, broadcasts are dropped before any message is posted.
		if (callback3 == null) return;
		String action = intent.getAction();
		if (action.equals(getActionName())) {
			Message msg = handler3.obtainMessage();
			msg.obj = intent;
			handler3.sendMessage(msg);
		}
	}
	
	@Override
	public void handleIntent(Intent data) {
		Bundle b = data.getExtras();
		// Missing numeric extras default to 0; a missing id arrives as null.
		int playstate = b.getInt("key_playstate", 0);
		String xmlyId = b.getString("key_xmlyId");
		long dur = b.getLong("key_totalTime", 0);
		long pos = b.getLong("key_currentTime", 0);
		callback3.onPlayStateChanged(xmlyId, dur, pos, playstate);
	}

	@Override
	public String getActionName() {
		// The runtime class name matches the sender's action only for this class itself; a
		// subclass would get a different action.
		return getClass().getSimpleName();
	}

	
}
