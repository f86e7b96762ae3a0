/*
 * Reacts to the force-update broadcast by starting UpdateDownloader on the most recently recorded
 * activity. Messages from the downloader's handler drive a LoadingDialog that shows the download
 * state.
 */
package com.pelvetor.docinreaderx3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelvetor.bookshop.view.LoadingDialog;
import com.pelvetor.comtools.UpdateDownloader;
import com.umeng.update.UpdateResponse;

public class DocinAppForceUpdateReceiver extends BroadcastReceiver {
	
	private static String forceUpdateAction = "com.pelvetor.zlibrary.ui.android.app.update.force";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(forceUpdateAction)) {
			final Activity activity = DocinApplication.getInstance().getLastActivity();
			UpdateResponse updateInfo = DocinApplication.getInstance().updateResponse;
			// Nothing happens when no update response is held or there is no live activity to host
			// the dialog.
			if(updateInfo == null || activity == null || activity.isFinishing())
				return;
			
			final LoadingDialog dialog = new LoadingDialog(activity, "下载中...");
			// The Handler binds to the looper of the thread running onReceive, so the dialog calls
			// below happen on that thread.
			UpdateDownloader.start(new Handler() {
				public void handleMessage(Message msg) {
					// 0x10 raises the dialog's maximum and shows it, 0x11 advances its progress,
					// and 0x12 dismisses it; other codes are ignored.
					if(msg.what == 0x10) {
						dialog.incMax();
						dialog.show();
					} else if(msg.what == 0x11) {
						dialog.incProgress();
					} else if(msg.what == 0x12) {
						dialog.dismiss();
					}
				}
			}, activity);
			
		}
	}
}
