/*
 * Broadcasts a chapter index under an action equal to DocinBookReceiver's simple class name;
 * send() logs and then broadcasts chapter 0.
 */
package com.pelvetor.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvetor.comtools.Logger;

public class DocinBookBroadcastSender extends DocinBroadcastSender {

	public DocinBookBroadcastSender(Context context) {
		super(context);
	}
	@Override
	public String getActionName() {
		return DocinBookReceiver.class.getSimpleName();
	}
	
	/**
	 * The index travels in the "chapterIndex" extra of an intent carrying that action.
	 */
	public void sendChapterIndex(int chapter) {
		Intent intent = new Intent(getActionName());
		
		Bundle bundle = new Bundle();
		bundle.putInt("chapterIndex", chapter);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	@Override
	public void send() {
		Logger.print(false);
		sendChapterIndex(0);
	}

}
