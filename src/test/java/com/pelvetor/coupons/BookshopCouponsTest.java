/*
 * Opens CouponsActivity against a DocsServer that answers coupon_unused_list, and checks both what
 * the app asks for and what it shows. setUp points the app at the server and logs a buyer in, and
 * tearDown undoes both. Each test sets the reply and builds the activity, then waits with
 * DocsServer.await until the adapter or the status view reaches the expected state. Finally it
 * reads the last request body the server recorded.
 */
package com.pelvetor.coupons;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** The coupon centre lists the reader's unused coupons from the book store. */
@RunWith(RobolectricTestRunner.class)
public class BookshopCouponsTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        DocsServer.login("buyer", "42");
    }

    @After
    public void tearDown() {
        DocsServer.logout("buyer");
        server.stop();
    }

    @Test
    public void unusedCouponsAreListed() throws Exception {
        server.on("coupon_unused_list", "{\"result\":\"0000\",\"body\":{\"coupon_list\":[{\"coupon_id\":5,\"type\":1,"
                + "\"discount\":8,\"coupon_desc\":\"文档八折\",\"end_time\":\"2027-01-01\"}]}}");
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        DocsServer.await(() -> activity.getAdapter().getItemCount() == 1);

        JSONObject body = server.last("coupon_unused_list").value().getJSONObject("body");
        // The first tab asks for coupons of type 1.
        assertEquals(1, body.getInt("type"));
        // A filled list leaves the status view at 1; the other tests expect 3 after an empty list
        // and 4 after a refused request.
        assertEquals(1, activity.statusview.getStatus());
    }

    @Test
    public void thePlusTabAsksForPlusCouponsAndDropsTheDocumentList() throws Exception {
        server.on("coupon_unused_list", "{\"result\":\"0000\",\"body\":{\"coupon_list\":[{\"coupon_id\":5,\"type\":1,"
                + "\"discount\":8,\"coupon_desc\":\"文档八折\",\"end_time\":\"2027-01-01\"}]}}");
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        DocsServer.await(() -> activity.getAdapter().getItemCount() == 1);

        // The reply is swapped before the tab changes, so the second request gets an empty list.
        server.on("coupon_unused_list", "{\"result\":\"0000\",\"body\":{\"coupon_list\":[]}}");
        activity.tabLayout.getTabAt(1).select();
        // The wait needs both the second request and the empty state, so the asserts below see a
        // finished reload.
        DocsServer.await(() -> server.count("coupon_unused_list") == 2 && activity.statusview.getStatus() == 3);

        assertEquals(2, server.last("coupon_unused_list").value().getJSONObject("body").getInt("type"));
        // The coupon loaded for the first tab is gone from the adapter.
        assertEquals(0, activity.getAdapter().getItemCount());
    }

    @Test
    public void noCouponsShowTheEmptyStateAndARefusalTheErrorState() throws Exception {
        server.on("coupon_unused_list", "{\"result\":\"0000\",\"body\":{\"coupon_list\":[]}}");
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        DocsServer.await(() -> activity.statusview.getStatus() == 3);

        // A result code other than 0000 is a refusal.
        server.on("coupon_unused_list", "{\"result\":\"1001\"}");
        // loadData is called directly to send the request again and get the new reply.
        activity.loadData();
        DocsServer.await(() -> activity.statusview.getStatus() == 4);
    }
}
