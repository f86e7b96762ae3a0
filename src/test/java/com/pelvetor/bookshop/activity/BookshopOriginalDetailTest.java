/*
 * Robolectric tests of the original-book detail activity against a DocsServer whose bookdetail
 * reply each test sets before it builds the activity. Each test starts the activity with a book_id
 * extra and waits for the content, which loads asynchronously. It then checks the rendered views,
 * the request sent, and the activities that taps start, which it reads through Robolectric's
 * shadow of the activity. A new server is made and passed to pointApp in setUp and stopped in
 * tearDown, so each test works with its own stubs and recorded calls.
 */
package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** The second original-book detail page: the book, its tags, and the way to its catalogue. */
@RunWith(RobolectricTestRunner.class)
public class BookshopOriginalDetailTest {

    /**
     * Replaced in every setUp, so a stubbed reply or recorded request belongs to one test only.
     */
    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        // Done before any activity is built, so the activity's first request goes to this server.
        server.pointApp();
    }

    @After
    public void tearDown() {
        // Runs after each test, even a failed one, so the server is stopped before the next setUp
        // starts another.
        server.stop();
    }

    @Test
    public void theDetailShowsTheBookAndOpensItsCatalogue() throws Exception {
        // The reply holds three related books and two tags, and its serial_end of true is what the
        // status text below is expected to show as 已完结.
        server.on("bookdetail", "{\"result\":\"0000\",\"body\":{\"book_info\":{\"book_id\":\"o5\",\"title\":\"西游\","
                + "\"serial_end\":true,\"serial_chapter\":12,\"words\":300000},"
                + "\"book_detail\":{\"book_id\":\"o5\",\"summary\":\"取经\",\"book_tags\":[\"神话\",\"冒险\"],"
                + "\"relative\":[{\"book_id\":\"r1\",\"title\":\"水浒\"},{\"book_id\":\"r2\",\"title\":\"三国\"},"
                + "{\"book_id\":\"r3\",\"title\":\"红楼\"}]}}}");
        BookOriginalDetailActivity detail = Robolectric.buildActivity(BookOriginalDetailActivity.class,
                new Intent().putExtra("book_id", "o5")).setup().get();
        TextView name = detail.findViewById(R.id.book_detail_book_name);
        // Loading is asynchronous, so the checks wait until the title from the reply is on screen.
        DocsServer.await(() -> "西游".contentEquals(name.getText()));

        // The request the page sent must carry the id given in the intent extra.
        assertEquals("o5", server.last("bookdetail").value().getJSONObject("body").getString("book_id"));
        assertEquals("状态：已完结", ((TextView) detail.findViewById(R.id.book_detail_status)).getText().toString());
        // Two grid entries are expected, the same count as the book_tags sent and not the three
        // related books.
        assertEquals(2, ((GridView) detail.findViewById(R.id.recommend_book_grid)).getAdapter().getCount());

        detail.findViewById(R.id.catalogue_view).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookOriginalCatalogueActivity.class.getName(), next.getComponent().getClassName());
        // The catalogue receives the id under original_book_webid, a different key from the
        // book_id this page was opened with.
        assertEquals("o5", next.getStringExtra("original_book_webid"));

        // Exactly three related books fill the three slots, and the third slot opens the third.
        assertEquals("红楼", ((TextView) detail.findViewById(R.id.book_3_name)).getText().toString());
        detail.findViewById(R.id.book_3_layout).performClick();
        assertEquals("r3", shadowOf(detail).getNextStartedActivity().getStringExtra("book_id"));
    }

    @Test
    public void withFewerThanThreeRelatedBooksASlotTapOpensNothing() throws Exception {
        // Only two related books, without titles, so no book stands behind the third slot.
        server.on("bookdetail", "{\"result\":\"0000\",\"body\":{\"book_info\":{\"book_id\":\"o7\",\"title\":\"聊斋\"},"
                + "\"book_detail\":{\"book_id\":\"o7\",\"relative\":[{\"book_id\":\"r1\"},{\"book_id\":\"r2\"}]}}}");
        BookOriginalDetailActivity detail = Robolectric.buildActivity(BookOriginalDetailActivity.class,
                new Intent().putExtra("book_id", "o7")).setup().get();
        TextView name = detail.findViewById(R.id.book_detail_book_name);
        DocsServer.await(() -> "聊斋".contentEquals(name.getText()));

        detail.findViewById(R.id.book_3_layout).performClick();
        // getNextStartedActivity gives null when nothing was started, so this shows that the tap
        // on the empty third slot started nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadShowsTheReloadPanel() throws Exception {
        // A result other than the 0000 of the other tests, which this test expects the page to
        // treat as a failed load.
        server.on("bookdetail", "{\"result\":\"9999\"}");
        BookOriginalDetailActivity detail = Robolectric.buildActivity(BookOriginalDetailActivity.class,
                new Intent().putExtra("book_id", "o6")).setup().get();
        View reload = detail.findViewById(R.id.content_layout);
        DocsServer.await(() -> reload.getVisibility() == View.VISIBLE);
        // The content scroll is hidden with INVISIBLE, not GONE, while the reload panel shows.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.book_detail_scroll).getVisibility());
    }
}
