/*
 * Base broadcaster: subclasses supply the action name, and send() broadcasts an intent with that
 * action and no extras through the stored context.
 */
package com.pelvetor.broadcast;

import android.content.Context;
import android.content.Intent;

public class DocinBroadcastSender {
	protected Context context;
	
	public DocinBroadcastSender(Context context) {
		this.context = context;
	}
	
	public void send() {
		Intent intent = new Intent(getActionName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * 这个名称与Receiver所对应的唯一标示
	 */
	protected String getActionName() {
		return null;
	}
	
	
}
