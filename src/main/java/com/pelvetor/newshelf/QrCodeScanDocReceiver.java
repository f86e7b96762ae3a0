package com.pelvetor.newshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;

/**
 * Registered by DocinHomeActivity. VALUE_ONE (a scanned document link) switches to the document
 * tab; VALUE_TWO carries the unread message count, which marks the personal tab.
 */
public class QrCodeScanDocReceiver extends BroadcastReceiver {

	public static final String ACTION_DOC_SCAN = "com.pelvetor.newshelf.qrcode.scan.doc.RECEIVER";
	public static final String EXTRA_VALUE = "value";
	public static final String EXTRA_COUNT = "count";
	public static final int VALUE_ONE = 1;
	public static final int VALUE_TWO = 2;

	private final DocinHomeActivity activity;

	public QrCodeScanDocReceiver(DocinHomeActivity activity) {
		this.activity = activity;
	}

	public static void sendScanBroadcast(Context context, int value) {
		sendScanBroadcastWithData(context, value, 0);
	}

	public static void sendScanBroadcastWithData(Context context, int value, int count) {
		Intent intent = new Intent(ACTION_DOC_SCAN);
		intent.putExtra(EXTRA_VALUE, value);
		intent.putExtra(EXTRA_COUNT, count);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int value = intent.getIntExtra(EXTRA_VALUE, 0);
		if (value == VALUE_ONE) {
			activity.tabView.setChecked(BottomTabLayout.TabType.DOCUMENT);
		} else if (value == VALUE_TWO) {
			// The personal tab is the last one: index 4 with the book shop tab, 3 without.
			int personal = DocinApplication.getInstance().isBookShopShow() ? 4 : 3;
			activity.tabView.setRadioButtonTag(personal, intent.getIntExtra(EXTRA_COUNT, 0) > 0);
		}
	}
}
