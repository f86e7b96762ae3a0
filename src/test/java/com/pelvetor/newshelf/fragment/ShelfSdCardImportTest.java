package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.splash.StartApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookstore.api.DocsServer;
import app.storage.BookDao;

/** J8: a book file on the storage card, found from the folder menu's SD-card entry, is imported. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSdCardImportTest {

    @Test
    public void aBookOnTheCardIsListedAndImported() throws Exception {
        final File book = new File(Environment.getExternalStorageDirectory(), "Poems.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            for (int i = 0; i < 400; i++) {
                out.write("Roses are red.\n".getBytes("UTF-8"));
            }
        }
        // Files of 5 KiB or less are not offered.
        File note = new File(Environment.getExternalStorageDirectory(), "Note.txt");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("A short note.\n".getBytes("UTF-8"));
        }
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");

        DocinShelfFragment shelf = (DocinShelfFragment) FragmentNavigator.getInstance()
                .getOrCreateShelfFragment(DocinShelfFragment.class);
        // The folder menu slides in first; its SD-card entry shows the card once it closes.
        shelf.slidingMenu.showMenu();
        ShelfFolderTest.folderMenu(home).sdCardLayout.performClick();
        final SDCardFragment card = shelf.sdCardFragment;
        DocsServer.await(() -> card.isVisible() && card.arrayAdapter.aList != null
                && card.arrayAdapter.aList.containsKey(book.getName()));

        assertFalse(card.arrayAdapter.aList.containsKey(note.getName()));
        card.mBtnSelectAll.performClick();
        card.mBtnImport.performClick();
        DocsServer.await(() -> BookDao.getInstance().getBookIdByPath(book.getAbsolutePath()) != -1);
        assertNotEquals(-1, BookDao.getInstance().getBookIdByPath(book.getAbsolutePath()));
    }
}
