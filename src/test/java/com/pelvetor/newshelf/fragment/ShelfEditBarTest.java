/*
 * Writes a 400-line text file into the books directory before launch, so the shelf lists the book.
 * The test then drives the grid shelf's BatchEditHelper. A long press enters edit mode with its
 * actions shown, and the edit button leaves it again. A second long press, then delete and the
 * dialog's OK, removes the book's row from the database.
 */
package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.storage.BookDao;
import batchedit.BatchEditHelper;

/**
 * A long press on a shelf cell enters edit mode with the edit bar's 移动, 加星 and 删除 shown; 编辑
 * then leaves edit mode, and 删除 deletes the pressed book.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditBarTest {

    @Test
    public void aLongPressedBookIsDeletedFromTheEditBar() throws Exception {
        new File(CloudSettings.booksDir).mkdirs();
        File alpha = new File(CloudSettings.booksDir, "Alpha.txt");
        try (FileOutputStream out = new FileOutputStream(alpha)) {
            for (int i = 0; i < 400; i++) {
                out.write("Once upon a time.\n".getBytes("UTF-8"));
            }
        }
        StartApp.launch();
        GridStyleShelfFragment grid = ShelfCells.grid();
        BatchEditHelper bar = grid.batchEditHelper;

        ShelfCells.cell(grid, ShelfCells.book(grid, "Alpha")).performLongClick();
        // Idling the main looper runs the posted UI work, so the edit bar's actions are laid out
        // and showing before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (View action : new View[] {bar.move, bar.important, bar.delete}) {
            assertTrue(action.isShown());
        }
        bar.editButton.performClick();
        // Leaving edit mode must clear the adapter's isEditing flag as well as hide the bar's
        // actions.
        assertFalse(grid.bookAdapter.isEditing);
        assertFalse(bar.delete.isShown());

        ShelfCells.cell(grid, ShelfCells.book(grid, "Alpha")).performLongClick();
        bar.delete.performClick();
        // The confirmation dialog is the latest one shown, and the deletion starts only after its
        // OK is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_cancel_ok).performClick();
        // Deletion finishes asynchronously, so the test waits until the DAO answers -1 for the
        // file's path, meaning no book row is left for it.
        DocsServer.await(() -> BookDao.getInstance().getBookIdByPath(alpha.getAbsolutePath()) == -1);
        assertFalse(bar.delete.isShown());
    }
}
