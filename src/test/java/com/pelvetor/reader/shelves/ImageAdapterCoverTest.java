/*
 * Serves a PNG cover from a NetworkTestServer and binds one shelf row through
 * ImageAdapter.getView. The handler holds the cover until the test counts down a latch after
 * getView returns. A download made inside the bind would therefore time out in the handler and
 * leave the flag false. The test waits until the row's thumbnail holds a bitmap, then confirms the
 * cover was served after the bind. The server is stopped in a finally block whatever the outcome.
 */
package com.pelvetor.reader.shelves;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.splash.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shelf grid: a downloading entry whose cover is not cached yet gets it over the network,
 * off the UI thread that binds the row, and shows it once it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageAdapterCoverTest {

    @Test
    public void uncachedCoverOfDownloadIsFetchedOffTheUiThread() throws Exception {
        final CountDownLatch bound = new CountDownLatch(1);
        final AtomicBoolean answeredAfterBind = new AtomicBoolean();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 55 bitmap, compressed losslessly, gives the cover bytes.
        Bitmap.createBitmap(40, 55, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] cover = png.toByteArray();
        NetworkTestServer server = new NetworkTestServer();
        // The cover is answered only once the row's bind has returned to the UI thread.
        server.on("/cover.png", request -> {
            try {
                answeredAfterBind.set(bound.await(StartApp.PATIENCE_MILLIS, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return cover;
        });
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The cover path points at the test server, so the adapter's fetch lands in the
            // handler above.
            ShelvesFileInfo entry = new ShelvesFileInfo(-1, "docin/=book.pdf", server.base + "cover.png");
            entry.setURL("http://docs.example/book.pdf");
            entry.setProgressValue("10");
            // Progress 10 and download flag 1 make this a downloading entry.
            entry.setDownload_flag(1);
            ArrayList<ShelvesFileInfo> entries = new ArrayList<ShelvesFileInfo>();
            entries.add(entry);
            ImageAdapter adapter = new ImageAdapter(context, true, entries);

            View row = adapter.getView(0, null, new FrameLayout(context));
            // Releases the handler only after getView has returned.
            bound.countDown();

            final ImageView thumb = ((ImageAdapter.ViewHolder) row.getTag()).thumb;
            // The shown bitmap must be 80 pixels wide, twice the 40 served, so the wait lasts
            // until the fetched image has been decoded and set.
            assertTrue(NetworkTestServer.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null
                    && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 80));
            // Read after the wait: true only if the cover was served after the bind returned.
            assertTrue(answeredAfterBind.get());
        } finally {
            server.stop();
        }
    }
}
