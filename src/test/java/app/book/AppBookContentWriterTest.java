/*
 * Drives BookContentWriter for book "7" against a NetworkTestServer that is created for each test
 * and that AppConfig2 and AppConfig are pointed at. The test then waits for the callback and
 * checks the file that was written.
 */
package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvetor.network.NetworkTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.AppConfig;
import app.util.AppConfig2;

/** A book's reading settings are fetched and stored as content/info.opf, and the caller is told once. */
@RunWith(RobolectricTestRunner.class)
public class AppBookContentWriterTest {
    private NetworkTestServer server;

    @Before
    public void startServer() throws Exception {
        server = new NetworkTestServer();
        // This runs before each test, so the writer's requests go to this server.
        server.pointApp(AppConfig2.class, AppConfig.class);
    }

    @After
    public void stopServer() {
        // This runs after each test, including a failed one, so the server is always stopped.
        server.stop();
    }

    @Test
    public void aLoadStoresTheSettingsAndReportsSuccessOnce() throws Exception {
        // The reply is result "0000" with all_purchased true.
        server.on("/originalbook.do", "{\"result\":\"0000\",\"body\":{\"all_purchased\":true}}");
        // root is a per-book folder under the app's files dir, and the settings are expected at
        // content/info.opf inside it.
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book7");
        // An AtomicInteger is used because onSuccess may run on a thread other than the test's.
        final AtomicInteger successes = new AtomicInteger();
        BookContentWriter writer = new BookContentWriter("7");
        writer.setRootDir(root.getPath());
        writer.setSilent(true);
        writer.setCallback(new BookContentWriter.ContentCallback() {
            @Override
            public void onSuccess() {
                successes.incrementAndGet();
            }

            @Override
            public void onError() {
            }
        });
        // The outcome arrives only through the callback, so the test polls for it below.
        writer.load();

        assertTrue(NetworkTestServer.waitFor(() -> successes.get() > 0));
        // The pause gives a second onSuccess time to arrive. The count of 1 then shows the caller
        // was told once, not just told first.
        Thread.sleep(200);
        assertEquals(1, successes.get());
        assertTrue(new File(root, "content/info.opf").length() > 0);
    }
}
