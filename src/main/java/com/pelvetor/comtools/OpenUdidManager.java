package com.pelvetor.comtools;

import android.content.Context;

import app.util.DeviceIdHelper;

/**
 * This install's open UDID, as the bookstore requests send it: none until init or sync has run,
 * then the id that {@link DeviceIdHelper} made once and keeps in the preferences.
 */
public final class OpenUdidManager {

	private static volatile String openUdid;

	private OpenUdidManager() {
	}

	public static void init(Context context) {
		openUdid = DeviceIdHelper.getInstance().getDeviceId();
	}

	public static void sync(Context context) {
		init(context);
	}

	public static boolean isReady() {
		return openUdid != null;
	}

	public static String getOpenUdid() {
		return openUdid;
	}
}
