/*
 * Creates a folder named Novels through the folder menu's dialog and switches the menu into edit
 * mode. It then looks for a remove icon that lies fully inside the drag list, scrolling when none
 * does, and taps it. The tap is a raw down and up pair dispatched to the list, so it passes
 * through the list's own touch handling. Afterwards DocinApplication's folder list must be one
 * shorter, and the DAO must no longer report the folder.
 */
package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.bookstore.api.DocsServer;
import app.storage.BookDao;

/**
 * In the folder menu's edit mode, a tap on a folder's remove icon removes the folder. On a
 * tall screen: Robolectric's text lines are about twice a device's, and on its default 470dp
 * screen the menu's rows and buttons leave the list no room.
 */
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class ShelfFolderRemoveTest {

    /** The remove icon of a row wholly inside the list, or null. */
    private static View removeIcon(AbsListView list) {
        // at receives the list's screen position, the frame that every icon's position is compared
        // against.
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        for (int i = 0; i < list.getChildCount(); i++) {
            View icon = list.getChildAt(i).findViewById(R.id.menu_folder_listview_item_remove);
            int[] iconAt = new int[2];
            // A height above zero skips icons that have not been laid out yet.
            if (icon != null && icon.getVisibility() == View.VISIBLE && icon.getHeight() > 0) {
                icon.getLocationOnScreen(iconAt);
                // The icon's whole height must lie between the list's top and bottom edges. With
                // the list at y 100 and 500 px tall, a 48 px icon at y 540 ends at 588 and is
                // taken, while one at y 560 ends at 608 and is not.
                if (iconAt[1] >= at[1] && iconAt[1] + icon.getHeight() <= at[1] + list.getHeight()) {
                    return icon;
                }
            }
        }
        return null;
    }

    private static void tap(AbsListView list, View icon) {
        int[] at = new int[2];
        int[] iconAt = new int[2];
        list.getLocationOnScreen(at);
        icon.getLocationOnScreen(iconAt);
        float x = iconAt[0] + icon.getWidth() / 2f;
        float y = iconAt[1] + icon.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so the down event is stamped now and the up
            // event now plus 50, a 50 ms press; both share the down time now.
            MotionEvent event = MotionEvent.obtain(now, now + 50 * action, action, x, y, 0);
            // The events are built in screen coordinates and shifted into the list's own frame,
            // which dispatchTouchEvent expects. For example, an icon centre at screen (420, 630)
            // with the list at (0, 130) becomes (420, 500).
            event.offsetLocation(-at[0], -at[1]);
            list.dispatchTouchEvent(event);
        }
    }

    @Test
    public void theRemoveIconRemovesTheFolder() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        FolderFragment folders = ShelfFolderTest.folderMenu(home);
        folders.addFolderButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(2131231780)).setText("Novels");
        dialog.findViewById(2131231781).performClick();
        // The folder is saved asynchronously, so the count is taken only after the DAO sees it
        // under user "-1".
        DocsServer.await(() -> BookDao.getInstance().hasFolderByNameAndUser("Novels", "-1"));
        int before = DocinApplication.getInstance().mAllFolderData.size();

        folders.editButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView list = folders.dragListView;
        View icon = removeIcon(list);
        // Scrolls at most 400 px in 10 px steps, 40 tries, idling after each so newly shown rows
        // are laid out before they are searched.
        for (int scrolled = 0; icon == null && scrolled < 400; scrolled += 10) {
            list.scrollListBy(10);
            shadowOf(Looper.getMainLooper()).idle();
            icon = removeIcon(list);
        }
        tap(list, icon);
        // A second of idle time lets delayed work started by the tap run before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(before - 1, DocinApplication.getInstance().mAllFolderData.size());
        assertFalse(BookDao.getInstance().hasFolderByNameAndUser("Novels", "-1"));
    }
}
