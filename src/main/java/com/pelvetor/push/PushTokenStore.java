/*
 * Persists the push device token in a private preferences file and reads it back; saving goes
 * through the application context, loading through the last recorded activity.
 */
package com.pelvetor.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.docinreaderx3.DocinApplication;

public class PushTokenStore {
	
	/**
	 * Writes the token using the application context.
	 */
	public static void saveDeviceToken(String devieToken) {
		Context context = DocinApplication.getInstance().getApplicationContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("DocinPushDeviceTokenSubmit", Context.MODE_PRIVATE).edit();
			editor.putString("DeviceToken", devieToken);
			// commit writes to storage before returning.
			editor.commit();
		}
	}
	
	public static String loadDeviceToken() {
		Context context = DocinApplication.getInstance().getLastActivity();
		if (context == null) {
			// With no activity yet this returns an empty string, while a missing stored token
			// gives "0".
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences("DocinPushDeviceTokenSubmit",
				Context.MODE_PRIVATE);
		return preferences.getString("DeviceToken", "0");
	}

}
