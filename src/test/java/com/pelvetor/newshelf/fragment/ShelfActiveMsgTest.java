/*
 * Opens ActiveMsgActivity with a BannerInfo extra and reads the last URL its WebView loaded
 * through Robolectric's WebView shadow. One test logs in first and expects the username appended
 * as a query parameter, with no password in the URL. The other checks that a click on the
 * network-status icon loads the banner's own URL again. The logout after each test ends the login
 * so it cannot carry into the other test.
 */
package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookstore.api.DocsServer;
import app.model3.BannerInfo;

/** A banner opens its page; one that needs a login names the reader, without the password. */
@RunWith(RobolectricTestRunner.class)
public class ShelfActiveMsgTest {

    @After
    public void logout() {
        DocsServer.logout("reader@example.org");
    }

    @Test
    public void loginBannerPageNamesTheReaderOnly() {
        // The login happens before the activity is built, so it is already in place when the page
        // is set up and first loads.
        DocsServer.login("reader@example.org", "4711");
        BannerInfo banner = new BannerInfo();
        banner.setWeb_url("https://www.site.example/act");
        banner.setLogin(true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActiveMsgActivity.class)
                .putExtra(ActiveMsgActivity.ACTIVE_MSG, banner);
        // setup() runs the activity through create, start and resume, so the page has loaded by
        // the time the WebView is read.
        ActiveMsgActivity page = Robolectric.buildActivity(ActiveMsgActivity.class, open).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://www.site.example/act?username=reader@example.org", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void retryIconLoadsThePageAgain() {
        BannerInfo banner = new BannerInfo();
        banner.setWeb_url("https://www.site.example/act");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActiveMsgActivity.class)
                .putExtra(ActiveMsgActivity.ACTIVE_MSG, banner);
        ActiveMsgActivity page = Robolectric.buildActivity(ActiveMsgActivity.class, open).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Loading a blank page first replaces the last loaded URL, so the final check can only
        // pass if the icon's click loads the banner URL again.
        web.loadUrl("about:blank");
        page.findViewById(R.id.iv_base_net_status).performClick();
        assertEquals("https://www.site.example/act", shadowOf(web).getLastLoadedUrl());
    }
}
