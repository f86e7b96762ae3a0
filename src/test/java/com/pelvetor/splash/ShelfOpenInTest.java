package com.pelvetor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelvetor.home.DocinHomeActivity;
import com.zenvivel.mmbookreader.MMBookReader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.BookDao;

/** J2: a book file opened from another app while the app runs is added to the shelf and opened. */
@RunWith(RobolectricTestRunner.class)
public class ShelfOpenInTest {

    @Test
    public void anOpenedTxtFileLandsOnTheShelfAndOpensInTheReader() throws Exception {
        StartApp.launch();
        // The reader opens a shelf file only with the storage permission, which the user grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Letters.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Dear reader,\nthis is a letter.\n".getBytes("UTF-8"));
        }

        Activity openIn = Robolectric.buildActivity(DocinOpenInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        Intent home = shadowOf(openIn).getNextStartedActivity();
        assertEquals(DocinHomeActivity.class.getName(), home.getComponent().getClassName());
        long bookId = home.getLongExtra(SplashActivity.PATH_FILE_ID, -1);
        assertNotEquals(-1, bookId);
        assertEquals(bookId, BookDao.getInstance().getBookIdByPath(home.getStringExtra(SplashActivity.PATH_FILE)));

        Activity shown = Robolectric.buildActivity(DocinHomeActivity.class, home).setup().get();
        Intent reader = null;
        for (int i = 0; i < 500 && reader == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            reader = shadowOf(shown).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("the reader opens", reader);
        assertEquals(MMBookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(bookId, reader.getLongExtra("BookId", -1));
    }
}
