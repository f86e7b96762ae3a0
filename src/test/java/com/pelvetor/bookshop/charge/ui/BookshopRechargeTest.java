/*
 * Tests the coin top-up screen against a local DocsServer that serves three recharge packages.
 * open() builds RechargeListActivity and waits until the product grid holds all three packages. A
 * signed-in charge must send a rechargeorderinfo request and end in a failure toast with no
 * success broadcast. A logged-out charge must start the phone-login screen and send no order at
 * all.
 */
package com.pelvetor.bookshop.charge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.pelvetor.oauth.activity.PhoneLoginActivity;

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

/** Topping up coins: packages come from the server; a charge goes through the payment service, which pays nothing here. */
@RunWith(RobolectricTestRunner.class)
public class BookshopRechargeTest {

    /**
     * Raw view ids passed to findViewById. If they stop matching the ids of the build under test,
     * findViewById returns null and the click or the wait throws.
     */
    private static final int RECHARGE_BUTTON = 2131230984;
    private static final int PRODUCT_GRID = 2131231204;

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        server.on("rechargelist", "{\"result\":\"0000\",\"body\":{\"top_tips\":\"多充多送\",\"exchange_rate\":100,"
                + "\"products\":[{\"recharge_id\":\"p6\",\"price\":6},{\"recharge_id\":\"p30\",\"price\":30},"
                + "{\"recharge_id\":\"p50\",\"price\":50}]}}");
    }

    @After
    public void tearDown() {
        DocsServer.logout("buyer");
        server.stop();
    }

    private RechargeListActivity open() {
        RechargeListActivity activity = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
        GridView grid = activity.findViewById(PRODUCT_GRID);
        // Waiting for a count of exactly 3 ensures all packages from the rechargelist reply are
        // bound before a test clicks.
        DocsServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void anAlipayChargeThatThePaymentServiceDoesNotPayAddsNoCoins() throws Exception {
        DocsServer.login("buyer", "42");
        // The order reply is the encrypted form of a JSON order with status 0 and paytype 1,
        // registered before the screen opens so the click finds it.
        String order = new CodeKey(CloudSettings.desCode).encrypt(
                "{\"status\":0,\"paytype\":1,\"prepay_value\":\"out_trade_no=7\"}");
        server.on("rechargeorderinfo", "{\"result\":\"0000\",\"body\":{\"response_value\":\"" + order + "\"}}");
        RechargeListActivity activity = open();

        activity.findViewById(RECHARGE_BUTTON).performClick();
        // Only a toast starting with "充值" ends the wait, so unrelated toasts shown earlier do not
        // stop it.
        DocsServer.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("充值"));

        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        JSONObject asked = server.last("rechargeorderinfo").value();
        // This checks only that a non-empty order request reached the server.
        assertTrue(asked.toString().length() > 0);
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertTrue(sent.getStringExtra("key") == null || !sent.getStringExtra("key").contains("success"));
        }
    }

    @Test
    public void chargingLoggedOutOpensTheLoginAndOrdersNothing() throws Exception {
        // No login is made here, so the screen is used signed out.
        RechargeListActivity activity = open();

        activity.findViewById(RECHARGE_BUTTON).performClick();

        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // last returns null when the server never received the call, so this proves no order was
        // placed.
        assertNull(server.last("rechargeorderinfo"));
    }
}
