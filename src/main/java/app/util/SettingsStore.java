/*
 * Wraps one named SharedPreferences file with a single Editor created in the constructor and
 * reused by every setter. Each setter commits synchronously; every getter defaults to false for a
 * missing key.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	
	public SettingsStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Shared by all setters, so each commit also writes any change still pending on this
		// editor.
		editor = prefs.edit();
	}
	
	public void setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public boolean getBoolean(String key) {
		// The specific is/set pairs below use fixed keys such as "SPSignKey" and read them with
		// the same false default.
		return prefs.getBoolean(key, false);
	}
	
	public void setMonthEnabled(boolean enabled) {
		editor.putBoolean("SPMonthKey", enabled);
		editor.commit();
	}
	
	public void setSignEnabled(boolean enabled) {
		editor.putBoolean("SPSignKey", enabled);
		editor.commit();
	}
	
	public boolean isSignEnabled() {
		return prefs.getBoolean("SPSignKey", false);
	}
	
	public void setPluginEnabled(boolean enabled) {
		editor.putBoolean("SPPluginKey", enabled);
		editor.commit();
	}
	
	public boolean isPluginEnabled() {
		return prefs.getBoolean("SPPluginKey", false);
	}
	
	public void setScreenOffEnabled(boolean enabled) {
		editor.putBoolean("SPScreenOffKey", enabled);
		editor.commit();
	}
	
	public boolean isScreenOffEnabled() {
		return prefs.getBoolean("SPScreenOffKey", false);
	}
}
