package com.pelvetor.bookshop.plusvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        server.on("plus_shopping_list", "{\"result\":\"0000\",\"body\":{\"products\":[{\"name\":\"年卡\",\"plus_type\":\"4\","
                + "\"price\":\"198\"},{\"name\":\"月卡\",\"plus_type\":\"1\",\"price\":\"25\"}]}}");
        PlusVipProductsActivity activity = Robolectric.buildActivity(PlusVipProductsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_main_content);
        DocsServer.await(() -> list.getAdapter() != null);

        assertNotNull(server.last("plus_shopping_list"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_content).getVisibility());
    }

    @Test
    public void aRefusedShoppingListShowsTheRetryView() throws Exception {
        server.on("plus_shopping_list", "{\"result\":\"1001\",\"body\":{\"reason\":\"稍后再试\"}}");
        PlusVipProductsActivity activity = Robolectric.buildActivity(PlusVipProductsActivity.class).setup().get();
        DocsServer.await(() -> activity.findViewById(R.id.bs_net_status).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_content).getVisibility());
    }
}
