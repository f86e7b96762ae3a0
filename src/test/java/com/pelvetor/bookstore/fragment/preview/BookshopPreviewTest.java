/*
 * Drives the preview activity against a DocsServer. Each test registers a documentinfo reply,
 * opens the activity with a DOCUMENT_ID extra, and then polls until the reply has been handled
 * before it asserts. setUp points the app at a new server and tearDown stops it, so no test sees
 * another test's replies. The activity's page counters are private and are read by reflection.
 */
package com.pelvetor.bookstore.fragment.preview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.bookstore.api.DocsServer;

/** The document preview: what the server says about the document decides how much of it can be read. */
@RunWith(RobolectricTestRunner.class)
public class BookshopPreviewTest {

    /**
     * Raw resource id of the status text view, used instead of an R constant. It only finds the
     * view while the generated resource table keeps this value.
     */
    private static final int STATUS_TEXT = 2131232275;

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

    /**
     * Looks the field up on PreViewActivity itself with getDeclaredField, so a field declared in a
     * superclass would throw NoSuchFieldException. Only int fields can be read this way.
     */
    private static int field(Object target, String name) throws Exception {
        Field f = PreViewActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(target);
    }

    /**
     * setup() drives the activity through create, start and resume. The document's reply is
     * handled later, which is why callers poll.
     */
    private PreViewActivity open(String id) {
        return Robolectric.buildActivity(PreViewActivity.class, new Intent().putExtra("DOCUMENT_ID", id)).setup().get();
    }

    @Test
    public void anUnpaidPaidDocumentOpensOnlyItsPreviewPages() throws Exception {
        server.on("documentinfo", "{\"document\":{\"document_id\":\"d5\",\"title\":\"报告\",\"page\":\"40\","
                + "\"pay_mode\":\"2\",\"isPay\":false,\"preview_page\":3,\"current_price\":1.5}}");
        PreViewActivity activity = open("d5");
        // realTotalPage reaching the reply's page count of 40 shows the reply was handled. The
        // lambda cannot throw checked exceptions, so reflection failures are rethrown as
        // AssertionError.
        DocsServer.await(() -> {
            try {
                return field(activity, "realTotalPage") == 40;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        assertEquals("d5", server.last("documentinfo").value().getJSONObject("body").getString("document_id"));
        // With isPay false and preview_page 3, the readable count is cut to 3 while realTotalPage
        // keeps 40.
        assertEquals(3, field(activity, "totalPage"));
    }

    @Test
    public void aDocumentStillBeingConvertedSaysSo() throws Exception {
        server.on("documentinfo", "{\"transform\":0}");
        PreViewActivity activity = open("d6");
        TextView status = activity.findViewById(STATUS_TEXT);
        // The wait ends once the reply carrying only transform 0 has set the status text to the
        // expected string.
        DocsServer.await(() -> "转换中".contentEquals(status.getText()));
        assertEquals(View.VISIBLE, status.getVisibility());
    }
}
