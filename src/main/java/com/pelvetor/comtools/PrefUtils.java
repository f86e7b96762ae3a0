/*
 * One-line wrappers that open a named private SharedPreferences file on each call to read or write
 * a single key.
 */
package com.pelvetor.comtools;

import android.content.Context;

public class PrefUtils {
	
	public static void saveString(Context context, String prefsFileName,String name,String value){
		// commit() writes synchronously before returning, and its success result is dropped.
		context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit().putString(name, value).commit();
	}

	public static void saveInt(Context context, String prefsFileName,String name,int value){
		context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit().putInt(name, value).commit();
	}

	public static void saveBoolean(Context context, String prefsFileName,String name,Boolean value){
		context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
	}
	
	public static String getString(Context context, String prefsFileName,String name) {
		// Missing keys read as "", 0 or true, depending on the getter.
		return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).getString(name, "");
	}

	public static int getInt(Context context, String prefsFileName,String name) {
		return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).getInt(name, 0);
	}

	public static Boolean getBooleanDefaultTrue(Context context, String prefsFileName,String name) {
		return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).getBoolean(name, true);
	}
	
	public static Boolean getBoolean(Context context, String prefsFileName, String name, boolean defaultValue) {
		return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).getBoolean(name, defaultValue);
	}
}
