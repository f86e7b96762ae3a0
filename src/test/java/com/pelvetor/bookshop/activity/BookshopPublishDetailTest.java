/*
 * Robolectric tests of the publish-book detail activity, served by a new DocsServer per test, with
 * the original and boutique book URLs of DocinConfig pointed at it as well. The open helper stubs
 * a bookdetail reply whose pay_mode and optional related list vary by test, starts the activity
 * with fixed extras and waits for the title. Each test then checks labels, the request sent, and
 * what a tap on the primary button or a recommend slot does.
 */
package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.oauth.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** The publish book detail of the older shop screens: price label, the login gate of a purchase, download. */
@RunWith(RobolectricTestRunner.class)
public class BookshopPublishDetailTest {

    private DocsServer server;
    /**
     * A JSON fragment spliced into book_detail after summary. It is empty by default, and JUnit
     * makes a new instance for each test, so only a test that sets it before open sends related
     * books.
     */
    private String relative = "";

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // These static URLs are pointed here too, so requests built from them are answered by this
        // server's stubs.
        DocinConfig.originalBookUrl = server.base + "originalbook.do";
        DocinConfig.boutiqueBookUrl = server.base + "boutiquebook.do";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * payMode switches between a paid book, "2", and a free one, "1". The reply is built here, so
     * any change to relative must come before this call.
     */
    private BookPublishDetailActivity open(String payMode) {
        server.on("bookdetail", "{\"result\":\"0000\",\"body\":{\"book_info\":{\"book_id\":\"p1\",\"title\":\"海边\","
                + "\"author\":\"丙\",\"pay_mode\":\"" + payMode + "\",\"current_price\":3.5,\"original_price\":5,"
                + "\"publish_date\":\"2015-03-04\"},\"book_detail\":{\"summary\":\"小说\"" + relative + "}}}");
        Intent intent = new Intent().putExtra("book_id", "p1").putExtra("come_from", 19);
        BookPublishDetailActivity activity = Robolectric.buildActivity(BookPublishDetailActivity.class, intent)
                .setup().get();
        // Returns only once the reply's title is displayed, so callers can read the rest of the
        // page at once.
        DocsServer.await(() -> "海边".equals(text(activity, R.id.book_detail_book_info_title)));
        return activity;
    }

    private static String text(BookPublishDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidBookShowsItsBeanPriceAndBuyingAsksALoggedOutReaderToLogIn() throws Exception {
        BookPublishDetailActivity activity = open("2");

        JSONObject body = server.last("bookdetail").value().getJSONObject("body");
        assertEquals("p1", body.getString("book_id"));
        // The come_from extra of 19 is expected to reach the server as click_from 2.
        assertEquals(2, body.getInt("click_from"));
        assertEquals("出版  2015-03-04", text(activity, R.id.book_detail_store_publish_date));
        // current_price 3.5 is expected to show in beans: 3.5 × 100 = 350, followed by the buy
        // word.
        assertEquals("350豆点 购买", text(activity, R.id.book_detail_primary_action_btn));

        activity.findViewById(R.id.book_detail_primary_action_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // No reader is logged in, so the tap must open login and send no buybook request; last is
        // expected to give null for a type that was never requested.
        assertEquals(null, server.last("buybook"));
    }

    @Test
    public void aFreeBookIsCollectedBeforeItsDownloadAndAFailedCollectOffersItAgain() throws Exception {
        // The collect reply is stubbed to fail before the page opens, so the download tap runs
        // into that failure.
        server.on("collectbook", "{\"result\":\"9999\"}");
        BookPublishDetailActivity activity = open("1");
        assertEquals(View.GONE, activity.findViewById(R.id.book_detail_book_price_layout).getVisibility());
        assertEquals("下载", text(activity, R.id.book_detail_primary_action_btn));

        activity.findViewById(R.id.book_detail_primary_action_btn).performClick();

        // The label changes at once on the tap, before the collect reply comes back.
        assertEquals("准备下载", text(activity, R.id.book_detail_primary_action_btn));
        // After the failed collect, the button returns to 下载, which offers the download again.
        DocsServer.await(() -> "下载".equals(text(activity, R.id.book_detail_primary_action_btn)));
        assertEquals("p1", server.last("collectbook").value().getJSONObject("body").getJSONArray("book_ids").getString(0));
    }

    @Test
    public void twoRelatedBooksFillTheirSlotsAndATapOpensTheBookShown() throws Exception {
        relative = ",\"relative\":[{\"book_id\":\"r1\",\"title\":\"山\"},{\"book_id\":\"r2\",\"title\":\"河\"}]";
        BookPublishDetailActivity activity = open("2");

        assertEquals("河", text(activity, R.id.book_detail_store_recommend_title_two));
        // With two related books, the third slot is taken out of the layout rather than left
        // empty.
        assertEquals(View.GONE, activity.findViewById(R.id.book_detail_store_recommend_layout_three).getVisibility());

        activity.findViewById(R.id.book_detail_store_recommend_layout_two).performClick();

        assertEquals("r2", shadowOf(activity).getNextStartedActivity().getStringExtra("book_id"));
    }
}
