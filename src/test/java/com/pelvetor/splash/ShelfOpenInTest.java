package com.pelvetor.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinHomeActivity;
import com.zenvivel.mmbookreader.MMBookReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.BookShelfService;
import app.storage.BookDao;

/**
 * A book file opened from another app while the app runs (by file:// path, or by content:// address as a
 * file manager hands it) is added to the shelf and opened; a file with no extension is added under its whole name.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfOpenInTest {

    /** Another app's provider (a file manager's) that hands out its files by content:// address. */
    public static class FileManagerProvider extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; nothing is prepared here because each
         * call finds its file from the address.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers with the display name and size a receiver reads to name and size an opened
            // file, one row for the addressed file, whatever projection, selection or order is
            // asked.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file(uri).getName(), file(uri).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // A read-only descriptor is enough, since the app only reads the book; a missing file
            // throws FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Each address reports text/plain, the same type the test intent sets.
            return "text/plain";
        }

        /**
         * The provider only serves reads; insert, delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anOpenedTxtFileLandsOnTheShelfAndOpensInTheReader() throws Exception {
        File file = letters();
        assertOpensInTheReader(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)), file);
    }

    @Test
    public void aBookThatAFileManagerHandsAsContentOpensInTheReader() throws Exception {
        File file = letters();
        // The authority equals the host of the intent's address, so resolving that address reaches
        // this provider.
        Robolectric.buildContentProvider(FileManagerProvider.class).create("filemanager.files");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://filemanager.files/root/Letters.txt"), "text/plain");
        // The manifest's intent filter takes the file manager's VIEW to the open-in activity.
        assertEquals(DocinOpenInActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertOpensInTheReader(view, file);
    }

    /** A file whose name has no extension is added to the shelf under its whole name. */
    @Test
    public void aFileWithoutAnExtensionIsAddedUnderItsName() {
        Context app = RuntimeEnvironment.getApplication();
        // The file is never created; addLocalBook gets only the path.
        String path = new File(app.getCacheDir(), "Story").getPath();
        // The returned id must be the one the database keeps for the path.
        long bookId = new BookShelfService(app).addLocalBook(app, path);
        assertEquals(bookId, BookDao.getInstance().getBookIdByPath(path));
        // The new book is expected first in the in-memory shelf list, named "Story" with nothing
        // cut off.
        assertEquals("Story", DocinApplication.getInstance().mAllBookData.get(0).getBookName());
    }

    private static File letters() throws Exception {
        // Launching first gives the consent and the first-use database before a file is opened.
        StartApp.launch();
        // The reader opens a shelf file only with the storage permission, which the user grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // The cache directory is also where FileManagerProvider looks, so both opening tests use
        // this one file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Letters.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Dear reader,\nthis is a letter.\n".getBytes("UTF-8"));
        }
        return file;
    }

    private static void assertOpensInTheReader(Intent view, File file) throws Exception {
        // setup() takes the activity through create, start and resume; the open-in activity hands
        // on by starting another activity, which the shadow records.
        Activity openIn = Robolectric.buildActivity(DocinOpenInActivity.class, view).setup().get();
        Intent home = shadowOf(openIn).getNextStartedActivity();
        // Compares bytes, not paths, so the check holds whether the path handed on is the original
        // file or one the app wrote from the content stream.
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(new File(home.getStringExtra(SplashActivity.PATH_FILE)).toPath()));
        assertEquals(DocinHomeActivity.class.getName(), home.getComponent().getClassName());
        // -1 is the default when the extra is missing, so a different value proves an id was
        // passed.
        long bookId = home.getLongExtra(SplashActivity.PATH_FILE_ID, -1);
        assertNotEquals(-1, bookId);
        assertEquals(bookId, BookDao.getInstance().getBookIdByPath(home.getStringExtra(SplashActivity.PATH_FILE)));

        Activity shown = Robolectric.buildActivity(DocinHomeActivity.class, home).setup().get();
        Intent[] started = new Intent[1];
        // The home activity opens the reader only after work on the main loop; each round idles
        // the loop, and the condition keeps the intent it takes.
        StartApp.waitFor(() -> (started[0] = shadowOf(shown).getNextStartedActivity()) != null);
        Intent reader = started[0];
        assertNotNull("the reader opens", reader);
        assertEquals(MMBookReader.class.getName(), reader.getComponent().getClassName());
        // The reader must get the same id, under the extra "BookId".
        assertEquals(bookId, reader.getLongExtra("BookId", -1));
    }
}
