/*
 * Checks the app's three ordering calls in sequence against a local server that runs for the whole
 * class. A single listener turns each callback into one text entry in a shared list. The test
 * waits for each entry before it makes the next call. It then compares the full list, so both the
 * order and the kind of each callback are checked.
 */
package server;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelvetor.splash.StartApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chapter.BookDetail;
import app.chapter.ChapterInfo2;
import app.subscribe.OrderListenerAdapter;
import app.subscribe.SubscribeManager;

/**
 * The calls of the ordering path that the from-start test does not reach, as the app's SubscribeManager
 * makes them through the platform stand-in: the access token, the book's charge, and a priced chapter,
 * which the platform refuses as not ordered (the order page then stays unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class VendorPlatformTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for all tests in the class and stopped in stopServer.
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void aTokenAndTheChargeAreHandedOutAndAPricedChapterIsRefused() throws Exception {
        Activity home = StartApp.launch();
        // A CopyOnWriteArrayList lets entries added from a callback thread be seen by the polling
        // test without extra locking.
        List<String> heard = new CopyOnWriteArrayList<String>();
        // Each callback adds exactly one entry, so the list size counts how many callbacks have
        // arrived.
        OrderListenerAdapter listener = new OrderListenerAdapter() {
            @Override
            public void onSyncChanged(boolean valid) {
                heard.add("token " + valid);
            }

            @Override
            public void onPaymentResult(BookDetail book) {
                heard.add(book.getFolderName() + " " + book.getFolderId() + " " + book.getTotalCount());
            }

            @Override
            public void onOrderUpdated(ChapterInfo2 chapter) {
                heard.add("chapter " + chapter.getChapterID());
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code);
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        };
        // Each step makes a new SubscribeManager on the same activity; only the listener is shared
        // between them.
        new SubscribeManager(home).loginForced("100001", "", "", listener);
        // The test waits for one more entry before each call, so the token exists before the
        // content and chapter requests run.
        StartApp.await(() -> heard.size() == 1);
        new SubscribeManager(home).loadContentInfo("OB3002", listener);
        StartApp.await(() -> heard.size() == 2);
        new SubscribeManager(home).loadChapterInfo("OB3002", "300202", "", "", "", "第2章 皮箱", listener);
        StartApp.await(() -> heard.size() == 3);
        // The third entry is "finish", not "chapter 300202" or an error, so the refused chapter
        // reports only through onFinish; the second entry joins folder name, folder id and total
        // count with spaces.
        assertEquals(Arrays.asList("token true", "2 0.20元/章 2", "finish"), heard);
    }
}
