package com.pelvetor.comtools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the work-record prefs file (one-time hints and flags the user has already seen) and
 * reuses a single editor for every write.
 */
public class SignPrefs {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public SignPrefs(Context context, String fileName) {
		this.prefs = context.getSharedPreferences(fileName, 0);
		this.editor = prefs.edit();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	/** True once the reader has asked about the screen-off time. */
	public boolean hasHandledScreenOff() {
		return getBoolean("SPScreenOffDialogKey");
	}

	public void setScreenOffDialogShown(boolean shown) {
		putBoolean("SPScreenOffDialogKey", shown);
	}

	public void setMonthPaymentVisited(boolean visited) {
		putBoolean("SPMonthPaymentVisitedKey", visited);
	}

	/** True once the plugin settings have been opened. */
	public boolean isPluginEnabled() {
		return getBoolean("SPPluginVisitedKey");
	}
}
