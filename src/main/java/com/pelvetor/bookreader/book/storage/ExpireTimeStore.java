/*
 * Records today's date as "yyyy-MM-dd" in the "expiretimelist" shared preferences, keyed by file
 * name. A later call on the same key overwrites the earlier date.
 */
package com.pelvetor.bookreader.book.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ExpireTimeStore {

	public static final String EXPIRE_TIME_LIST_FILE = "expiretimelist";
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static void saveExpireTime(Context context, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(
				EXPIRE_TIME_LIST_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(fileName, dateFormat.format(new Date()));
		editor.commit();
	}
}
