package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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

/** An original (serial) book's 免费试读 fetches its reading settings and opens the reader on its first free chapter. */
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
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void freeReadOpensTheFirstChapterInTheReader() throws Exception {
        StartApp.launch();
        // 2001 青石巷: a serial in the replacement server's catalogue, chapters 1-3 free.
        BookDetailOriginalActivity detail = Robolectric.buildActivity(BookDetailOriginalActivity.class,
                new Intent().putExtra("book_id", "2001")).setup().get();
        TextView catalogue = detail.findViewById(R.id.item2_bookdetail_catalogue);
        await(() -> catalogue.getText().toString().startsWith("目录  连载至5章"));
        View freeRead = detail.findViewById(R.id.item1_freeread);

        freeRead.performClick();
        Intent[] open = new Intent[1];
        await(() -> open[0] != null || (open[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(MMBookReader.class.getName(), open[0].getComponent().getClassName());
        MMBookReader reader = Robolectric.buildActivity(MMBookReader.class, open[0]).setup().get();
        int index = reader.getCurrentPageIndex();
        // The chapter downloads as its page is drawn; the page is drawn again once it is there.
        await(() -> String.valueOf(shadowOf(reader.dataSourceImp.getPageBitmap(index)).getDescription())
                .contains("巷口的修表铺开了三十年"));
    }
}
