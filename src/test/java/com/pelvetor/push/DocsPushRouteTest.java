/*
 * Feeds PushMessageRouter hand-built UMessage objects and reads which activity it started on the
 * application, and with which extras. Whether the app counts as running depends on an activity
 * registered with DocinApplication through running(). Without one the router goes to the splash;
 * with one it goes to the home screen. In the cases shown, routePushMessage returns false when it
 * starts an activity, and true for type "0", which starts nothing.
 */
package com.pelvetor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.SplashActivity;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped push notification opens the app where its type says, carrying the push's fields. */
@RunWith(RobolectricTestRunner.class)
public class DocsPushRouteTest {

    /**
     * Builds a message whose extras carry the given type string and book_id "b9".
     */
    private static UMessage push(String type) {
        UMessage message = new UMessage();
        message.extra.put("type", type);
        message.extra.put("book_id", "b9");
        return message;
    }

    /**
     * Registers a set-up activity with DocinApplication so the router sees the app as running, and
     * returns it so a test can check whether it was finished.
     */
    private static Activity running() {
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();
        DocinApplication.getInstance().addActivity(open);
        return open;
    }

    @Test
    public void aPushWhileTheAppIsClosedStartsItFromTheSplash() {
        Application app = RuntimeEnvironment.getApplication();

        assertFalse(new PushMessageRouter(app, push("3")).routePushMessage());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The string type "3" arrives in the intent as the int extra PUSH_TYPE; -1 is only the
        // default if it were absent.
        assertEquals(3, started.getIntExtra("PUSH_TYPE", -1));
        assertEquals("b9", started.getStringExtra("book_id"));
    }

    @Test
    public void aPushWhileTheAppRunsOpensHomeAndTypeSixClosesTheOpenScreens() {
        Application app = RuntimeEnvironment.getApplication();
        Activity open = running();

        assertFalse(new PushMessageRouter(app, push("2")).routePushMessage());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DocinHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("PUSH_TYPE", -1));
        // Type 2 leaves the open screens alone.
        assertFalse(open.isFinishing());

        assertFalse(new PushMessageRouter(app, push("6")).routePushMessage());
        assertEquals(DocinHomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Type 6 still opens home but also finishes the registered activity.
        assertTrue(open.isFinishing());
    }

    @Test
    public void aPushWithoutATypeWhileTheAppRunsOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        running();
        // Built by hand so the extras hold no type at all.
        UMessage message = new UMessage();
        message.extra.put("book_id", "b9");

        assertFalse(new PushMessageRouter(app, message).routePushMessage());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DocinHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("b9", started.getStringExtra("book_id"));
    }

    @Test
    public void typeZeroOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        running();

        // The router returns true here and starts no activity.
        assertTrue(new PushMessageRouter(app, push("0")).routePushMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
