/*
 * Writes books straight into the shelf database with putOnShelf, builds DocinShelfActivity and
 * checks what the shelf shows. A stored book appears in a list row, the star folder keeps only
 * starred books, and a URL_CONTENT extra with two values does not finish the activity. find
 * searches a view tree depth first for the first view of a type whose text contains a string. The
 * last test calls the static getString parser directly.
 */
package com.pelvetor.newshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.database.DatabaseModel;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShelfhostShelfActivityTest {

    /**
     * Returns the first match in pre-order. With null text any instance of the type matches;
     * otherwise the match must be a TextView, or the cast fails.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void putOnShelf(String name, String star) {
        BookMetaInfo book = new BookMetaInfo();
        // The path is built from the name. Of all the fields, only the star flag differs between
        // the tests' books.
        book.setBookPath("/sdcard/Docin/" + name + ".txt");
        book.setBookName(name);
        book.setBookType("1");
        book.setBookIsCloud("0");
        book.setBookFolderId(0);
        book.setBookUserId("-1");
        book.setBookWebId("");
        book.setBookStar(star);
        ArrayList<BookMetaInfo> books = new ArrayList<BookMetaInfo>();
        books.add(book);
        // insertBookInfo takes a list, so the single book is wrapped in one.
        DatabaseModel.getInstance().insertBookInfo(books);
    }

    @Test
    public void aBookInTheShelfDatabaseShowsOnTheShelf() {
        putOnShelf("shelfhost-book", "0");

        DocinShelfActivity activity = Robolectric.buildActivity(DocinShelfActivity.class).setup().get();
        // Idles the looper so work posted during setup has run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The shelf's rows come from the list of the fragment in the content frame.
        ListView shelf = (ListView) find(activity.findViewById(R.id.ns_content_frame), ListView.class, null);
        boolean shown = false;
        for (int i = 0; i < shelf.getAdapter().getCount() && !shown; i++) {
            // getView with a null convert view builds a fresh row. The loop stops at the first row
            // whose text holds the book's name.
            shown = find(shelf.getAdapter().getView(i, null, shelf), TextView.class, "shelfhost-book") != null;
        }
        assertTrue(shown);
    }

    @Test
    public void theStarFolderShowsOnlyStarredBooks() {
        putOnShelf("shelfhost-starred", "1");
        putOnShelf("shelfhost-plain", "0");
        DocinShelfActivity activity = Robolectric.buildActivity(DocinShelfActivity.class).setup().get();

        // What the folder menu calls when the star row is picked.
        activity.onFolderChanged(-1L, "重要文件", false);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<String> names = new ArrayList<String>();
        for (BookMetaInfo book : activity.getCurrentBookDatas()) {
            names.add(book.getBookName());
        }
        // The starred book must be present and the plain one absent, so both a missing filter and
        // an empty result fail.
        assertTrue(names.contains("shelfhost-starred"));
        assertFalse(names.contains("shelfhost-plain"));
    }

    @Test
    public void aWebPageLinkWithTwoValuesStillOpensTheShelf() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), DocinShelfActivity.class)
                .putExtra("URL_CONTENT", "id=12&uid=34");
        DocinShelfActivity activity = Robolectric.buildActivity(DocinShelfActivity.class, link).setup().get();
        // Passes as long as setup with the two-value link leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWebPageLinkSplitsIntoItsValues() {
        // Each part split on '&' keeps what follows its first '=', so k=a=b gives a=b. Keys are
        // dropped and order is kept.
        assertArrayEquals(new String[] {"12", "34", "x", "a=b"},
                DocinShelfActivity.getString("id=12&uid=34&name=x&k=a=b"));
    }
}
