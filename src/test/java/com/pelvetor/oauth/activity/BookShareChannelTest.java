/*
 * Checks each entry of BookShareDialog in turn. A new dialog is shown for a document, and the
 * entry is clicked. The started intent must carry the entry's view id as "shareChannel". The
 * BookShareActivity built from it must finish, with that channel's missing-app toast as the latest
 * toast. The shareinfo route answers every share request with the same link.
 */
package com.pelvetor.oauth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.bookshop.view.BookShareDialog;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.bookstore.api.DocsServer;

/** Each entry of the share panel opens the share screen on its own channel. */
@RunWith(RobolectricTestRunner.class)
public class BookShareChannelTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        server.on("shareinfo", "{\"result\":\"0000\",\"body\":{\"url\":\"https://share.example/d1\",\"summary\":\"s\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachEntryReachesItsChannel() throws Exception {
        // The panel as a document's page shows it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // No sharing app is installed here, so each channel answers that its app is missing.
        Map<Integer, String> channels = new LinkedHashMap<>();
        channels.put(R.id.ll_share_weixin, "尚未安装微信应用");
        channels.put(R.id.ll_share_moments, "尚未安装微信应用");
        channels.put(R.id.ll_share_QQ, "尚未安装QQ应用");
        channels.put(R.id.ll_share_QZone, "尚未安装QQ应用");
        channels.put(R.id.ll_share_weibo, "尚未安装微博应用");
        channels.put(R.id.ll_share_dd, "尚未安装钉钉应用");
        for (Map.Entry<Integer, String> channel : channels.entrySet()) {
            // A new dialog is made for every channel, so no state carries over from the previous
            // click.
            BookShareDialog dialog = new BookShareDialog(home);
            // The arguments are an empty first value, a title, the document id "d1" and the
            // document share type.
            dialog.show("", "报告", "d1", BookShareDialog.SHARE_DOCUMENT);
            dialog.findViewById(channel.getKey()).performClick();
            Intent[] started = new Intent[1];
            DocsServer.await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
            assertEquals(channel.getKey().intValue(), started[0].getIntExtra("shareChannel", 0));

            // Clearing the toasts first makes the latest toast this channel's, not the previous
            // one's.
            ShadowToast.reset();
            BookShareActivity share = Robolectric.buildActivity(BookShareActivity.class, started[0]).setup().get();
            // With no app for the channel installed, the share screen toasts and finishes itself,
            // so the wait is for isFinishing.
            DocsServer.await(() -> share.isFinishing());
            assertEquals(channel.getValue(), ShadowToast.getTextOfLatestToast());
        }
    }
}
