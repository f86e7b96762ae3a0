/*
 * Opens WiFiUploadActivity from the given activity, printing any exception from the launch instead
 * of passing it on.
 */
package com.pelvetor.newshelf.wifi;

import android.app.Activity;
import android.content.Intent;

public class DocinWifiUploadHelper {
	public void handlerWifiUpload(Activity act){
		try {
			Intent localIntent = new Intent(act, WiFiUploadActivity.class);
			act.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
