/*
 * Stores a push device token in a private SharedPreferences file and reads it back. The setter
 * reaches the file through the application context, but the getter goes through the last recorded
 * activity. A read therefore returns "" when no activity is recorded, and "0" when an activity
 * exists but no token was ever saved.
 */
package com.pelvetor.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.docinreaderx3.DocinApplication;

public class DocinPushDeviceTokenGetter {

	final static String spFileNameString = "DocinPushDeviceTokenSubmit";
	final static String deviceToken = "DeviceToken";


	/**
	 * Stores the token using the application context. commit() writes synchronously.
	 */
	public static void setDeviceToken(String token)
	{
		Context context = DocinApplication.getInstance().getApplicationContext();
		if(context != null)
		{
			SharedPreferences shareData = context.getSharedPreferences(spFileNameString, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shareData.edit();
			editor.putString(deviceToken, token);
			editor.commit();
		}
	}

	public static String getDeviceToken()
	{
		// The token is reachable only while some activity is recorded, even though it was written
		// without one.
		Activity activity = DocinApplication.getInstance().getLastActivity();
		if(activity == null)
		{
			return "";
		}
		SharedPreferences shareData = activity.getSharedPreferences(spFileNameString, Context.MODE_PRIVATE);
		// The default "0" applies when nothing has been stored yet; callers can tell it apart from
		// the "" returned with no activity.
		return shareData.getString(deviceToken, "0");

	}
}
