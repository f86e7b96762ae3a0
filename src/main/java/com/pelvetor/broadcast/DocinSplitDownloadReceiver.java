/*
 * Receiver whose action is its class name, "DocinSplitDownloadReceiver"; each matching broadcast
 * runs the ActionCallback through the base class handler.
 */
package com.pelvetor.broadcast;

import android.content.Context;
import android.content.Intent;

public class DocinSplitDownloadReceiver extends DocinBroadcastReceiver {

	public DocinSplitDownloadReceiver(Context context, ActionCallback callback) {
		super(context, callback);
	}

	@Override
	public String getActionName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}
	
}
