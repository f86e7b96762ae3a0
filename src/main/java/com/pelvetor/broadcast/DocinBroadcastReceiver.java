/*
 * Base receiver whose action name is the simple name of the runtime class, so each subclass
 * registers for and matches its own name. onReceive posts the intent to a Handler, and
 * handleIntent then runs the ActionCallback on that handler's thread. register and unregister use
 * the stored context and must be called in pairs.
 */
package com.pelvetor.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public class DocinBroadcastReceiver extends BroadcastReceiver {

	public interface ActionCallback {
		void onAction();
	}

	public Context context;
	public ActionCallback callback;

	public DocinBroadcastReceiver(Context context) {
		this.context = context;
	}

	public void register(){
		IntentFilter filter = new IntentFilter(getActionName());
		context.registerReceiver(this, filter);
	}

	public DocinBroadcastReceiver(Context context, ActionCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public String getActionName() {
		return getClass().getSimpleName();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the receiver, and that thread must have one.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = (Intent)msg.obj;
			handleIntent(intent);
		}
	};
	
	public void handleIntent(Intent intent) {
		callback.onAction();
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		// With the one-argument constructor, callback is null and every broadcast is dropped here.
		if(callback != null && intent.getAction().equals(getActionName())){
			Message message = handler.obtainMessage();
			message.obj = intent;
			handler.sendMessage(message);
		}
		
	}
	
	public void unregister(){
		context.unregisterReceiver(this);
	}

}
