package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.popwindow.splitpopwindow.RechargePop;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;
import com.zenvivel.mmbookreader.MMBookReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * An original (serial) book's 免费试读 fetches its reading settings and opens the reader on its first free
 * chapter; the pages turn through each free chapter to the first priced one, whose buy mark offers it for
 * sale, and a new account's balance of 0 leads to recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshopOriginalFreeReadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        server.ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.ReplacementServer.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(StartApp.waitFor(condition, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))));
    }

    private static String page(MMBookReader reader) {
        return String.valueOf(shadowOf(reader.dataSourceImp.getPageBitmap(reader.getCurrentPageIndex())).getDescription());
    }

    /**
     * Whether the reader is fetching a chapter: a page turned while one arrives may be taken back, so
     * the pages turn once the chapters asked for have come, as a reader turns after reading the page.
     */
    private static boolean fetching() {
        return app.reader.CBookReader.downloader != null && app.reader.CBookReader.downloader.busy;
    }

    /**
     * Whether the page may turn: no chapter is being fetched and the next page is loaded, as the reader
     * loads it while it draws. A fetch's refresh reloads the page that the reader reports, and until the
     * page turned to is loaded that is the page before, so a turn to a page not yet loaded may be taken back.
     */
    private static boolean settled(MMBookReader reader) {
        int next = reader.getCurrentPageIndex() + 1;
        reader.dataSourceImp.getPageBitmap(next);
        return !fetching() && reader.dataSourceImp.isPageCached(next);
    }

    @Test
    public void freeReadShowsEachFreeChapterThenThePricedOneForSale() throws Exception {
        server.AccountFromStartTest.register((DocinHomeActivity) StartApp.launch(), "13800000003", "abc123");
        // 2001 青石巷: a serial in the replacement server's catalogue, chapters 1-3 free.
        BookDetailOriginalActivity detail = Robolectric.buildActivity(BookDetailOriginalActivity.class,
                new Intent().putExtra("book_id", "2001")).setup().get();
        TextView catalogue = detail.findViewById(R.id.item2_bookdetail_catalogue);
        await(() -> catalogue.getText().toString().startsWith("目录  连载至13章"));
        View freeRead = detail.findViewById(R.id.item1_freeread);

        freeRead.performClick();
        Intent[] open = new Intent[1];
        await(() -> open[0] != null || (open[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(MMBookReader.class.getName(), open[0].getComponent().getClassName());
        MMBookReader reader = Robolectric.buildActivity(MMBookReader.class, open[0]).setup().get();
        // Each chapter downloads as its page is drawn; the page is drawn again once it is there.
        await(() -> page(reader).contains("巷口的修表铺开了三十年") && settled(reader));
        reader.docinReadView2.turnToNextPage();
        await(() -> page(reader).contains("第2章 旧怀表") && settled(reader));
        reader.docinReadView2.turnToNextPage();
        await(() -> page(reader).contains("第3章 照片上的人") && settled(reader));
        reader.docinReadView2.turnToNextPage();
        await(() -> page(reader).contains("第4章 雨夜") && page(reader).contains("购买本章"));

        View view = reader.docinReadView2;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        await(() -> reader.popManager.popup instanceof RechargePop && reader.popManager.popup.isShowing()
                && ((TextView) reader.popManager.popup.getContentView().findViewById(R.id.tv_top_tips)).length() > 0);
        assertEquals("您共选择了1章，需支付10豆点，当前余额为0豆点 ，请充值后购买……",
                ((TextView) reader.popManager.popup.getContentView().findViewById(R.id.tv_top_tips)).getText().toString());
    }
}
