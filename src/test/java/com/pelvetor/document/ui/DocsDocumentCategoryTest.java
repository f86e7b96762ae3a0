/*
 * Hosts DocumentListWithCategoryMenuFragment in a plain FragmentActivity against a DocsServer with
 * fixed documentcategory and documentlist replies. It waits for the list view to fill, then checks
 * the documentlist request and the rows. The category reply holds one category, 7, with one
 * sub-category, 71, and the request must name 71.
 */
package com.pelvetor.document.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;
import app.model3.DocumentDetail;

/** The Document tab: the category menu comes first, then the documents of its first sub-category. */
@RunWith(RobolectricTestRunner.class)
public class DocsDocumentCategoryTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        server.on("documentcategory", "{\"result\":\"0000\",\"body\":{\"category_timestamp\":\"t1\","
                + "\"category_list\":[{\"category_id\":\"7\",\"name\":\"Law\","
                + "\"sub_category\":[{\"category_id\":\"71\",\"name\":\"Contracts\",\"sub_category\":[]}]}]}}");
        // The second title carries an HTML entity, and the row is expected to show it decoded.
        server.on("documentlist", "{\"result\":\"0000\",\"body\":{"
                + "\"page_info\":{\"cur_page\":1,\"total_pages\":3,\"total_records\":25},"
                + "\"documents\":[{\"document_id\":\"d1\",\"title\":\"Lease\",\"format\":\"pdf\"},"
                + "{\"document_id\":\"d2\",\"title\":\"Tax &amp; Law\",\"format\":\"doc\"}]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDocumentsOfTheFirstCategoryAreListed() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DocumentListWithCategoryMenuFragment()).commitNow();
        ListView list = host.findViewById(R.id.refreshlistview);
        // The wait ends once the adapter holds at least two entries past the header views, so both
        // documents have arrived.
        DocsServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);

        JSONObject body = server.last("documentlist").value().getJSONObject("body");
        assertEquals("2", body.getString("type"));
        assertEquals(1, body.getInt("kind"));
        assertEquals("71", body.getString("category_id"));
        ListAdapter rows = list.getAdapter();
        // The adapter counts header views first, so document rows start at getHeaderViewsCount.
        int first = list.getHeaderViewsCount();
        assertEquals("d1", ((DocumentDetail) rows.getItem(first)).getDocument_id());
        assertEquals("Tax & Law", ((DocumentDetail) rows.getItem(first + 1)).getTitle());
        // page_info says 25, but only the two documents that came are counted
        assertEquals(2, rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
