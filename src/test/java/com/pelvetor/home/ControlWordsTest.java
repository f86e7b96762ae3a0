/*
 * Launches the home activity, switches bottom tabs through the bar's click handler and walks the
 * visible view trees to check that rows, buttons and folder-menu entries carry non-empty text. The
 * three tests share two helpers. openTab selects a tab and returns the root view of the visible
 * fragment of the given class, and shown collects every shown view of a type, depth first. Each
 * tab switch or click is followed by idling the main looper, so posted fragment transactions have
 * run before any view is read.
 */
package com.pelvetor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvetor.bookshop.home.PersonalMainFragment;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.newshelf.fragment.FolderFragment;
import com.pelvetor.newshelf.fragment.ShelfFolderTest;
import com.pelvetor.reader.base.widget.SettingItemView;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Controls that the layouts leave bare show a word: the rows of 我的, the shelf's buttons and its
 * folder menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlWordsTest {

    /**
     * Compares the exact class, so subclasses do not count. The fragment must also be visible, so
     * a hidden fragment of the same class left in the manager is skipped. If nothing matches, the
     * test fails with the class's simple name.
     */
    private static View openTab(DocinHomeActivity home, int position, Class<?> root) {
        home.tabView.onBnbItemClick(position);
        // The click's fragment transaction is posted to the main looper. Without idling,
        // getFragments would not yet hold the new tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == root && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        throw new AssertionError(root.getSimpleName() + " not shown");
    }

    /**
     * Adds a view before its children, so results come in pre-order. isShown is false when the
     * view or any ancestor is not visible, so views under hidden parents are left out, but their
     * children are still walked. The list passed in is filled and returned.
     */
    private static <T extends View> List<T> shown(View view, Class<T> type, List<T> found) {
        if (view.isShown() && type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void theRowsOfMineShowTheirTitles() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // Position 4 is the last item in the bar order that ShelfHomeTabsTest lists, where
        // PersonalMainFragment is the root.
        View mine = openTab(home, 4, PersonalMainFragment.class);

        List<SettingItemView> rows = shown(mine, SettingItemView.class, new ArrayList<>());
        Set<String> titles = new LinkedHashSet<>();
        for (SettingItemView row : rows) {
            TextView title = row.findViewById(R.id.tv_item_title);
            assertTrue(title.isShown());
            titles.add(title.getText().toString());
        }
        // Needs at least 8 rows and no empty title. The titles set is the failure message, so a
        // failure shows what was found.
        assertTrue(String.valueOf(titles), rows.size() >= 8 && !titles.contains(""));
        // A set drops duplicates, so equal sizes mean no two rows share a title. For example, 9
        // rows with only 8 distinct titles fails here.
        assertEquals("each row has its own title", rows.size(), titles.size());
        assertTrue(String.valueOf(titles), titles.contains("充值") && titles.contains("设置"));
    }

    @Test
    public void theShelfButtonsShowWords() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // Position 3 shows DocinShelfFragment.
        View shelf = openTab(home, 3, DocinShelfFragment.class);

        Button edit = shelf.findViewById(R.id.setting);
        assertEquals("编辑", edit.getText().toString());
        // The edit click changes which buttons the shelf shows. They are collected only after the
        // looper has run, so the count of at least 6 covers the state after the click.
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Button> buttons = shown(shelf, Button.class, new ArrayList<>());
        assertTrue(buttons.size() >= 6);
        for (Button button : buttons) {
            // The message is the button's resource entry name, so a failure names the empty
            // button.
            assertTrue(button.getResources().getResourceEntryName(button.getId()),
                    button.getText().toString().trim().length() > 0);
        }
    }

    @Test
    public void theFolderMenuShowsWords() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // The toolbar menu button opens the folder menu, and ShelfFolderTest.folderMenu then finds
        // that fragment through the home activity.
        openTab(home, 3, DocinShelfFragment.class).findViewById(R.id.btn_menu_toolbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FolderFragment folders = ShelfFolderTest.folderMenu(home);

        Set<String> words = new LinkedHashSet<>();
        // Each row's first child is read as its label. The cast to TextView fails for a row laid
        // out otherwise.
        for (ViewGroup row : new ViewGroup[] {folders.wifiUploadLayout, folders.sdCardLayout,
                folders.buyLayout, folders.starLayout, folders.purchasedLayout, folders.importLayout}) {
            assertTrue(row.getChildAt(0).isShown());
            words.add(((TextView) row.getChildAt(0)).getText().toString());
        }
        // A LinkedHashSet keeps insertion order, so its string form lists the labels in the
        // array's row order. Six entries in the expected string also mean all six labels are
        // distinct.
        assertEquals("[WiFi传书, SD卡导入, 已购书籍, 重要文件, 已购文档, 分组]", String.valueOf(words));
        assertEquals("编辑", folders.editButton.getText().toString());
        // After edit is clicked, the done button must be shown with its own word. The new-folder
        // button's text is read after this click.
        folders.editButton.performClick();
        assertTrue(folders.doneButton.isShown());
        assertEquals("完成", folders.doneButton.getText().toString());
        assertEquals("新建文件夹", folders.addFolderButton.getText().toString());
    }
}
