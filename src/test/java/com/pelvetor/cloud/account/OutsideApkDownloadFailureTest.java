/*
 * Starts an APK download from a local port that nothing listens on, then waits for the failure
 * text to show on the activity's message bar. The port comes from opening a ServerSocket on port 0
 * and closing it. The wait loop idles the main looper every 20 ms until the text view is found or
 * StartApp.PATIENCE_MILLIS pass. Idling lets queued main-thread work, such as showing the bar, run
 * between checks.
 */
package com.pelvetor.cloud.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.simonvt.messagebar.MessageBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import com.pelvetor.splash.StartApp;

/** A failed download of a recommended app is told to the user on the activity's message bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutsideApkDownloadFailureTest {
    private static final String FAILED = "安装包下载失败，请到电子市场自行下载！";

    @Test
    public void failedDownloadShowsMessageBar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int closedPort;
        // try-with-resources closes the socket and frees the port, so a connection to it is most
        // likely refused. Another process could take the port in the meantime.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApkDownloader downloader = new ApkDownloader(activity);
        downloader.showNotification();
        // The URL points at the closed port, so the download fails at connect.
        downloader.downloadApk(new MessageBar(activity), "http://127.0.0.1:" + closedPort + "/app.apk", "app",
                activity.getCacheDir().getPath(), "apk");

        View shown = null;
        // Polls until the text view appears or the patience window ends. assertNotNull then fails
        // if it never appeared.
        for (long end = System.currentTimeMillis() + StartApp.PATIENCE_MILLIS; shown == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = find(activity.findViewById(android.R.id.content));
        }
        assertNotNull(shown);
    }

    /** The visible text view that shows the failure, or null. */
    private static View find(View view) {
        // A hidden view's whole subtree is skipped, so the text only counts once the bar is
        // actually shown.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the exact failure text matches.
        if (view instanceof TextView && FAILED.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches children depth first and returns the first match found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
