/*
 * Writes three text books and makes a Novels folder through the folder menu. In edit mode it
 * selects Alpha with a long press and Beta with a tap, then presses move and picks the folder in
 * the folder menu. The test waits until the DAO holds two books in that folder. The grid's book
 * list must then hold exactly those two names.
 */
package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.splash.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.storage.BookDao;

/** Books selected on the shelf and moved into a folder picked in the folder menu are listed in it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfMoveToFolderTest {

    @Test
    public void movedBooksAreListedInTheFolder() throws Exception {
        new File(CloudSettings.booksDir).mkdirs();
        for (String name : new String[] {"Alpha", "Beta", "Gamma"}) {
            try (FileOutputStream out = new FileOutputStream(new File(CloudSettings.booksDir, name + ".txt"))) {
                for (int i = 0; i < 400; i++) {
                    out.write("Once upon a time.\n".getBytes("UTF-8"));
                }
            }
        }
        FolderFragment folders = ShelfFolderTest.folderMenu((DocinHomeActivity) StartApp.launch());
        folders.addFolderButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(2131231780)).setText("Novels");
        dialog.findViewById(2131231781).performClick();
        // The folder is saved asynchronously, so the test waits for the DAO to see it; the idle
        // then lets the menu's list catch up.
        DocsServer.await(() -> BookDao.getInstance().hasFolderByNameAndUser("Novels", "-1"));
        shadowOf(Looper.getMainLooper()).idle();

        GridStyleShelfFragment grid = ShelfCells.grid();
        BookMetaInfo alpha = ShelfCells.book(grid, "Alpha");
        BookMetaInfo beta = ShelfCells.book(grid, "Beta");
        ShelfCells.cell(grid, alpha).performLongClick();
        // With edit mode on from the long press, this click adds Beta to the selection, which the
        // later count of two relies on.
        ShelfCells.cell(grid, beta).performClick();
        grid.batchEditHelper.move.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ListView row numbers include header views while mDatas does not, so rows start at the
        // header count; with one header, row 1 maps to mDatas index 0.
        int row = folders.adapter.mListView.getHeaderViewsCount();
        while (!"Novels".equals(folders.adapter.mDatas.get(row - folders.adapter.mListView.getHeaderViewsCount()).getName())) {
            row++;
        }
        // The id is read before the click so the wait can query the folder's books directly.
        long folderId = folders.adapter.mDatas.get(row - folders.adapter.mListView.getHeaderViewsCount()).getId();
        // performItemClick with a null view and id 0 fires the list's item listener for that row,
        // as a tap would.
        folders.adapter.mListView.performItemClick(null, row, 0);
        DocsServer.await(() -> BookDao.getInstance().getBooksInFolder(folderId).size() == 2);

        List<String> shown = new ArrayList<String>();
        for (BookMetaInfo book : grid.bookAdapter.mBookDataList) {
            // The ".txt" extension is dropped so the names compare with the bare book names.
            shown.add(book.getBookName().replace(".txt", ""));
        }
        assertEquals(2, shown.size());
        assertEquals(true, shown.contains("Alpha") && shown.contains("Beta"));
    }
}
