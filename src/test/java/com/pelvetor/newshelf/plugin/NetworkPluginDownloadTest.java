/*
 * Tests the dictionary plug-in download against a local NetworkTestServer. The app's config
 * classes are pointed at the server. One route answers the android_plugin request with a
 * download_url, and another serves a zip built in memory. A receiver on PLUGIN_DOWNLOAD_ACTION
 * records each final cibaplugin result as "installed" or "failed". The tests then wait on that
 * list, and use DictResourceChecker to see whether the dictionary is present. One more test sends
 * a progress broadcast straight to the plug-in page.
 */
package com.pelvetor.newshelf.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.splash.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.plugin.DictResourceChecker;
import app.util.AppConfig;
import app.util.AppConfig2;

/**
 * The dictionary plug-in: its address comes from the server (android_plugin), the zip is
 * downloaded and unpacked where the reader looks for the dictionary; a cut-off download fails.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPluginDownloadTest {
    private NetworkTestServer server;
    private Application app;
    /**
     * A copy-on-write list, so that NetworkTestServer.waitFor can read it on the test thread while
     * the receiver appends to it.
     */
    private final List<String> states = new CopyOnWriteArrayList<String>();

    @Before
    public void startServer() throws Exception {
        server = new NetworkTestServer();
        // Redirects the base addresses in AppConfig2 and AppConfig to this server, so the
        // downloader's requests stay local.
        server.pointApp(AppConfig2.class, AppConfig.class);
        // The metadata reply points download_url back at this server's own /dict.zip route, so
        // both requests of one download reach the same fake.
        server.on("/newboutiquebook.do", request -> ("{\"result\":\"0000\",\"body\":{\"download_url\":\""
                + server.base + "dict.zip\"}}").getBytes(StandardCharsets.UTF_8));
        server.on("/dict.zip", request -> dictionaryZip());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the singleton, so the next getInstance builds a downloader bound to this test's
        // application and server.
        PluginDownloader.instance = null;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Progress broadcasts (isPluginLoading true) and other plug-ins are skipped, so
                // `states` gets one entry per finished cibaplugin download.
                if ("cibaplugin".equals(intent.getStringExtra("pluginName"))
                        && !intent.getBooleanExtra("isPluginLoading", false)) {
                    states.add(intent.getBooleanExtra("isDownloadSuccess", false) ? "installed" : "failed");
                }
            }
        }, new IntentFilter(DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the zip in memory: three small UTF-8 .dic files under a Dict/ folder. The
     * IOException, which a byte-array stream is not expected to raise, is rethrown unchecked so
     * the method can serve as a route body.
     */
    private static byte[] dictionaryZip() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] files = {{"cc.dic", "书\t装订成册的著作\n"}, {"ce_xiaobai.dic", "书\tbook\n"},
                    {"ec_xiaobai.dic", "book\t书；书籍\n"}};
            for (String[] file : files) {
                zip.putNextEntry(new ZipEntry("Dict/" + file[0]));
                zip.write(file[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @Test
    public void dictionaryPluginIsDownloadedAndInstalled() throws Exception {
        // By the asserts in this test, checkCibaDict reports true while the dictionary is absent,
        // and false once it has been unpacked.
        assertTrue(DictResourceChecker.getInstance().checkCibaDict());

        PluginDownloader.getInstance(app).downloadCiba(true);

        assertTrue(NetworkTestServer.waitFor(() -> states.contains("installed")));
        // The first request the server saw must be the plug-in metadata lookup, and it must name
        // the dictionary plug-in in its "value" parameter.
        assertEquals("android_plugin", server.requests.get(0).type());
        assertTrue(server.requests.get(0).param("value").contains("docinreader_android_ciba_dict_1.0"));
        assertFalse(DictResourceChecker.getInstance().checkCibaDict());
    }

    @Test
    public void pluginPageShowsDownloadProgress() throws Throwable {
        // The page is built inside StartApp.withReceiverExportFlagsChecked, so its receiver
        // registration is run through that check.
        StartApp.withReceiverExportFlagsChecked(() -> {
            DocinPluginActivity page = Robolectric.buildActivity(DocinPluginActivity.class).setup().get();

            // A progress broadcast for the pdf plug-in carrying 42 as its percent. Idling the main
            // looper delivers it, and the page must show "42%".
            page.sendBroadcast(new Intent(DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION).putExtra("pluginName", "pdfplugin")
                    .putExtra("isPluginLoading", true).putExtra("pdfpluginPercent", 42));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("42%", ((TextView) page.findViewById(R.id.tv_moresetting_pdfplugin_downloadprogress)).getText().toString());
        });
    }

    @Test
    public void cutOffDownloadFailsAndInstallsNothing() throws Exception {
        // The server stops sending /dict.zip after 10 bytes, so the zip arrives cut off.
        server.cutAfter("/dict.zip", 10);

        PluginDownloader.getInstance(app).downloadCiba(true);

        assertTrue(NetworkTestServer.waitFor(() -> !states.isEmpty()));
        assertEquals("failed", states.get(0));
        // After the failure the dictionary is still reported as absent, so nothing was unpacked.
        assertTrue(DictResourceChecker.getInstance().checkCibaDict());
    }
}
