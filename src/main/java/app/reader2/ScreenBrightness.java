/*
 * Applies a brightness level to one activity's window and reads the system-wide brightness
 * setting.
 */
package app.reader2;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import util.Logger2;

public class ScreenBrightness {
	public Activity activity;
	public Context context;
	public static final String TAG = ScreenBrightness.class.getSimpleName();

	public ScreenBrightness(Activity ac) {
		activity = ac;
		this.context = ac.getApplicationContext();
	}

	public void setScreenBrightness(int brightness) {
		if (activity == null)
			return;
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// -1 drops the window override so the system brightness applies again.
		if (brightness == -1) {
			lp.screenBrightness = -1;
		} else {
			// Values of 0 or below are raised to 1, so the window is never set fully dark. For
			// example, 1 maps to 1/255 ≈ 0.004 and 255 maps to 1.0.
			if (brightness <= 0) {
				brightness = 1;
			}
			lp.screenBrightness = (float) brightness / 255;
		}
		window.setAttributes(lp);
	}

	public int getScreenBrightness() {
		int normal = 255;
		try {
			// If the setting cannot be read, the method logs the error and falls back to 255.
			normal = Settings.System.getInt(this.context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Logger2.log(TAG, "获得当前系统的亮度值失败：" + e);
		}

		return normal;
	}

}
