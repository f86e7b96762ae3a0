package com.pelvetor.zlibrary.ui.android.library;

import com.pelvetor.reader.base.base.BaseApplication;
import com.pelvetor.zlibrary.core.options.ZLOption.ZLBooleanOption;
import com.pelvetor.zlibrary.core.options.ZLOption.ZLIntegerRangeOption;
import com.pelvetor.zlibrary.ui.android.application.ZLAndroidApplicationWindow;

/**
 * The application base of the reader screens: the running Application (DocinApplication extends
 * it), reachable through Instance(), holding the read-aloud and screen settings as options kept in
 * the application's preferences.
 */
public class ZLAndroidApplication extends BaseApplication {
	private static ZLAndroidApplication ourApplication;

	public final ZLIntegerRangeOption TTSLanguageOption = new ZLIntegerRangeOption("TTSLanguage", 0, 1, 0);
	public final ZLIntegerRangeOption TTSSexOption = new ZLIntegerRangeOption("TTSSex", 0, 1, 1);
	public final ZLIntegerRangeOption TTSReadSpeedOption = new ZLIntegerRangeOption("TTSReadSpeed", 0, 30, 11);
	public final ZLIntegerRangeOption TTSBackGroundPlayOption = new ZLIntegerRangeOption("TTSBackGroundPlay", 0, 1, 0);
	public final ZLIntegerRangeOption TTSTimeToStopPlayOption = new ZLIntegerRangeOption("TTSTimeToStopPlay", 0, 120, 0);
	public final ZLIntegerRangeOption TTSSeekBarFondSizePlayOption = new ZLIntegerRangeOption("TTSSeekBarFondSize", 20, 40, 30);
	public final ZLIntegerRangeOption ScreenDayBrightnessLevelOption = new ZLIntegerRangeOption("ScreenDayBrightnessLevel", 0, 100, 50);
	public final ZLIntegerRangeOption ScreenNightBrightnessLevelOption = new ZLIntegerRangeOption("ScreenNightBrightnessLevel", 0, 100, 30);
	public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption("ShowStatusBar", false);

	/** The reader window; set by the reader activity that owns it. */
	public ZLAndroidApplicationWindow myMainWindow;

	public ZLAndroidApplication() {
		ourApplication = this;
	}

	public static ZLAndroidApplication Instance() {
		return ourApplication;
	}
}
