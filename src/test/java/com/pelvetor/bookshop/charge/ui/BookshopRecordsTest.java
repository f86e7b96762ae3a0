/*
 * Tests the personal centre's recharge and purchase record screens against a local DocsServer,
 * with a reader signed in during setUp. Each test registers its records reply before building the
 * activity, then waits for the list adapter. It checks the request body, the number of data rows,
 * and how a row shows the amount. Further tests cover a reload after a recharge broadcast,
 * recreation of the screen, and the empty-history hint that leads to the recharge list.
 */
package com.pelvetor.bookshop.charge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bookstore.api.DocsServer;

/** The personal centre's recharge and purchase records, loaded for the signed-in reader. */
@RunWith(RobolectricTestRunner.class)
public class BookshopRecordsTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // Signing in before any activity is built lets the record requests carry the reader's uid.
        DocsServer.login("buyer", "42");
    }

    @After
    public void tearDown() {
        DocsServer.logout("buyer");
        server.stop();
    }

    /**
     * Counts data rows only: the adapter count includes header and footer views, so both are
     * subtracted (for example, 3 entries with one header and one footer give 1).
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void rechargeRecordsListTheReadersCoinTopUps() throws Exception {
        server.on("rechargerecords", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"recharge_records\":[{\"amount\":600,\"recharge_way\":\"1\",\"date\":1700000000000}],\"vouchers\":[]}}");
        RechargeRecordActivity activity = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_recharge_record);
        DocsServer.await(() -> list.getAdapter() != null);

        JSONObject body = server.last("rechargerecords").value().getJSONObject("body");
        // A records request must carry type "1" and a non-empty uid.
        assertEquals("1", body.getString("type"));
        assertFalse(body.getString("uid").isEmpty());
        assertEquals(1, rows(list));
        // getView is asked for the first position after the headers, which is the first record
        // row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Removing the separator text leaves only the amount and its unit, here "600豆点" for an
        // amount of 600.
        assertEquals("600豆点", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString().replace("   |  ", ""));
    }

    @Test
    public void aRechargeReloadsTheRecordsWithoutRepeatingThem() throws Exception {
        server.on("rechargerecords", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"recharge_records\":[{\"amount\":600,\"recharge_way\":\"1\",\"date\":1700000000000}],\"vouchers\":[]}}");
        RechargeRecordActivity activity = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_recharge_record);
        DocsServer.await(() -> list.getAdapter() != null);

        // The broadcast should trigger a second records request; the wait ends only when that
        // second request is seen and the progress view is no longer visible.
        UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(activity);
        DocsServer.await(() -> server.count("rechargerecords") == 2
                && activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);

        // The reloaded reply holds the same single record, so one row means the reload replaced
        // the list instead of appending to it.
        assertEquals(1, rows(list));
    }

    @Test
    public void aRecreatedRechargeRecordsScreenShowsOneList() throws Exception {
        server.on("rechargerecords", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"recharge_records\":[],\"vouchers\":[]}}");
        ActivityController<RechargeRecordActivity> controller = Robolectric.buildActivity(RechargeRecordActivity.class).setup();

        // recreate destroys the activity and builds it again; the container must then hold one
        // child, not one per creation.
        controller.recreate();

        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void anEmptyRechargeHistoryOffersARecharge() throws Exception {
        server.on("rechargerecords", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"recharge_records\":[],\"vouchers\":[]}}");
        RechargeRecordActivity activity = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        TextView hint = activity.findViewById(R.id.tv_base_net_hint);
        // The wait compares against the hint text, since an empty records reply leaves no rows to
        // wait on.
        DocsServer.await(() -> "充值记录为空".contentEquals(hint.getText()));

        activity.findViewById(R.id.iv_base_net_recharge).performClick();

        assertEquals(RechargeListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseRecordsOpenOnTheBooksTheReaderBought() throws Exception {
        server.on("purchaserecords", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"purchase_records\":[{\"type\":1,\"record_id\":\"r1\",\"title\":\"山海经\",\"date\":1700000000000,"
                + "\"docin_coin\":120,\"book_info\":{\"book_id\":\"b1\",\"title\":\"山海经\"}}]}}");
        PurcharseRecordActivity activity = Robolectric.buildActivity(PurcharseRecordActivity.class).setup().get();
        // The purchase list is looked up inside its content container.
        ListView list = activity.findViewById(R.id.purcharse_record_content_fl).findViewById(R.id.lv_purcharse_records);
        DocsServer.await(() -> list.getAdapter() != null);

        JSONObject body = server.last("purchaserecords").value().getJSONObject("body");
        assertEquals("1", body.getString("type"));
        // The purchase reply holds one record, so exactly one data row is expected.
        assertEquals(1, rows(list));
    }
}
