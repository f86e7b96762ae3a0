/*
 * Launches the whole app through StartApp, then uses BookshopTabsFromStartTest's tap helper to
 * switch to the 书城 tab. It opens the search box, types 青石 and presses the right-hand button. After
 * the main loop settles, the visible TextView rows of lv_data_content are joined with '|', and the
 * first one must begin with 青石巷. ReplacementServer runs once for the whole class.
 */
package com.pelvetor.bookshop.home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the home screen: 书城's search finds a book by a word of its title, and its row shows the title. */
@RunWith(RobolectricTestRunner.class)
public class BookshopSearchFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        server.ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void aWordOfTheTitleFindsTheBook() throws Exception {
        View root = StartApp.launch().getWindow().getDecorView();
        BookshopTabsFromStartTest.tap(root, "书城");
        root.findViewById(R.id.bookshop_top_search).performClick();
        // Runs queued work so the search view is in place before its edit box is looked up and
        // filled.
        BookshopTabsFromStartTest.settle();
        ((EditText) root.findViewById(R.id.auto_tv_search)).setText("青石");
        root.findViewById(R.id.ib_right).performClick();
        BookshopTabsFromStartTest.settle();
        ListView list = root.findViewById(R.id.lv_data_content);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                rows.append(((TextView) list.getChildAt(i)).getText()).append('|');
            }
        }
        // The joined rows serve as the failure message, so a miss shows what the list did hold; a
        // height over zero rules out a list that is shown but never laid out.
        assertTrue(rows.toString(), list.isShown() && list.getHeight() > 0 && rows.toString().startsWith("青石巷"));
    }
}
