/*
 * Wraps one private SharedPreferences file, opened by name, with typed getters and setters. Each
 * put starts its own editor and applies it asynchronously, so writes are not grouped, though a
 * read right after a put already sees the new value in memory.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	public SharedPreferences prefs;

	public SharedPrefs(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPrefs open(Context context, String name) {
		return new SharedPrefs(context, name);
	}

	/**
	 * A missing key reads as false.
	 */
	public Boolean getBoolean(String key) {
		return getBooleanWithDefault(key, false);
	}

	public Boolean getBooleanWithDefault(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public Integer getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public Long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

}
