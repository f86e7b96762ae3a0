/*
 * Reads the system-wide screen brightness setting and overrides brightness for the host activity's
 * window only, leaving the system setting unchanged. Both methods use a 0–255 scale: getBrightness
 * returns the raw system value, and setBrightness converts that scale into the window's 0–1
 * fraction or clears the override.
 */
package com.pelvetor.bookreader.settingView;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.pelvetor.comtools.Logger;

public class BrightnessController {
	private static final String TAG = BrightnessController.class
			.getSimpleName();

	Context context;
	Activity activity;

	public BrightnessController(Activity activity) {
		super();
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	/**
	 * 获取当前的系统亮度
	 */
	public int getBrightness() {
		// Fallback returned when the system setting cannot be read.
		int brightness = 255;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Logger.log(TAG, "获得当前系统的亮度值失败：" + e);
		}
		return brightness;
	}

	/**
	 * 设置亮度
	 */
	public void setBrightness(int brihtness) {
		if (activity != null) {
			Window window = activity.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			// -1 clears the window override, so the window follows the system brightness again.
			if (brihtness == -1) {
				attributes.screenBrightness = -1f;
			} else {
				// Zero or negative values are raised to 1, keeping the window brightness above
				// zero.
				if (brihtness <= 0) {
					brihtness = 1;
				}
				// Maps the 0–255 scale onto a fraction, e.g. 128 becomes about 0.502.
				float fbrihtness = (float) brihtness/255f;
				attributes.screenBrightness = fbrihtness;
			}
			// The edited attributes take effect only once they are set back on the window.
			window.setAttributes(attributes);
		}
	}

}
