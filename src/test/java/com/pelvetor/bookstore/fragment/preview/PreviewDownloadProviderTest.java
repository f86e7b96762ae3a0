/*
 * Checks that opening a fully readable document's preview creates its download task, and that the
 * download library then holds an application context. documentinfo is answered with isPay true and
 * preview_page equal to page (4), so nothing is cut. The test then polls the private
 * mFlashDataTask field until it is set.
 */
package com.pelvetor.bookstore.fragment.preview;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.bookstore.api.DocsServer;

/**
 * Opening a document preview starts its page download; the download library finds the app's
 * context through its content provider, which the host creates when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewDownloadProviderTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePreviewStartsItsDownload() throws Exception {
        server.on("documentinfo", "{\"document\":{\"document_id\":\"d7\",\"title\":\"报告\",\"page\":\"4\","
                + "\"pay_mode\":\"0\",\"isPay\":true,\"preview_page\":4}}");
        PreViewActivity activity = Robolectric.buildActivity(PreViewActivity.class,
                new Intent().putExtra("DOCUMENT_ID", "d7")).setup().get();
        // mFlashDataTask is private, so it is reached by reflection. A non-null value is taken as
        // the sign that the download was started.
        Field task = PreViewActivity.class.getDeclaredField("mFlashDataTask");
        task.setAccessible(true);
        DocsServer.await(() -> {
            try {
                return task.get(activity) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // A non-null context shows the library was initialised with the app's context before the
        // task used it.
        assertNotNull(com.liulishuo.okdownload.OkDownload.with().context());
    }
}
