/*
 * Presses the shelf's style button to switch from grid to list. It then mimics a new process by
 * removing every activity DocinApplication tracks and launching again, and the list fragment must
 * be resumed while the grid is not even added. The second test stores the list style through
 * CloudSettings before launch. It opens the SD card view from the sliding folder menu and sends
 * Back to the home activity, and the list, not the grid, must come back.
 */
package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;

/**
 * The shelf's style button switches it to the list, and the next start opens the list again; Back
 * from the card list of a start in the list returns to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfListModeTest {

    private static DocinShelfFragment shelf(Activity home) {
        for (Fragment fragment : ((DocinHomeActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DocinShelfFragment) {
                return (DocinShelfFragment) fragment;
            }
        }
        throw new AssertionError("no shelf");
    }

    @Test
    public void theListIsShownAndKeptForTheNextStart() throws Exception {
        DocinShelfFragment shelf = shelf(StartApp.launch());
        shelf.getGridFragment().styleButton.performClick();
        // Idling runs the pending fragment transaction, without which the list fragment would not
        // be resumed yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shelf.getListFragment().isResumed());
        assertTrue(shelf.getListFragment().getView().findViewById(R.id.book_shelf_list).isShown());

        // The process ends: the next one starts with no activity, and with the saved settings.
        for (Activity left; (left = DocinApplication.getInstance().getLastActivity()) != null; ) {
            DocinApplication.getInstance().removeActivity(left);
        }
        DocinShelfFragment again = shelf(StartApp.launch());
        assertTrue(again.getListFragment().isResumed());
        // isAdded being false shows that the grid fragment was never attached on the second start,
        // not merely hidden.
        assertFalse(again.getGridFragment().isAdded());
    }

    @Test
    public void backFromTheCardListShowsTheSavedList() throws Exception {
        // False selects the list style before launch, which is the style the checks after Back
        // expect to return.
        CloudSettings.setBookShelfType(false);
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        DocinShelfFragment shelf = shelf(home);
        shelf.slidingMenu.showMenu();
        ShelfFolderTest.folderMenu(home).sdCardLayout.performClick();
        DocsServer.await(() -> shelf.sdCardFragment.isVisible());

        // Back is sent straight to the activity's onKeyDown as a key-down event, then the looper
        // is idled so the resulting fragment changes run.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shelf.getListFragment().isResumed());
        assertFalse(shelf.getGridFragment().isAdded());
    }
}
