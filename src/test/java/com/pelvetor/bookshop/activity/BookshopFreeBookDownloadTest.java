/*
 * Runs the whole app against the replacement server, which is started and stopped once for the
 * class. A free book's detail page offers 下载 (download), and a tap downloads the book onto the
 * shelf and turns the button to 阅读 (read). A second tap opens the reader, whose rendered page must
 * contain the book's text.
 */
package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.fragment.ShelfCells;
import com.pelvetor.splash.StartApp;
import com.zenvivel.mmbookreader.MMBookReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A free published book downloads from its detail page (下载) and opens in the reader (阅读). */
@RunWith(RobolectricTestRunner.class)
public class BookshopFreeBookDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        server.ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.ReplacementServer.stop();
    }

    /**
     * assertTrue turns a false result from StartApp.waitFor into a test failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(StartApp.waitFor(condition));
    }

    @Test
    public void aFreeBookDownloadsFromItsDetailAndOpensInTheReader() throws Exception {
        StartApp.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // 1003 四季的厨房: free, TXT, in the replacement server's catalogue.
        BookDetailPublishActivity detail = Robolectric.buildActivity(BookDetailPublishActivity.class,
                new Intent().putExtra(BookDetailPublishActivity.BOOK_ID_TAG, "1003")).setup().get();
        TextView button = detail.findViewById(R.id.book_detail_tv_purchase);
        await(() -> "下载".equals(button.getText().toString()));

        button.performClick();
        await(() -> "阅读".equals(button.getText().toString()));
        // On the shelf with its file (a shelf cell keeps a downloaded file under its book id).
        assertTrue(new java.io.File(ShelfCells.book(ShelfCells.grid(), "四季的厨房").resolveLocalPath()).isFile());

        button.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(MMBookReader.class.getName(), open.getComponent().getClassName());
        MMBookReader reader = Robolectric.buildActivity(MMBookReader.class, open).setup().get();
        int index = reader.getCurrentPageIndex();
        // The first getPageBitmap call starts the page. The wait then needs the page cached and
        // its entry's getReady() false before the bitmap is read again.
        reader.dataSourceImp.getPageBitmap(index);
        await(() -> reader.dataSourceImp.isPageCached(index) && !reader.dataSourceImp.getEntry(index).getReady());
        // Robolectric's shadow bitmap keeps a description of what was drawn into it, so the page's
        // text can be checked as a string.
        String page = shadowOf(reader.dataSourceImp.getPageBitmap(index)).getDescription();
        // The description is the failure message, so a mismatch shows what was actually drawn.
        assertTrue(page, page.contains("春笋剥壳切块，先用开水焯过去掉涩味"));
    }
}
