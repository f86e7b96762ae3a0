/*
 * Exercises ShelfDatabase, ReaderDatabaseHelper and DatabaseModel, all of which work on
 * DocinReader.db. Books and folders are inserted through ShelfDatabase and read back with the
 * shelf query in listed or with the folder-name lookup. The upgrade test edits the folder table
 * through ReaderDatabaseHelper before rerunning its default-row setup. The last test opens the
 * file through all three helpers in turn.
 */
package com.pelvetor.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvetor.database.DatabaseModel;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import java.util.ArrayList;

import app.cover.PageState;
import app.storage.ReaderDatabaseHelper;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: books and folders on the shelf database, and the three helpers of DocinReader.db agreeing. */
@RunWith(RobolectricTestRunner.class)
public class ShelfDatabaseTest {

    /**
     * Searches the shelf listing, queried with fixed arguments, for a book with the given name;
     * returns false if none matches.
     */
    private static boolean listed(String name) {
        for (BookMetaInfo book : ShelfDatabase.getInstance().getShelfBooks("-2", "-1", "0", true)) {
            if (name.equals(book.getBookName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addListAndDeleteBook() {
        BookMetaInfo book = new BookMetaInfo("/sdcard/Books/notes.txt", "notes", "1", "0", 0, "-1", "",
                5f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        ArrayList<BookMetaInfo> books = new ArrayList<BookMetaInfo>();
        books.add(book);
        // insertBooks returns the id stored for the book, which is written back so the path lookup
        // below can be compared with it.
        book.setBookId(ShelfDatabase.getInstance().insertBooks(books));

        assertTrue(listed("notes"));
        // The path lookup must return the same id that insertBooks gave.
        assertTrue(ShelfDatabase.getInstance().findBookIdByPath("/sdcard/Books/notes.txt") == book.getBookId());

        // Deleting with the same list removes the book from the listing.
        ShelfDatabase.getInstance().deleteBooks(books);
        assertFalse(listed("notes"));
    }

    @Test
    public void aReadSampleBookAndAReadDocumentAreEachListedOnce() {
        // The sample has id "101", while the document carries "w7" in the seventh argument; both
        // get reading progress before insertion.
        BookMetaInfo sample = new BookMetaInfo("/sdcard/Books/sample.epub", "sample", "101", "0", 0, "-1", "",
                6f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        sample.setProgress(50);
        BookMetaInfo document = new BookMetaInfo("/sdcard/Books/report.pdf", "report", "2", "0", 0, "-1", "w7",
                7f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        document.setProgress(30);
        ArrayList<BookMetaInfo> books = new ArrayList<BookMetaInfo>();
        books.add(sample);
        books.add(document);
        ShelfDatabase.getInstance().insertBooks(books);

        int samples = 0;
        int documents = 0;
        for (BookMetaInfo book : ShelfDatabase.getInstance().getShelfBooks("-2", "-1", "0", true)) {
            samples += "sample".equals(book.getBookName()) ? 1 : 0;
            documents += "report".equals(book.getBookName()) ? 1 : 0;
        }
        // Counting rather than searching catches a book listed twice.
        assertEquals(1, samples);
        assertEquals(1, documents);
    }

    @Test
    public void folderNamesAreKeptPerUser() {
        PageState folder = new PageState();
        // The folder "Novels" is stored for user "-1".
        folder.update(-1, "Novels", 3f, "-1", "");
        ArrayList<PageState> folders = new ArrayList<PageState>();
        folders.add(folder);
        ShelfDatabase.getInstance().insertFolders(folders);

        assertTrue(ShelfDatabase.getInstance().hasFolderNamed("Novels", "-1"));
        // The same name under user "42" is not found, so the name check is per user.
        assertFalse(ShelfDatabase.getInstance().hasFolderNamed("Novels", "42"));
    }

    @Test
    public void anUpgradeMovesTheUnclassifiedFolderFromAnotherIdToZero() {
        ReaderDatabaseHelper helper = new ReaderDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Moves the folder with id 0 to id 5 in the floder table, so the default setup below must
        // find it and move it back.
        db.execSQL("UPDATE floder SET id=5 WHERE id=0");

        // Passing true reruns the default-row setup on the already-open database.
        helper.insertDefaultBooks(db, true);
        // The folder named "未分类" must be back at id 0.
        assertEquals(0, helper.queryFolderIdByName(db, "未分类"));
    }

    @Test
    public void everyHelperOpensTheSameDatabaseVersion() {
        BookMetaInfo book = new BookMetaInfo("/sdcard/Books/kept.epub", "kept", "1", "0", 0, "-1", "",
                6f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        ArrayList<BookMetaInfo> books = new ArrayList<BookMetaInfo>();
        books.add(book);
        ShelfDatabase.getInstance().insertBooks(books);
        // A helper with a lower version than the file fails here with a downgrade error.
        new ReaderDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // DatabaseModel is the third helper to open the file; the book must still be listed
        // afterwards.
        DatabaseModel.getInstance().getRecentBooks("-1");
        assertTrue(listed("kept"));
    }
}
