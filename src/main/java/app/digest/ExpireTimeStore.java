/*
 * Records today's date, formatted as yyyy-MM-dd by one shared static formatter, under the given
 * key in the private SharedPreferences file expiretimelist. It overwrites any earlier value and
 * writes synchronously with commit.
 */
package app.digest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ExpireTimeStore {

	private static final String FILE = "expiretimelist";
	public static SimpleDateFormat datefmt = new SimpleDateFormat("yyyy-MM-dd");
	
	static public void saveExpireTime(Context context, String ref) {
		SharedPreferences pref = context.getSharedPreferences(FILE, 0);
		SharedPreferences.Editor editor = pref.edit();
		Date now = new Date();
		editor.putString(ref,  datefmt.format(now));
		editor.commit();
	}
}
