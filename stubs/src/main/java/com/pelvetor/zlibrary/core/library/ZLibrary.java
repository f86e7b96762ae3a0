package com.pelvetor.zlibrary.core.library;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class ZLibrary {
	private static final ZLibrary ourInstance = new ZLibrary();
	private Activity myActivity;
	private int myBrightness = -1;

	public static ZLibrary Instance() {
		return ourInstance;
	}

	/** The reader activity whose window brightness the settings change. */
	public void setActivity(Activity activity) {
		myActivity = activity;
	}

	/** In percent: the last level set, else the system's screen brightness. */
	public int getScreenBrightness() {
		if (myBrightness < 0 && myActivity != null) {
			final int level = Settings.System.getInt(myActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
			return level * 100 / 255;
		}
		return myBrightness;
	}

	public void setScreenBrightness(int percent) {
		myBrightness = percent;
		if (myActivity != null) {
			final WindowManager.LayoutParams attributes = myActivity.getWindow().getAttributes();
			attributes.screenBrightness = percent / 100f;
			myActivity.getWindow().setAttributes(attributes);
		}
	}
}
