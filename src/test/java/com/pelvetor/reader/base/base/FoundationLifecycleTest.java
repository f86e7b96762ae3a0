/*
 * Adds a BetterLifecycleFragment subclass to a plain FragmentActivity and drives it through hide,
 * show, activity pause and activity resume. The test then checks the sequence of onFragmentResume
 * and onFragmentPause calls the fragment receives.
 */
package com.pelvetor.reader.base.base;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * The plain Application replaces the app's own application class for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationLifecycleTest {

    /**
     * Records each callback as a string so the whole order can be compared in one assertion.
     */
    public static class Tab extends BetterLifecycleFragment {
        final List<String> events = new ArrayList<>();

        @Override
        public void onFragmentResume(boolean first, boolean fromHidden) {
            events.add("resume first=" + first + " hidden=" + fromHidden);
        }

        @Override
        public void onFragmentPause() {
            events.add("pause");
        }
    }

    @Test
    public void tabIsToldWhenItComesIntoViewAndLeavesIt() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Tab tab = new Tab();
        // commitNow applies each transaction at once, so every step's callback lands before the
        // next step starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().hide(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(tab).commitNow();
        controller.pause();
        controller.resume();

        List<String> expected = new ArrayList<>();
        expected.add("resume first=true hidden=false");
        expected.add("pause");
        // Showing a hidden tab reports hidden=true, while first stays false after the initial
        // resume.
        expected.add("resume first=false hidden=true");
        expected.add("pause");
        // Resuming the activity reports hidden=false.
        expected.add("resume first=false hidden=false");
        assertEquals(expected, tab.events);
    }
}
