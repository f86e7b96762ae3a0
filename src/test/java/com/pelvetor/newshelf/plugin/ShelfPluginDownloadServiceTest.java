/*
 * Exercises PluginDownloadService under Robolectric. One test serves fixed bytes from a JDK
 * HttpServer on a free local port and starts the service with a DownloadBean. It then waits until
 * a successful wpsplugin broadcast appears among the shadow application's sent intents, and
 * compares the saved wps.apk byte for byte. The other tests send pause, cancel and null intents,
 * and expect no broadcast at all.
 */
package com.pelvetor.newshelf.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvetor.download.DownloadBean;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cloud.CloudSettings;
import com.pelvetor.splash.StartApp;

/** J11: a plugin download started through the plugin download service lands and is reported. */
@RunWith(RobolectricTestRunner.class)
public class ShelfPluginDownloadServiceTest {

    /**
     * Scans every broadcast the shadow application has recorded so far. It returns the first
     * successful PLUGIN_DOWNLOAD_ACTION for the named plug-in, or null, so callers can poll it.
     */
    private static Intent reported(String pluginName) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION.equals(sent.getAction())
                    && pluginName.equals(sent.getStringExtra("pluginName"))
                    && sent.getBooleanExtra("isDownloadSuccess", false)) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void aStartedWpsDownloadIsSavedAndReportedDone() throws Exception {
        final byte[] apk = "wps package bytes".getBytes("UTF-8");
        // Port 0 lets the system pick a free port. The actual port is read back from getAddress
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wps.apk", exchange -> {
            // The content length is given up front, so the body is sent with a fixed length, not
            // chunked.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/wps.apk";
            Intent start = new Intent("com.pelvetor.download.ACTION_START")
                    .putExtra("downloadBean", new DownloadBean("113", url));
            // Robolectric does not run started services on its own, so the service is created and
            // given the start intent by hand. With file id "113", the asserts require the result
            // to be reported as wpsplugin and saved as wps.apk.
            Robolectric.buildService(PluginDownloadService.class, start).create().startCommand(0, 1);
            // A one-slot array lets the polling lambda hand the found intent back out.
            Intent[] done = new Intent[1];
            StartApp.waitFor(() -> (done[0] = reported("wpsplugin")) != null);
            assertNotNull("the finished download is broadcast", done[0]);
            assertArrayEquals(apk, Files.readAllBytes(new File(CloudSettings.docInDir, "wps.apk").toPath()));
        } finally {
            // Runs even when the wait or an assert fails, so the port is freed for later tests.
            server.stop(0);
        }
    }

    @Test
    public void pauseAndCancelOfAnUnknownFileAreIgnored() {
        PluginDownloadService service = Robolectric.buildService(PluginDownloadService.class).create().get();
        // No download with id "110" was ever started, so both pause and cancel must pass without
        // sending any broadcast.
        service.onStartCommand(new Intent("com.pelvetor.download.ACTION_PAUSE").putExtra("fileId", "110"), 0, 1);
        service.onStartCommand(new Intent("com.pelvetor.download.ACTION_CANCEL").putExtra("fileId", "110"), 0, 2);
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void aRestartWithoutAnIntentIsIgnored() {
        PluginDownloadService service = Robolectric.buildService(PluginDownloadService.class).create().get();
        // A null intent is what a service gets when it is restarted after being killed, and it
        // must produce no broadcast either.
        service.onStartCommand(null, 0, 1);
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
