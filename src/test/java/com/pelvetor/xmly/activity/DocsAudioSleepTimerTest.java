/*
 * Seeds the timefile preferences with an active timer: close time ten minutes ahead, mode 1, track
 * 12. It then opens XMLYSetSleepActivity, picks the ll_auto_setting row and confirms. It expects
 * XMLYProfile to read back mode 0 and close time -1, with the screen finishing.
 */
package com.pelvetor.xmly.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetor.xmly.core.XMLYProfile;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sleep-timer screen of the audio-book player saves the chosen mode. */
@RunWith(RobolectricTestRunner.class)
public class DocsAudioSleepTimerTest {

    @Test
    public void clearingTheActiveTimerSavesNoSetting() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the activity is created;
        // 600000 ms is ten minutes.
        context.getSharedPreferences("timefile", Context.MODE_PRIVATE).edit()
                .putLong("closetime", System.currentTimeMillis() + 600000).putInt("mode", 1).putLong("trackId", 12).commit();
        XMLYSetSleepActivity screen = Robolectric.buildActivity(XMLYSetSleepActivity.class).setup().get();

        // Picking this row while a timer is active, then confirming, is the case under test:
        // afterwards no mode or close time may remain stored.
        screen.findViewById(R.id.ll_auto_setting).performClick();
        screen.findViewById(R.id.btn_ensure).performClick();

        assertEquals(0, XMLYProfile.getInstance().getSettingMode(context));
        assertEquals(-1, XMLYProfile.getInstance().getPlayerCloseTime(context));
        assertTrue(screen.isFinishing());
    }
}
