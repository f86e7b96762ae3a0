/*
 * Tests a book upload over Wi-Fi from the shelf's folder menu. The test turns on a shadow Wi-Fi
 * connection with an address, taps the menu entry, and builds the WiFiUploadActivity it starts. It
 * then picks up the IJettyService start request and runs that service by hand. A file is posted to
 * the service's port until it answers 200. Closing the dialog must finish the page and leave the
 * book in the database.
 */
package com.pelvetor.newshelf.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.wifi.upload.ijetty.IJettyService;
import com.pelvetor.splash.StartApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.storage.BookDao;

/** J9: a book sent from a PC over Wi-Fi lands on the shelf once the transfer window closes. */
@RunWith(RobolectricTestRunner.class)
public class ShelfWifiTransferTest {

    /**
     * Sends one multipart/form-data POST to /UploadServlet, with a single text file part between
     * "XyZ" boundaries, and returns the HTTP status code.
     */
    private static int upload(int port, String name, String text) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/UploadServlet").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return post.getResponseCode();
    }

    @Test
    public void aBookSentOverWifiLandsOnTheShelf() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The connection info is given an address, so the page has one to show in its dialog.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.0.2.15"));
        shadowOf(wifi).setConnectionInfo(info);

        com.pelvetor.newshelf.fragment.ShelfFolderTest.folderMenu(home).wifiUploadLayout.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        final WiFiUploadActivity window = Robolectric.buildActivity(WiFiUploadActivity.class, open).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The address shown in the dialog must end with port 12123.
        assertTrue(((TextView) dialog.findViewById(R.id.wifi_url_tv)).getText().toString().endsWith(":12123"));

        // The transfer server starts once the page is set up on a worker thread.
        final Intent[] started = new Intent[1];
        DocsServer.await(() -> {
            // Empties the shadow queue of started services on every poll, keeping the
            // IJettyService request whenever one passes by.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (IJettyService.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        // Robolectric only records startService calls, so the service is created and started here
        // with the intent the page sent.
        ServiceController<IJettyService> server = Robolectric.buildService(IJettyService.class, started[0]).create()
                .startCommand(0, 1);
        try {
            // The port travels as a string extra and is parsed here.
            int port = Integer.parseInt(started[0].getStringExtra("org.mortbay.ijetty.port"));
            int code = 0;
            // Retries until a 200 or until StartApp.PATIENCE_MILLIS runs out. A ConnectException
            // means the server is not listening yet, and leads to a 20 ms pause. Any other status
            // ends only when time runs out, and then fails the assert below.
            for (long end = System.currentTimeMillis() + StartApp.PATIENCE_MILLIS; code != 200 && System.currentTimeMillis() < end; ) {
                try {
                    code = upload(port, "Travels.txt", "Chapter one.");
                } catch (java.net.ConnectException notYet) {
                    Thread.sleep(20);
                }
            }
            assertEquals(200, code);
            dialog.findViewById(R.id.wifi_ok_btn).performClick();
            DocsServer.await(() -> window.isFinishing());
            // The uploaded file is expected to be recorded at CloudSettings.booksDir under its
            // sent name.
            assertNotEquals(-1, BookDao.getInstance().getBookIdByPath(CloudSettings.booksDir + "/Travels.txt"));
        } finally {
            // Destroys the service even when an assert fails, so its port is not left open for
            // later tests.
            server.destroy();
        }
    }
}
