/*
 * Drives a monthly-package purchase from the product list to the payment-mode screen against a
 * local DocsServer. The server answers monthlist, accountinfo, payment_support and, later,
 * rechargeorderinfo. The test signs in, waits for the product adapter, clicks the first product
 * and builds RechargeModeActivity from the captured intent. It then picks the first payment mode
 * and checks four things: the order named the month, a failure toast appeared, no success
 * broadcast went out, and the account did not become monthly.
 */
package com.pelvetor.bookshop.charge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvetor.bookshop.adapter.BSMonthProductsAdapter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.cloud.CodeKey;

/** Buying a monthly package: products come from the server; the payment service pays nothing here. */
@RunWith(RobolectricTestRunner.class)
public class BookshopMonthlyTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // The product has a month_id (m3) distinct from its product_id (pm3), so the order check
        // below can tell which of the two the app sent.
        server.on("monthlist", "{\"result\":\"0000\",\"body\":{\"products\":[{\"month_id\":\"m3\",\"product_id\":\"pm3\","
                + "\"price\":18.0}]}}");
        server.on("accountinfo", "{\"result\":\"0000\",\"body\":{}}");
        // A single payment mode makes the mode grid hold one entry, the one clicked at index 0.
        server.on("payment_support", "{\"result\":\"0000\",\"body\":{\"payment_infos\":[{\"title\":\"支付宝\",\"position\":1}]}}");
    }

    @After
    public void tearDown() {
        // Signs the user out again so the login made inside the test does not carry into other
        // tests.
        DocsServer.logout("buyer");
        server.stop();
    }

    @Test
    public void aMonthPaidThroughTheUnpaidServiceIsNotOpened() throws Exception {
        DocsServer.login("buyer", "42");
        MonthProductsActivity products = Robolectric.buildActivity(MonthProductsActivity.class).setup().get();
        ListView list = products.findViewById(R.id.books_lv);
        // The wait must come before the cast, because getAdapter returns null until the list is
        // filled and calling into it would throw.
        DocsServer.await(() -> list.getAdapter() != null);

        ((BSMonthProductsAdapter) list.getAdapter()).productsOnItemClickListener(0);
        Intent next = shadowOf(products).getNextStartedActivity();
        assertEquals(RechargeModeActivity.class.getName(), next.getComponent().getClassName());

        // The reply's response_value is an encrypted JSON order with status 0 and paytype 1, made
        // with the same CodeKey and key the test later uses to decrypt what the app sent.
        String order = new CodeKey(CloudSettings.desCode).encrypt(
                "{\"status\":0,\"paytype\":1,\"prepay_value\":\"out_trade_no=8\"}");
        // This reply is registered before the pay screen is built, so the order request made by
        // the mode click finds it.
        server.on("rechargeorderinfo", "{\"result\":\"0000\",\"body\":{\"response_value\":\"" + order + "\"}}");
        RechargeModeActivity pay = Robolectric.buildActivity(RechargeModeActivity.class, next).setup().get();
        GridView modes = pay.findViewById(R.id.gv_recharge_mode);
        DocsServer.await(() -> modes.getAdapter() != null);
        modes.performItemClick(null, 0, 0);
        // Waits for both the order request and a toast, since the assertions below read both.
        DocsServer.await(() -> server.last("rechargeorderinfo") != null && ShadowToast.getTextOfLatestToast() != null);

        // month_product_id must equal the month_id m3 from the monthlist reply, not the product_id
        // pm3.
        JSONObject order2 = new JSONObject(new CodeKey(CloudSettings.desCode).decrypt(
                server.last("rechargeorderinfo").value().getJSONObject("body").getString("request_value")));
        assertEquals("m3", order2.getString("month_product_id"));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // Any broadcast whose "key" extra contains "success" fails the test; intents without that
        // extra pass.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertTrue(sent.getStringExtra("key") == null || !sent.getStringExtra("key").contains("success"));
        }
        // Passes when no account info is loaded, or when it is loaded but not marked as monthly.
        assertFalse(DocinApplication.getInstance().getUserAccountInfo() != null
                && DocinApplication.getInstance().getUserAccountInfo().isMonth());
    }
}
