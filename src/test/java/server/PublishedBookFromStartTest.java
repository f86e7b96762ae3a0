package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.oauth.activity.BookShareActivity;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;
import com.zenvivel.mmbookreader.MMBookReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A guest opens a priced published book: a share channel gets the server's share info, and 免费阅读 opens its preview. */
@RunWith(RobolectricTestRunner.class)
public class PublishedBookFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void aShareChannelGetsItsShareInfoAndFreeReadOpensItsPreview() throws Exception {
        Activity home = StartApp.launch();
        // The device has QQ, so its share channel hands the share to the QQ stand-in.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(home.getPackageManager()).installPackage(qq);
        View root = home.getWindow().getDecorView();
        BookshopTabsFromStartTest.tap(root, "书城");
        BookshopTabsFromStartTest.tap(root, "出版");
        BookshopTabsFromStartTest.tap(root, "河流与城市");
        Activity detail = AccountFromStartTest.next();
        BookshopTabsFromStartTest.settle();

        detail.findViewById(R.id.title_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_QQ).performClick();
        Intent[] started = new Intent[1];
        StartApp.await(() -> started[0] != null || (started[0] = shadowOf(home.getApplication()).getNextStartedActivity()) != null);
        assertEquals(BookShareActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("从码头到工厂，从集市到写字楼，讲一座沿河城市三百年的生意与生活。", started[0].getStringExtra("bookSummary"));
        // The shared link is the server's page of the book.
        try (InputStream page = new URL(started[0].getStringExtra("bookUrl")).openStream()) {
            assertTrue(new String(ReplacementServer.readAll(page), StandardCharsets.UTF_8).contains("<h1>河流与城市</h1>"));
        }
        // The QQ stand-in answers the share as not sent.
        Robolectric.buildActivity(BookShareActivity.class, started[0]).setup();
        StartApp.await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.book_detail_tv_free_read).performClick();
        MMBookReader reader = (MMBookReader) AccountFromStartTest.next();
        // The preview, the book's first chapter, is served by the server.
        StartApp.await(() -> reader.dataSourceImp != null && String.valueOf(shadowOf(
                reader.dataSourceImp.getPageBitmap(reader.getCurrentPageIndex())).getDescription()).contains("第一章 码头"));
        assertEquals("河流与城市", reader.getIntent().getStringExtra("BookName"));
    }
}
