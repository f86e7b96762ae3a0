package com.pelvetor.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.splash.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privacy.PrivacyChecker;
import system.SystemState;

/** J1: a first start from the launcher, with consent given, ends on the home screen's shelf tab. */
@RunWith(RobolectricTestRunner.class)
public class ShelfStartTest {

    @Test
    public void launcherAgreeAndShelfTab() throws Exception {
        Activity top = StartApp.launch();

        assertEquals(DocinHomeActivity.class, top.getClass());
        assertEquals("the consent was asked and agreed", PrivacyChecker.CURRENT_POLICY, SystemState.getAgreedPolicy());
        assertTrue("first-use database", top.getDatabasePath("DocinReader.db").exists());
        assertEquals(BottomTabLayout.TabType.BOOKSHELF, DocinHomeActivity.currentTab);
        Fragment shelf = FragmentNavigator.getInstance().getOrCreateShelfFragment(DocinShelfFragment.class);
        assertTrue("the shelf tab shows", shelf.isVisible());
        // The first-use database holds the two sample books, and the splash preloads them.
        assertEquals(2, DocinApplication.getInstance().mAllBookData.size());
    }
}
