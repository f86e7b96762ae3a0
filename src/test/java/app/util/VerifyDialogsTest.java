package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyDialogsTest {

	@After
	public void stopCountdown() {
		VerifyDialogs.getCountdownTask().cancel();
	}

	@Test
	public void aCodeSentAgainFromANewDialogCountsDownOnItsButtonAlone() throws Exception {
		Button first = new Button(RuntimeEnvironment.getApplication());
		Button second = new Button(RuntimeEnvironment.getApplication());
		VerifyDialogs.restartCountdown(first);
		// The countdown runs on a timer thread in real time; its ticks are posted to the main looper.
		for (int i = 0; i < 100 && first.getText().length() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("60秒", first.getText().toString());

		VerifyDialogs.restartCountdown(second);
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		// At most three ticks of the new countdown: 60, 59 and 58 shown, one second off each.
		assertEquals("60秒", first.getText().toString());
		assertTrue(VerifyDialogs.getSecondsLeft() >= 57);
	}
}
