/*
 * Runs the subscription document list against a scripted DocsServer. The page asks for page one
 * with the subscription id when it starts, and onLoadMore asks for the next page and appends its
 * rows. A tapped row opens the preview with the document's id and details, and a page that fails
 * shows a toast and is asked for again on the next load instead of being skipped.
 */
package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bookstore.api.DocsServer;
import app.model3.DocumentDetail;

/** A subscription's document list: pages come from the document service and a row opens the preview. */
@RunWith(RobolectricTestRunner.class)
public class BookshopDocumentListTest {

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

    /**
     * Builds one list reply: page cur of total, holding one document whose invoiceid is inv-
     * followed by its id, so each row can be traced into the preview intent.
     */
    private static String page(int cur, int total, String id, String title) {
        return "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":" + cur + ",\"total_pages\":" + total
                + "},\"documents\":[{\"document_id\":\"" + id + "\",\"title\":\"" + title
                + "\",\"page\":\"12\",\"invoiceid\":\"inv-" + id + "\"}]}}";
    }

    @Test
    public void subscriptionDocumentsLoadPageByPageAndOpenThePreview() throws Exception {
        server.on("documentlist", page(1, 2, "d1", "合同范本"));
        Intent intent = new Intent().putExtra(DocumentSubscribeListActivity.SUBSCRIBE_TITLE, "法律")
                .putExtra(DocumentSubscribeListActivity.SUBSCRIBE_ID, "s5");
        DocumentSubscribeListActivity activity = Robolectric.buildActivity(DocumentSubscribeListActivity.class, intent)
                .setup().get();
        ListView list = activity.findViewById(R.id.lv_subscribe_list);
        DocsServer.await(() -> list.getAdapter() != null);

        JSONObject body = server.last("documentlist").value().getJSONObject("body");
        assertEquals("s5", body.getString("subscribe_id"));
        // Page numbers go to the server as strings, starting at 1.
        assertEquals("1", body.getString("cur_page"));
        // Rows start after the list's header views, so the first document sits at the index given
        // by the header count.
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("合同范本", ((TextView) row.findViewById(R.id.title)).getText().toString());

        server.on("documentlist", page(2, 2, "d2", "劳动法"));
        activity.onLoadMore();
        // Rows are counted without headers and footers: one row from each page makes two, which
        // shows that page 2 was appended rather than replacing page 1.
        DocsServer.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 2);
        assertEquals("2", server.last("documentlist").value().getJSONObject("body").getString("cur_page"));

        // Clicks the first document row, which is still d1 from page 1 after page 2 was appended.
        list.performItemClick(row, first, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", next.getStringExtra("DOCUMENT_ID"));
        // The whole document goes along as a Serializable extra, and its invoice id shows that the
        // reply's fields reached the preview.
        DocumentDetail passed = (DocumentDetail) next.getSerializableExtra("current_document");
        assertNotNull(passed);
        assertEquals("inv-d1", passed.invoice_id);
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgainOnTheNextLoadMore() throws Exception {
        server.on("documentlist", page(1, 3, "d1", "合同范本"));
        Intent intent = new Intent().putExtra(DocumentSubscribeListActivity.SUBSCRIBE_TITLE, "法律")
                .putExtra(DocumentSubscribeListActivity.SUBSCRIBE_ID, "s5");
        DocumentSubscribeListActivity activity = Robolectric.buildActivity(DocumentSubscribeListActivity.class, intent)
                .setup().get();
        ListView list = activity.findViewById(R.id.lv_subscribe_list);
        DocsServer.await(() -> list.getAdapter() != null);

        // A 9999 result is a failed page, and the activity toasts 获取数据失败 (failed to get data).
        server.on("documentlist", "{\"result\":\"9999\"}");
        activity.onLoadMore();
        DocsServer.await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));

        server.on("documentlist", page(2, 3, "d2", "劳动法"));
        activity.onLoadMore();
        DocsServer.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 2);
        // The retried request asks for page 2 again, so the failed load did not move the list on
        // to page 3.
        assertEquals("2", server.last("documentlist").value().getJSONObject("body").getString("cur_page"));
    }
}
