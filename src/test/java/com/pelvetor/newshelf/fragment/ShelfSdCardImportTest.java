/*
 * Drives the shelf's SD-card import from the folder menu to the reader. The test writes files
 * under the shadow external storage directory and opens the SD-card fragment through the folder
 * menu. It then enters a subfolder, picks one file and imports it, and checks the book database
 * and DocinApplication's shown book list. Last it opens the book through the grid shelf and stars
 * it through batch edit. Each step waits on DocsServer.await, because listing, importing and
 * starring finish asynchronously.
 */
package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.splash.StartApp;
import com.zenvivel.mmbookreader.MMBookReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookstore.api.DocsServer;
import app.storage.BookDao;

/**
 * J8: the folder menu's SD-card entry lists the storage card; a folder opened there is listed, the
 * file picked in it is imported, and the imported book stars and opens in the reader at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfSdCardImportTest {

    /**
     * Creates missing parent folders, then writes the same 15-byte UTF-8 line `lines` times. For
     * example, 400 lines make 6000 bytes, which is above 5 KiB (5120 bytes), while 1 line makes
     * only 15 bytes.
     */
    private static void write(File file, int lines) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < lines; i++) {
                out.write("Roses are red.\n".getBytes("UTF-8"));
            }
        }
    }

    /** The file names that the laid-out rows show. */
    private static List<String> rows(ListView list) {
        // Runs pending main-looper work first, so adapter updates posted by the fragment reach the
        // list before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView creates child rows only during layout, so it is measured and laid out at a
        // fixed 480x800. Rows that do not fit in that height are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's name is read from its R.id.file_name TextView, so the list reflects what
            // the rows display, not the adapter's data.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private static void tapRow(ListView list, String name) {
        // The child index from a fresh layout is passed as the adapter position, which holds while
        // the list is not scrolled.
        int row = rows(list).indexOf(name);
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    @Test
    public void theOpenedFolderIsListedAndThePickedFileImported() throws Exception {
        // Under Robolectric this directory is a temporary folder on the host, so the files can be
        // written with plain java.io.
        File card = Environment.getExternalStorageDirectory();
        // 400 lines make 6000 bytes, so Poems.txt is large enough to be offered.
        write(new File(card, "Poems.txt"), 400);
        // Files of 5 KiB or less are not offered.
        write(new File(card, "Note.txt"), 1);
        // The two 400-line files share the Novels folder, so that opening it lists both.
        File story = new File(card, "Novels/Story.txt");
        File tale = new File(card, "Novels/Tale.txt");
        write(story, 400);
        write(tale, 400);
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // Both storage permissions are granted on the shadow application, so that the SD-card
        // listing can read the card.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");

        DocinShelfFragment shelf = ShelfCells.shelf();
        // The folder menu slides in first; its SD-card entry shows the card once it closes.
        shelf.slidingMenu.showMenu();
        ShelfFolderTest.folderMenu(home).sdCardLayout.performClick();
        final SDCardFragment sdCard = shelf.sdCardFragment;
        // The adapter's aList is keyed by entry name. Waiting for the "Novels" key proves that the
        // card's root has been scanned, not just that the fragment is showing.
        DocsServer.await(() -> sdCard.isVisible() && sdCard.arrayAdapter.aList != null
                && sdCard.arrayAdapter.aList.containsKey("Novels"));
        ListView list = (ListView) sdCard.getView().findViewById(R.id.lv_shelf_pull_sdcard_listview);
        assertTrue(rows(list).containsAll(Arrays.asList("Novels", "Poems.txt")));
        // Note.txt holds 15 bytes, below the size limit, so it is filtered out.
        assertFalse(rows(list).contains("Note.txt"));

        tapRow(list, "Novels");
        // The wait is on a key from inside the folder, because the same adapter is refilled with
        // the folder's contents.
        DocsServer.await(() -> sdCard.arrayAdapter.aList.containsKey("Tale.txt"));
        // The exact list checks the Story-then-Tale order, and that no other row (such as a parent
        // entry) is shown.
        assertEquals(Arrays.asList("Story.txt", "Tale.txt"), rows(list));
        tapRow(list, "Tale.txt");
        sdCard.mBtnImport.performClick();
        // The import ends when its progress row hides; the shelf list is filled just before.
        DocsServer.await(() -> sdCard.RlInputPd.getVisibility() == View.GONE
                && BookDao.getInstance().getBookIdByPath(tale.getAbsolutePath()) != -1);
        // Only the tapped file is imported: Story.txt sits in the same folder but has no book id
        // (-1).
        assertEquals(-1, BookDao.getInstance().getBookIdByPath(story.getAbsolutePath()));

        long id = BookDao.getInstance().getBookIdByPath(tale.getAbsolutePath());
        BookMetaInfo book = null;
        // The loop keeps the last entry whose path matches. `book` stays null if the shelf list
        // never received the import.
        for (BookMetaInfo shown : DocinApplication.getInstance().mAllBookData) {
            book = tale.getAbsolutePath().equals(shown.getBookPath()) ? shown : book;
        }
        assertEquals(id, book.getBookId());
        assertEquals("txt", book.getFileExtension());

        GridStyleShelfFragment grid = ShelfCells.grid();
        // ShelfCells.open returns the Intent that tapping the cell would start. The checks below
        // need its target to be a MMBookReader subclass, with the database id under "BookId" and
        // the file path as data.
        Intent reader = ShelfCells.open(grid, book);
        assertNotEquals(null, reader);
        assertEquals(true, MMBookReader.class.isAssignableFrom(Class.forName(reader.getComponent().getClassName())));
        assertEquals(id, reader.getLongExtra("BookId", -1));
        assertEquals(tale.getAbsolutePath(), reader.getData().getPath());

        // A long click puts the grid into batch edit, where the `important` action stars the
        // selected book.
        ShelfCells.cell(grid, book).performLongClick();
        grid.batchEditHelper.important.performClick();
        // With "-1" as the argument, exactly one starred book must be counted, namely the one just
        // imported.
        DocsServer.await(() -> BookDao.getInstance().countStarredBooks("-1") == 1);
    }
}
