/*
 * Robolectric test of the tag book list activity against a new DocsServer: it stubs a two-book
 * booklist reply and starts the activity with the tag in its bookTagKey extra. Once the list
 * becomes visible, the test checks the request and the rows, then opens one book.
 */
package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvetor.docinreaderx3.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import app.bookstore.api.DocsServer;

/** The tag book list: the books of the tag named in the extra, each opening its detail page. */
@RunWith(RobolectricTestRunner.class)
public class BookshopTagListTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTagsBooksAreListedAndOpenTheirDetail() throws Exception {
        server.on("booklist", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"books\":[{\"book_id\":\"p1\",\"title\":\"围城\",\"book_type\":\"1\"},"
                + "{\"book_id\":\"o2\",\"title\":\"西游\",\"book_type\":\"2\"}]}}");
        BookOriginalBookTagListActivity tagList = Robolectric.buildActivity(BookOriginalBookTagListActivity.class,
                new Intent().putExtra(BookOriginalBookTagListActivity.bookTagKey, "名著")).setup().get();
        ListView list = tagList.findViewById(R.id.listview);
        DocsServer.await(() -> list.getVisibility() == View.VISIBLE);

        JSONObject body = server.last("booklist").value().getJSONObject("body");
        // A request for a tag's books is expected to carry type 6.
        assertEquals("6", body.getString("type"));
        // The tag is sent URL-encoded, so it is decoded as UTF-8 before the comparison.
        assertEquals("名著", URLDecoder.decode(body.getString("keywords"), "UTF-8"));
        // The adapter's count includes header and footer rows, so they are subtracted to count the
        // books alone.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The position is in list terms, headers included; the test expects position 2 to be the
        // second book, o2, which opens the original-book detail.
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(tagList).getNextStartedActivity();
        assertEquals(BookOriginalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o2", next.getStringExtra("book_id"));
    }
}
