/*
 * Drives BookThirdDetailActivity with a book_id extra against a DocsServer, after pointing
 * DocinConfig's new-book-source address at that server. The first test feeds a full bookdetail
 * reply with four related books. It checks the labels built from that reply, the refresh of the
 * recommendation slot, and the start of a detail for a recommended book. It also checks the
 * download button's label change and the book's entry in the application's book list. The second
 * test feeds a failing result and checks that the retry button shows loading and sends another
 * request.
 */
package com.pelvetor.bookshop.thirdsource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** The third-source book detail of the thirdsource screens: loading, recommendations, download, retry. */
@RunWith(RobolectricTestRunner.class)
public class BookshopThirdDetailTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // Set before any activity is built, so requests made from this address go to the test
        // server.
        DocinConfig.defaultNewBooksourceUrl = server.base + "OpenSource/newbooksource.do";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(BookThirdDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the JSON for one related book; every one shares the author 甲.
     */
    private static String book(String id, String title) {
        return "{\"book_id\":\"" + id + "\",\"title\":\"" + title + "\",\"author\":\"甲\"}";
    }

    @Test
    public void theDetailShowsTheBookPagesRecommendationsAndStartsTheDownload() throws Exception {
        server.on("bookdetail", "{\"result\":\"0000\",\"body\":{\"book_info\":{\"book_id\":\"b7\",\"title\":\"山海\","
                + "\"author\":\"甲\",\"read_count\":5,\"category_name\":\"玄幻\",\"format\":\"txt\"},"
                + "\"book_detail\":{\"summary\":\"长篇\",\"relative\":[" + book("r0", "一") + "," + book("r1", "二") + ","
                + book("r2", "三") + "," + book("r3", "四") + "]}}}");
        Intent intent = new Intent().putExtra("book_id", "b7");
        BookThirdDetailActivity activity = Robolectric.buildActivity(BookThirdDetailActivity.class, intent).setup().get();
        DocsServer.await(() -> "山海".equals(text(activity, R.id.detail_name)));

        // The recorded request's book_id must be the intent's extra.
        assertEquals("b7", server.last("bookdetail").value().getJSONObject("body").getString("book_id"));
        // read_count 5 shows as 5次阅读, and category_name 玄幻 shows as 分类：玄幻.
        assertEquals("5次阅读", text(activity, R.id.detail_read_count));
        assertEquals("分类：玄幻", text(activity, R.id.detail_category));
        assertEquals(View.GONE, activity.findViewById(R.id.detail_reading_catelogue).getVisibility());
        assertEquals("一", text(activity, R.id.detail_recommend_one_title));

        // With the four related books r0 to r3, one refresh moves the first slot from 一 (r0) to 四
        // (r3).
        activity.findViewById(R.id.detail_bottom_refresh).performClick();
        assertEquals("四", text(activity, R.id.detail_recommend_one_title));
        activity.findViewById(R.id.detail_recommend_one_layout).performClick();
        // The started detail is only recorded, not run; it must carry the recommended book's id,
        // r3.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookThirdDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r3", next.getStringExtra("book_id"));

        assertEquals("下载", text(activity, R.id.detail_function_download));
        activity.findViewById(R.id.detail_function_download).performClick();
        assertEquals("正在下载...", text(activity, R.id.detail_function_download));
        // The download adds an entry to mAllBookData whose directory name is the book id.
        assertEquals("b7", DocinApplication.getInstance().mAllBookData.get(0).getDirName());
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryAsksAgain() throws Exception {
        // A failing result with no body.
        server.on("bookdetail", "{\"result\":\"9999\"}");
        Intent intent = new Intent().putExtra("book_id", "b7");
        BookThirdDetailActivity activity = Robolectric.buildActivity(BookThirdDetailActivity.class, intent).setup().get();
        DocsServer.await(() -> activity.findViewById(R.id.detail_progress_layout).getVisibility() == View.VISIBLE);
        // The count is read once the failed state shows, so the wait below is satisfied only by
        // the retry's request.
        int asked = server.calls.size();

        activity.findViewById(R.id.refresh_button).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        DocsServer.await(() -> server.calls.size() > asked);
    }
}
