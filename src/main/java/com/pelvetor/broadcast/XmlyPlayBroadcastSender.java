/*
 * Reports playback progress by broadcasting an intent whose action is XmlyPlayReceiver's simple
 * class name.
 */
package com.pelvetor.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class XmlyPlayBroadcastSender extends DocinBroadcastSender {

	public XmlyPlayBroadcastSender(Context context) {
		super(context);
	}
	@Override
	public String getActionName() {
		return XmlyPlayReceiver.class.getSimpleName();
	}
	
	/**
	 * The extra names must match those read in XmlyPlayReceiver.handleIntent; times and state are
	 * passed through unchanged.
	 */
	public void sendPlayState(String xmlyId, long totalTime, long currentTime, int playstate) {
		Intent intent = new Intent(getActionName());
		
		Bundle bundle = new Bundle();
		bundle.putString("key_xmlyId", xmlyId);
		bundle.putLong("key_totalTime", totalTime);
		bundle.putLong("key_currentTime", currentTime);
		bundle.putInt("key_playstate", playstate);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

}
