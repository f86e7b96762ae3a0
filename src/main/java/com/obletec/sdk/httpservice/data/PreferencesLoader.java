/*
 * Reads the "CMReader" SharedPreferences of another installed package through a package context,
 * or returns null when that package is not found.
 */
package com.obletec.sdk.httpservice.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.obletec.sdk.httpservice.core.ContextHolder;

public class PreferencesLoader {

	public static SharedPreferences getPreferences(){
		SharedPreferences prefs = null;
		try {
			// createPackageContext throws NameNotFoundException when the package is absent; the
			// empty catch leaves prefs null.
			prefs = ContextHolder.getContext().createPackageContext("com.obletec.bplusc", 0).getSharedPreferences("CMReader",Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
		}		
		
		return prefs;
	}
}
