/*
 * Finds the folder menu fragment among the home activity's fragments and enters names through its
 * add-folder dialog. A valid name is stored in the database and appended to DocinApplication's
 * folder list. Three names are refused, each with a toast: a duplicate, a name containing a slash
 * and an eleven-character name. The list must stay exactly one entry longer than at the start.
 */
package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.bookstore.api.DocsServer;
import app.storage.BookDao;

/** J7: folders made from the folder menu, and the name rules that the new-folder dialog applies. */
@RunWith(RobolectricTestRunner.class)
public class ShelfFolderTest {

    /**
     * Other shelf tests use this as well; it throws AssertionError instead of returning null, so a
     * missing menu fails the test at once.
     */
    public static FolderFragment folderMenu(DocinHomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderFragment) {
                return (FolderFragment) fragment;
            }
        }
        throw new AssertionError("no folder menu");
    }

    private static void enterName(FolderFragment folders, String name) {
        folders.addFolderButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(2131231780)).setText(name);
        dialog.findViewById(2131231781).performClick();
        // Idling after the confirm click lets the toast or the list update run before the caller
        // checks either.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewFolderIsStoredAndItsNameIsChecked() throws Exception {
        FolderFragment folders = folderMenu((DocinHomeActivity) StartApp.launch());
        int before = DocinApplication.getInstance().mAllFolderData.size();

        enterName(folders, "Novels");
        DocsServer.await(() -> BookDao.getInstance().hasFolderByNameAndUser("Novels", "-1"));
        assertEquals(before + 1, DocinApplication.getInstance().mAllFolderData.size());
        // The new folder sits at index before, the end of the list; waiting for a positive id
        // waits until the id from the database has reached that entry.
        DocsServer.await(() -> DocinApplication.getInstance().mAllFolderData.get(before).getId() > 0);

        enterName(folders, "Novels");
        // A second Novels is refused with the toast that says the folder name already exists.
        assertEquals("文件夹名称已存在，请重新输入", ShadowToast.getTextOfLatestToast());
        enterName(folders, "a/b");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件夹名称不能包含"));
        // "Elevenchars" has 11 characters, one more than the 10 that the length message allows.
        enterName(folders, "Elevenchars");
        assertEquals("请输入1到10位字符", ShadowToast.getTextOfLatestToast());
        assertFalse(BookDao.getInstance().hasFolderByNameAndUser("Elevenchars", "-1"));
        assertEquals(before + 1, DocinApplication.getInstance().mAllFolderData.size());
    }
}
