/*
 * Every read and write looks the preferences up again through the application singleton, so no
 * option may be used before that application is constructed. Getters return the default fixed at
 * construction only while the key is absent, and options built with the same key share one stored
 * value.
 */
package com.pelvetor.zlibrary.core.options;

import android.content.SharedPreferences;

import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * A reader setting kept under one key in the application's "zlibrary" preferences. Each kind
 * (integer with its range, boolean, string, enum) reads its stored value, or its default when none
 * is stored, and writes a new value at once.
 */
public abstract class ZLOption {
	protected final String myKey;

	protected ZLOption(String key) {
		myKey = key;
	}

	protected static SharedPreferences preferences() {
		return ZLAndroidApplication.Instance().getSharedPreferences("zlibrary", 0);
	}

	public static class ZLIntegerRangeOption extends ZLOption {
		/**
		 * The bounds are only carried for callers; getValue and setValue do not compare values
		 * with them.
		 */
		public final int MinValue;
		public final int MaxValue;
		private final int myDefault;

		public ZLIntegerRangeOption(String key, int minValue, int maxValue, int defaultValue) {
			super(key);
			MinValue = minValue;
			MaxValue = maxValue;
			myDefault = defaultValue;
		}

		public int getValue() {
			return preferences().getInt(myKey, myDefault);
		}

		public void setValue(int value) {
			// apply() updates the in-memory copy at once, so the next getValue sees the value, and
			// writes it to disk later.
			preferences().edit().putInt(myKey, value).apply();
		}
	}

	public static class ZLBooleanOption extends ZLOption {
		private final boolean myDefault;

		public ZLBooleanOption(String key, boolean defaultValue) {
			super(key);
			myDefault = defaultValue;
		}

		public boolean getValue() {
			return preferences().getBoolean(myKey, myDefault);
		}

		public void setValue(boolean value) {
			preferences().edit().putBoolean(myKey, value).apply();
		}
	}

	public static class ZLStringOption extends ZLOption {
		private final String myDefault;

		public ZLStringOption(String key, String defaultValue) {
			super(key);
			myDefault = defaultValue;
		}

		public String getValue() {
			return preferences().getString(myKey, myDefault);
		}

		public void setValue(String value) {
			preferences().edit().putString(myKey, value).apply();
		}
	}

	public static class ZLEnumOption<T extends Enum<T>> extends ZLOption {
		private final T myDefault;

		public ZLEnumOption(String key, T defaultValue) {
			super(key);
			myDefault = defaultValue;
		}

		public T getValue() {
			String name = preferences().getString(myKey, null);
			// A stored name that matches no constant makes Enum.valueOf throw
			// IllegalArgumentException; getDeclaringClass keeps the lookup right for constants
			// that have their own bodies.
			return name == null ? myDefault : Enum.valueOf(myDefault.getDeclaringClass(), name);
		}

		public void setValue(T value) {
			preferences().edit().putString(myKey, value.name()).apply();
		}
	}
}
