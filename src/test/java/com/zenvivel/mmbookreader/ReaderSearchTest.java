/*
 * Clears the app's open book and starts the search screen with a null keyword, expecting it to
 * finish at once with result code 3.
 */
package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvetor.docinreaderx3.DocinApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Search without an open book: the screen closes at once (result 3). A search in an open book is
 * in ReaderBookJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSearchTest {

    private static SearchActivity search(String keyword) {
        // The page index extra is set to 1 alongside the keyword, which may be null.
        Intent intent = new Intent().putExtra("searchKeyWord", keyword).putExtra("BookCurrentPageIndex", 1);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAnOpenBookTheScreenClosesWithResult3() {
        // With no book set on the application, the screen has nothing to search.
        DocinApplication.getInstance().setMyBook(null);
        SearchActivity activity = search(null);
        assertTrue(activity.isFinishing());
        // 3 is the result code the screen sets when it closes without a book.
        assertEquals(3, shadowOf(activity).getResultCode());
    }
}
