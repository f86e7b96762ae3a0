/*
 * Runs the published-book detail page against a local DocsServer that answers each named request
 * with a scripted reply and records what was sent. One test checks the book's fields, the
 * request's book id and the way to the catalogue page. The other logs in a buyer and checks two
 * things: a purchase the server refuses leaves the button unchanged and opens recharge, and with
 * too few coins the page goes straight to recharge without asking the server.
 */
package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;
import app.model3.UserProfile;

import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.docinreaderx3.DocinApplication;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A published book's detail page and its catalogue. */
@RunWith(RobolectricTestRunner.class)
public class BookshopBookDetailTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
    }

    @After
    public void tearDown() {
        // Logs out the buyer that the purchase test logs in, so no login carries over to the next
        // test.
        DocsServer.logout("buyer");
        server.stop();
    }

    /**
     * Sets the coin balance the page reads from the application's account info, with no vouchers.
     * With 2000 coins the purchase goes to the server; with 100 coins against the 9.9 price it
     * does not.
     */
    private static void account(int coins) throws Exception {
        UserProfile profile = new UserProfile();
        profile.fillObject(new JSONObject("{\"docin_coin\":" + coins + ",\"voucher\":0}"));
        DocinApplication.getInstance().setUserAccountInfo(profile);
    }

    @Test
    public void theDetailShowsTheBookAndItsCatalogue() throws Exception {
        server.on("bookdetail", "{\"result\":\"0000\",\"body\":{\"book_info\":{\"book_id\":\"b3\",\"title\":\"长安\","
                + "\"author\":\"丙\",\"current_price\":9.9,\"original_price\":19.9,\"pay_mode\":\"1\"},"
                + "\"book_detail\":{\"book_id\":\"b3\",\"summary\":\"一座城\",\"catalogs\":[\"第一章\",\"第二章\"]}}}");
        Intent open = new Intent().putExtra(BookDetailPublishActivity.BOOK_ID_TAG, "b3");
        BookDetailPublishActivity detail = Robolectric.buildActivity(BookDetailPublishActivity.class, open)
                .setup().get();
        TextView title = detail.findViewById(R.id.book_detail_tv_book_title);
        // Waits until the scripted reply is shown in the title before the recorded request is
        // read.
        DocsServer.await(() -> "长安".contentEquals(title.getText()));

        JSONObject body = server.last("bookdetail").value().getJSONObject("body");
        assertEquals("b3", body.getString("book_id"));
        assertEquals("作者：丙", ((TextView) detail.findViewById(R.id.book_detail_tv_book_author)).getText().toString());

        detail.findViewById(R.id.book_detail_tv_look_catalogue).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookCataloguePublishActivity.class.getName(), next.getComponent().getClassName());
        BookCataloguePublishActivity catalogue = Robolectric.buildActivity(BookCataloguePublishActivity.class, next)
                .setup().get();
        ListView chapters = catalogue.findViewById(R.id.lv_book_catalogue_publish);
        // The chapters are counted right after setup, with no wait, so they come from the intent
        // the detail page built and not from another reply.
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("第二章", chapters.getAdapter().getItem(1));
    }

    @Test
    public void aBookIsNotBoughtWhenTheServerRefusesOrTheCoinsFallShort() throws Exception {
        DocsServer.login("buyer", "42");
        account(2000);
        server.on("bookdetail", "{\"result\":\"0000\",\"body\":{\"book_info\":{\"book_id\":\"b4\",\"title\":\"洛阳\","
                + "\"current_price\":9.9,\"pay_mode\":\"2\",\"isPay\":false},\"book_detail\":{\"book_id\":\"b4\"}}}");
        server.on("buybook", "{\"result\":\"0000\",\"body\":{\"status\":2}}");
        BookDetailPublishActivity detail = Robolectric.buildActivity(BookDetailPublishActivity.class,
                new Intent().putExtra(BookDetailPublishActivity.BOOK_ID_TAG, "b4")).setup().get();
        TextView buy = detail.findViewById(R.id.book_detail_tv_purchase);
        DocsServer.await(() -> "洛阳".contentEquals(((TextView) detail.findViewById(R.id.book_detail_tv_book_title)).getText()));
        // The button's text before any purchase, kept to show that a refused purchase leaves it as
        // it was.
        String unbought = buy.getText().toString();

        buy.performClick();
        // The purchase asks for confirmation first, and its OK button sends the buybook request.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_cancel_ok).performClick();
        DocsServer.await(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // The request lists the book under book_ids, and the refusal both shows the low-balance
        // toast and opens the recharge list.
        assertEquals("b4", server.last("buybook").value().getJSONObject("body").getJSONArray("book_ids").getString(0));
        assertEquals(RechargeListActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(unbought, buy.getText().toString());

        // Counts the requests sent so far, so the check below proves that the low-coin purchase
        // adds none.
        int asked = server.calls.size();
        account(100);
        buy.performClick();
        Intent recharge = shadowOf(detail).getNextStartedActivity();
        assertEquals(RechargeListActivity.class.getName(), recharge.getComponent().getClassName());
        // The 9.9 price reaches the recharge page as the int 990, the price times 100.
        assertEquals(990, recharge.getIntExtra("book_price", 0));
        assertEquals(asked, server.calls.size());
    }
}
