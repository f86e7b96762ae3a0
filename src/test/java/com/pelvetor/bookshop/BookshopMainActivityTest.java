package com.pelvetor.bookshop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.pelvetor.document.home.DocumentCategoryMainFragment;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/** The bookshop with its book and document sides: a push brings the books, and the documents' tabs switch after. */
@RunWith(RobolectricTestRunner.class)
public class BookshopMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void aPushShowsTheBooksAndTheDocumentTabsSwitchAfterwards() throws Exception {
        ActivityController<BookShopMainActivity> controller = Robolectric.buildActivity(BookShopMainActivity.class).setup();
        BookShopMainActivity shop = controller.get();
        shop.findViewById(R.id.ll_documents_category).performClick();
        StartApp.rest();
        assertFalse(BookShopMainActivity.isBookChecked);

        // A push delivered to the running shop selects the book side.
        controller.newIntent(new Intent().putExtra("comefrom", "notificationpush"));
        StartApp.rest();
        assertTrue(BookShopMainActivity.isBookChecked);

        // Back on the documents, subscribe shows, and the category tab still switches.
        shop.findViewById(R.id.iv_center_document).performClick();
        StartApp.rest();
        shop.findViewById(R.id.ll_documents_category).performClick();
        StartApp.rest();
        assertTrue(shop.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof DocumentCategoryMainFragment);
        ListView list = shop.findViewById(R.id.refreshlistview);
        StartApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
    }
}
