/*
 * Builds a ProgressWebView under Robolectric and takes its first child as the bar. It gets the
 * installed WebChromeClient from the view's shadow, feeds progress values straight to that client
 * and checks the bar after each one.
 */
package com.pelvetor.hereader.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The order pages' web view shows its loading progress in its bar and hides the bar when done. */
@RunWith(RobolectricTestRunner.class)
public class ReaderProgressWebViewTest {

    @Test
    public void barFollowsLoadingAndHidesWhenComplete() {
        ProgressWebView view = new ProgressWebView(RuntimeEnvironment.getApplication(), null);
        // The bar is taken to be child 0, so the cast fails if the view puts anything else first.
        ProgressBar bar = (ProgressBar) view.getChildAt(0);
        WebChromeClient client = Shadows.shadowOf(view).getWebChromeClient();

        // Completion comes first, and 100 hides the bar. A later 40 must show the bar again and
        // set its value, so a finished load does not leave the bar hidden for the next one.
        client.onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());

        client.onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
    }
}
