/*
 * Builds each web tab, hands its WebViewClient a link to the test server, and checks that the page
 * loads into the tab. The server's handler holds its answer until the test thread releases a latch
 * after shouldOverrideUrlLoading returns. If the fetch ran inside that call, the call could not
 * return, the handler's wait would time out, and the flag would record false. One flag therefore
 * proves both that the call returned before the page was served and that the page was shown.
 */
package com.pelvetor.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The library's web tabs (recommend, category, search): a tapped link is fetched off the UI
 * thread, and a page that it answers is shown in the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DocinLibraryLinkTest {
    private NetworkTestServer server;

    @Before
    public void startServer() throws Exception {
        server = new NetworkTestServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tappedLinkIsFetchedOffTheUiThreadAndShown() throws Exception {
        tapLink(DocinRecommend.class, R.id.recommand_webview);
        tapLink(DocinCategory.class, R.id.category_webview);
        tapLink(DocinSearch.class, R.id.search_webview);
    }

    /**
     * Runs the check for one tab; the path is named after the tab's class so the three tabs use
     * distinct handlers.
     */
    private void tapLink(Class<? extends Activity> tab, int webViewId) throws Exception {
        final CountDownLatch tapReturned = new CountDownLatch(1);
        final AtomicBoolean answeredAfterTap = new AtomicBoolean();
        String path = "/" + tab.getSimpleName() + ".html";
        // The page is answered only once the tap has returned to the UI thread.
        server.on(path, request -> {
            try {
                answeredAfterTap.set(tapReturned.await(StartApp.PATIENCE_MILLIS, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still answers the page, leaving answeredAfterTap
                // false.
                Thread.currentThread().interrupt();
            }
            return "<html><body>page</body></html>".getBytes(StandardCharsets.UTF_8);
        });
        Activity activity = Robolectric.buildActivity(tab).setup().get();
        final WebView page = (WebView) activity.findViewById(webViewId);
        // The leading slash is dropped because base is joined directly to the file name.
        final String url = server.base + path.substring(1);

        // True means the client took the link over instead of letting the WebView load it itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        tapReturned.countDown();

        // Waits until the tab has loaded exactly the tapped URL.
        assertTrue(NetworkTestServer.waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl())));
        assertTrue(tab.getSimpleName(), answeredAfterTap.get());
    }
}
