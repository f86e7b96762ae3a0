package com.pelvetor.zlibrary.ui.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The legacy reader's read-aloud and screen settings live on the running Application and are
 * kept in its preferences, so they outlast the screen (and the process) that changed them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZLAndroidApplication.class)
public class LegacyReaderSettingsTest {

	@Test
	public void ttsSettingsAreStoredAndReadBackFromPreferences() {
		ZLAndroidApplication app = ZLAndroidApplication.Instance();
		assertEquals("read speed starts at its default", 11, app.TTSReadSpeedOption.getValue());

		app.TTSReadSpeedOption.setValue(20);
		app.TTSTimeToStopPlayOption.setValue(30);
		app.ShowStatusBarOption.setValue(true);

		SharedPreferences stored = app.getSharedPreferences("zlibrary", 0);
		assertEquals(20, stored.getInt("TTSReadSpeed", -1));
		assertEquals(30, stored.getInt("TTSTimeToStopPlay", -1));
		assertEquals(30, app.TTSTimeToStopPlayOption.getValue());
		assertTrue(app.ShowStatusBarOption.getValue());
	}
}
