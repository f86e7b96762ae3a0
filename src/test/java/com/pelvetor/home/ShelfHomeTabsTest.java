/*
 * Drives DocinHomeActivity's bottom bar by position and checks which root fragment is visible
 * after each switch. shows scans every fragment in the support manager for a visible one of the
 * exact class. The first test walks all five positions and requires that only the chosen tab's
 * root is visible. The second test builds the activity with no intent extras and expects the
 * shelf.
 */
package com.pelvetor.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.home.PersonalMainFragment;
import com.pelvetor.document.home.DocumentCategoryMainFragment;
import com.pelvetor.document.home.DocumentSubscribeMainFragment;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.splash.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen: each item of the bottom bar shows its tab's root screen. */
@RunWith(RobolectricTestRunner.class)
public class ShelfHomeTabsTest {

    /**
     * Compares the exact class. A fragment of that class that is present but hidden counts as not
     * shown.
     */
    private static boolean shows(DocinHomeActivity home, Class<?> root) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == root && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachBottomTabShowsItsRootScreen() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // The bar's order with the book shop shown: document, book shop, subscribe, shelf, mine.
        Class<?>[] roots = {DocumentCategoryMainFragment.class, BookshopMainFragment.class,
                DocumentSubscribeMainFragment.class, DocinShelfFragment.class, PersonalMainFragment.class};
        for (int position = 0; position < roots.length; position++) {
            // Positions follow the roots array, so position i must show roots[i].
            home.tabView.onBnbItemClick(position);
            // Runs the posted fragment transaction before anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(roots[position].getSimpleName(), shows(home, roots[position]));
            for (Class<?> other : roots) {
                // Every other root must be hidden or absent. Two tabs visible at once fails,
                // naming the one that should be hidden.
                assertTrue(other.getSimpleName() + " hidden", other == roots[position] || !shows(home, other));
            }
        }
    }

    @Test
    public void aStartWithoutExtrasOpensOnTheShelf() throws Exception {
        // As a notification's plain intent starts it, with no extras.
        DocinHomeActivity home = Robolectric.buildActivity(DocinHomeActivity.class).setup().get();
        // Idles the looper so fragment work posted during setup has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(home, DocinShelfFragment.class));
    }
}
