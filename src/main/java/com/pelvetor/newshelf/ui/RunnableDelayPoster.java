/*
 * Runs a Runnable about one 16 ms frame later through a single shared static Handler, which
 * carries it as the message object and runs it when the message code matches.
 */
package com.pelvetor.newshelf.ui;

import android.os.Handler;
import android.os.Message;

public class RunnableDelayPoster {

	private static final Handler handler = new DelayedRunnableHandler();

	public RunnableDelayPoster() {
	}

	public static void postDelayed(Runnable r) {
		Message msg = new Message();
		msg.what = 0x3e8;
		msg.obj = r;
		handler.sendMessageDelayed(msg, 16);// 一帧的时间
	}

	private static class DelayedRunnableHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x3e8:
				if (msg.obj != null)
					((Runnable) msg.obj).run();
				break;
			}
		}
	}
}
