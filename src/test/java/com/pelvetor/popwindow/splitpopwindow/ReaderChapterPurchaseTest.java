package com.pelvetor.popwindow.splitpopwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.book.ChapterInfo2;
import app.bookstore.api.DocsServer;
import app.model3.RechargePackage;

/**
 * Buying a locked chapter from the reader's purchase popup (the server on 127.0.0.1): logged out,
 * the login screen opens and nothing is asked of the server; logged in, the popup quotes the
 * chapter, and when the purchase comes back unpaid the user is told and the chapter stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderChapterPurchaseTest {

    private DocsServer server;
    private Activity reader;
    private SplitPopWindowManager manager;
    private final List<String> readerCalls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        reader = controller.get();
        View page = new View(reader);
        reader.setContentView(page);
        controller.start().resume().visible();
        manager = new SplitPopWindowManager(reader, page);
        manager.bookId = "b5";
        manager.setCallback(new SplitPopWindowManager.PopCallback() {
            @Override
            public void onBuy(int buyChapterLength, int buyChapterCost) {
                readerCalls.add("onBuy");
            }

            @Override
            public void onBuyError(int buyState) {
                readerCalls.add("onBuyError");
            }

            @Override
            public void onRechargeSelected(RechargePackage pack) {
                readerCalls.add("onRechargeSelected");
            }
        });
    }

    @After
    public void tearDown() {
        DocsServer.logout("reader");
        server.stop();
    }

    private static ChapterInfo2 chapter() {
        ChapterInfo2 chapter = new ChapterInfo2();
        chapter.chapterId = "c12";
        chapter.title = "第十二章";
        chapter.mode = 2;
        chapter.wordNumber = 3000;
        return chapter;
    }

    @Test
    public void loggedOutTheLoginOpensAndNothingIsOrdered() {
        manager.showSinglePop(chapter(), null);

        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertNull(manager.popup);
        assertNull(server.last("chapterorder"));
    }

    @Test
    public void anUnpaidPurchaseIsReportedAndTheChapterStaysLocked() throws Exception {
        DocsServer.login("reader", "42");
        server.on("chapterorder", "{\"result\":\"0000\",\"body\":{\"auto_buy\":false,\"current_price\":30}}");
        server.on("accountinfo", "{\"result\":\"0000\",\"body\":{\"docin_coin\":80,\"voucher\":2}}");
        server.on("purchasechapter", "{\"result\":\"0000\",\"body\":{\"status\":2}}");

        manager.showSinglePop(chapter(), null);
        final Button buy = (Button) manager.popup.getContentView().findViewById(R.id.button9);
        // Until the quote arrives the button shows the layout's plain word.
        final String unquoted = buy.getText().toString();
        DocsServer.await(() -> !unquoted.contentEquals(buy.getText()));
        assertEquals("28豆点 + 2代金券  购买", buy.getText().toString());
        assertEquals("c12", server.last("chapterorder").value().getJSONObject("body").getString("chapter_id"));
        assertTrue(manager.popup.isShowing());

        buy.performClick();
        DocsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.popup.isShowing());
        assertEquals("c12", server.last("purchasechapter").value().getJSONObject("body").getString("chapter_id"));
        // The reader hears of the failure (and keeps the chapter locked); it is never told of a purchase.
        assertEquals("[onBuyError]", readerCalls.toString());
    }

    /** A finger's tap: down and up on the view, as the touch system delivers them. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aSecondTapOnBuyWhileTheBatchPurchaseRunsOrdersNothingMore() throws Exception {
        DocsServer.login("reader", "42");
        server.on("chapterorder", "{\"result\":\"0000\",\"body\":{\"number\":10,\"current_price\":90,"
                + "\"original_price\":100,\"start_chapter\":{\"chapter_id\":\"c12\",\"title\":\"第十二章\"},"
                + "\"end_chapter\":{\"chapter_id\":\"c21\",\"title\":\"第二十一章\"}}}");
        server.on("accountinfo", "{\"result\":\"0000\",\"body\":{\"docin_coin\":100,\"voucher\":0}}");
        server.on("purchasechapter", "{\"result\":\"0000\",\"body\":{\"status\":2}}");

        manager.showMultiBuyPop(1, "c12");
        final Button buy = (Button) manager.popup.getContentView().findViewById(R.id.button_buy);
        final String unquoted = buy.getText().toString();
        DocsServer.await(() -> !unquoted.contentEquals(buy.getText()));
        assertEquals("90豆点  购买", buy.getText().toString());

        // Two taps, the second before the purchase has come back: the first tap's click runs.
        tap(buy);
        shadowOf(Looper.getMainLooper()).runOneTask();
        tap(buy);
        DocsServer.await(() -> !readerCalls.isEmpty());
        // A second order would have left together with the first: give it time to arrive.
        Thread.sleep(500);
        DocsServer.await(() -> true);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.count("purchasechapter"));
    }
}
