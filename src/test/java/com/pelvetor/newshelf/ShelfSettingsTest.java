/*
 * Builds DocinReaderSettingActivity and checks that the push checkbox's state is stored in
 * preferences and read back by a new instance. It also checks that the about row opens its page,
 * and that the bookshop settings row sends a logged-out user to login and a logged-in one to its
 * own screen. nextStarted consumes the next started intent and returns its class name, and throws
 * if nothing was started.
 */
package com.pelvetor.newshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.pelvetor.comtools.PrefUtils;
import com.pelvetor.newshelf.setting.SettingAboutUsActivity;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** J13: the settings screen keeps the push switch, opens its pages, and asks for a login first. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSettingsTest {

    /**
     * Runs after every test, so the login made in bookshopSettingsNeedALogin does not carry into
     * other tests.
     */
    @After
    public void logout() {
        DocsServer.logout("reader@example.org");
    }

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pushSwitchIsKeptAndAboutOpens() {
        DocinReaderSettingActivity settings = Robolectric.buildActivity(DocinReaderSettingActivity.class).setup().get();
        CheckBox push = (CheckBox) settings.findViewById(R.id.cb_docinsetting_push_switch);
        assertTrue("push is on by default", push.isChecked());
        push.performClick();
        // getBooleanDefaultTrue reads true when the key is unset, so false here means the click
        // wrote the new state.
        assertFalse(PrefUtils.getBooleanDefaultTrue(settings, "DocinSwitchStateRecord", "UmengPush"));
        // A second instance must read the stored value, which shows the state survives a rebuild
        // of the screen.
        DocinReaderSettingActivity again = Robolectric.buildActivity(DocinReaderSettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_docinsetting_push_switch)).isChecked());

        settings.findViewById(R.id.rl_docinsetting_aboutdocinreader).performClick();
        assertEquals(SettingAboutUsActivity.class.getName(), nextStarted(settings));
    }

    @Test
    public void bookshopSettingsNeedALogin() {
        DocinReaderSettingActivity settings = Robolectric.buildActivity(DocinReaderSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_docinsetting_bookshopsetting).performClick();
        // While logged out, the click starts the login screen instead of the settings page.
        assertEquals(LoginActivity.class.getName(), nextStarted(settings));

        // Logging in between the two clicks turns the same click from a login prompt into opening
        // the bookshop settings.
        DocsServer.login("reader@example.org", "4711");
        settings.findViewById(R.id.rl_docinsetting_bookshopsetting).performClick();
        assertEquals(DocinBookShopSettingActivity.class.getName(), nextStarted(settings));
    }
}
