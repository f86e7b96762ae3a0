/*
 * Opens PlusVipProductsActivity, signed in as buyer, against a DocsServer whose accountinfo and
 * plus_member_info replies are set in setUp; each test varies the plus_shopping_list reply. A good
 * list must fill lv_main_content and show container_content. Paying for a package with the ALIPAY
 * option must end in the toast 充值失败 and must not ask for member info again. A purchase event
 * posted on RxBus over an empty list must reload member info with no RxJava error, and a refused
 * list must show bs_net_status.
 */
package com.pelvetor.bookshop.plusvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.hwangjr.rxbus.RxBus;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.bookshop.plusvip.adapter.BSPlusVipProductsAdapter;
import com.pelvetor.zlibrary.ui.android.R;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

/** The Plus VIP page offers the member packages of the shopping list for the signed-in reader. */
@RunWith(RobolectricTestRunner.class)
public class BookshopPlusVipTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        DocsServer.login("buyer", "42");
        server.on("accountinfo", "{\"result\":\"0000\",\"body\":{\"docin_coin\":10}}");
        server.on("plus_member_info", "{\"result\":\"0000\",\"body\":{}}");
    }

    @After
    public void tearDown() {
        DocsServer.logout("buyer");
        server.stop();
    }

    @Test
    public void theShoppingListOffersThePackages() throws Exception {
        // Two products with different plus_type values; this test only needs the list to arrive.
        server.on("plus_shopping_list", "{\"result\":\"0000\",\"body\":{\"plan_saved_info\":{},\"products\":[{\"name\":\"年卡\",\"plus_type\":\"4\","
                + "\"price\":\"198\"},{\"name\":\"月卡\",\"plus_type\":\"1\",\"price\":\"25\"}]}}");
        PlusVipProductsActivity activity = Robolectric.buildActivity(PlusVipProductsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_main_content);
        // The adapter is set once the shopping list reply has been handled, so its presence marks
        // that the load is over.
        DocsServer.await(() -> list.getAdapter() != null);

        assertNotNull(server.last("plus_shopping_list"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_content).getVisibility());
    }

    @Test
    public void aPackagePaidThroughTheUnpaidServiceMakesNoMember() throws Exception {
        // plus_product_type is sent as the number 3, and the order body checked below must carry
        // back the int 3.
        server.on("plus_shopping_list", "{\"result\":\"0000\",\"body\":{\"plan_saved_info\":{},\"products\":[{\"name\":\"年卡\","
                + "\"plus_type\":\"3\",\"plus_product_type\":3,\"price\":\"198\"}]}}");
        server.on("plus_thirdpay_order", "{\"result\":\"0000\",\"body\":{\"status\":\"SUCCESS\","
                + "\"alipay_info\":{\"body\":\"out_trade_no=9\"}}}");
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.eg.android.AlipayGphone.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        // The saved pay option selects ALIPAY before the page opens, and the order must carry that
        // as its pay_type.
        RuntimeEnvironment.getApplication().getSharedPreferences("DocinPayOption_File", 0).edit()
                .putString("DocinPayOption", "ALIPAY").commit();
        PlusVipProductsActivity activity = Robolectric.buildActivity(PlusVipProductsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_main_content);
        DocsServer.await(() -> list.getAdapter() != null);
        // The member info count is taken after the page has loaded, so any later rise could only
        // come from the purchase path.
        int memberInfoAsked = server.count("plus_member_info");

        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
        // the products adapter is unwrapped before the cast.
        Object adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        ((BSPlusVipProductsAdapter) adapter).gotoOpenPlusVip();
        // The wait ends on any toast starting with 充值, and the exact text is asserted afterwards,
        // so a different outcome fails the assert instead of timing out.
        DocsServer.await(() -> server.last("plus_thirdpay_order") != null
                && ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("充值"));

        JSONObject order = server.last("plus_thirdpay_order").value().getJSONObject("body");
        assertEquals("ALIPAY", order.getString("pay_type"));
        assertEquals(3, order.getInt("plus_product_type"));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        assertEquals(memberInfoAsked, server.count("plus_member_info"));
    }

    @Test
    public void aPurchaseAnnouncedOverAnEmptyShoppingListReloadsTheMemberInfo() throws Exception {
        // The reply has a result but no body at all.
        server.on("plus_shopping_list", "{\"result\":\"0000\"}");
        PlusVipProductsActivity activity = Robolectric.buildActivity(PlusVipProductsActivity.class).setup().get();
        // The progress view going INVISIBLE after accountinfo was asked marks the first load as
        // done before the event is posted.
        DocsServer.await(() -> server.last("accountinfo") != null
                && activity.findViewById(R.id.xj_layout_progress).getVisibility() == View.INVISIBLE);

        // An exception in a reply's handler goes to RxJava's error handler, which on a device ends the app.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // Errors go to this list instead of the default handler, so an exception in a reply's
        // handler shows up as a failed assertion.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // Posting payload 0 on the tag PLUS_VIP_BUY_SUCCESS_INIT reaches the page's subscriber
            // to that tag.
            RxBus.get().post("PLUS_VIP_BUY_SUCCESS_INIT", 0);
            DocsServer.await(() -> server.count("plus_member_info") > 0
                    && activity.findViewById(R.id.container_content).getVisibility() == View.VISIBLE);
        } finally {
            // reset runs in finally, so the replaced handler never outlives this test.
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void aRefusedShoppingListShowsTheRetryView() throws Exception {
        // A result other than 0000, with a reason in the body.
        server.on("plus_shopping_list", "{\"result\":\"1001\",\"body\":{\"reason\":\"稍后再试\"}}");
        PlusVipProductsActivity activity = Robolectric.buildActivity(PlusVipProductsActivity.class).setup().get();
        DocsServer.await(() -> activity.findViewById(R.id.bs_net_status).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_content).getVisibility());
    }
}
