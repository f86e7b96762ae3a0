/*
 * Thin wrappers that open a private SharedPreferences file by name on each call and read or write
 * one key.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 属性(property)的工具类
 */
public class PrefUtils {
	
	/**
	 * Unlike the other getters, a missing boolean key reads as true.
	 */
	public static Boolean getBooleanPref(Context context, String prefName,
			String key) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		boolean value = settings.getBoolean(key, true);
        
        return value;
	}
	
	public static void putIntPref(Context context, String prefName,
			String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // commit writes synchronously, so the value is on disk when the call returns; each put
        // method does the same.
        settings.edit().putInt(key, value).commit();
	}
	
	public static int getIntPref(Context context, String prefName,
			String key) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// Missing keys read as 0 here and as "" in getStringPref.
		int value = settings.getInt(key, 0);
        
        return value;
	}
	
	public static void putBooleanPref(Context context, String prefName,
			String key, Boolean value) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        settings.edit().putBoolean(key, value).commit();
	}
	
	public static String getStringPref(Context context, String prefName,
			String key) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		String value = settings.getString(key, "");
        
        return value;
	}
	
	public static void putStringPref(Context context, String prefName,
			String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        settings.edit().putString(key, value).commit();
	}
}
