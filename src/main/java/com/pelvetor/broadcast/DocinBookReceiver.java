/*
 * Receives a broadcast named after this class and passes its chapterIndex extra to a
 * ChapterCallback on the handler's thread. It uses its own handler2 and callback2, so the base
 * class callback stays null.
 */
package com.pelvetor.broadcast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class DocinBookReceiver extends DocinBroadcastReceiver {

	public ChapterCallback callback2;

	public DocinBookReceiver(Context context, ChapterCallback callback) {
		super(context);
		callback2 = callback;
	}
	
	public interface ChapterCallback {
		void callback(int chapterIndex);
	}
	@SuppressLint("HandlerLeak")
	public Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = (Intent)msg.obj;
			handleIntent(intent);
		}
	};

	
	@Override
	public void handleIntent(Intent intent){
		// A missing chapterIndex extra yields 0.
		int chapterIndex = intent.getExtras().getInt("chapterIndex", 0);
		callback2.callback(chapterIndex);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The broadcast is ignored when no callback was given or when the action differs from the
		// class simple name, "DocinBookReceiver".
		if(callback2 != null && intent.getAction().equals(getActionName())){
			Message message = handler2.obtainMessage();
			message.obj = intent;
			handler2.sendMessage(message);
		}
	}
	
	@Override
	public String getActionName() {
		return getClass().getSimpleName();
	}

}
