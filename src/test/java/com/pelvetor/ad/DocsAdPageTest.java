/*
 * Drives the ad web page in Robolectric. The static launcher's intent must open the page on the
 * ad's address with a shortened toolbar title, and a page marked as opened from the splash must go
 * home on back and finish. The texts helper walks a view tree depth first and collects its
 * non-empty texts in child order.
 */
package com.pelvetor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An ad row that is tapped opens its page in the ad web page. */
@RunWith(RobolectricTestRunner.class)
public class DocsAdPageTest {

    @Test
    public void aTappedAdOpensItsPageWithAShortenedTitle() {
        Application app = RuntimeEnvironment.getApplication();

        // The launcher only starts the activity, so the page is then built from the captured
        // intent and sees the same extras.
        AdWebActivity.gotoWebActivity(app, "A very long ad title", "http://ads.test/p1", "ad7", 4, false);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), started.getComponent().getClassName());
        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.ad_webview);
        assertEquals("http://ads.test/p1", shadowOf(web).getLastLoadedUrl());
        // Only the first ten characters of the title are kept, followed by three dots, after the
        // back label.
        assertEquals("[返回, A very lon...]", texts(page.findViewById(R.id.docin_toolbar)).toString());
    }

    @Test
    public void backFromAnAdOpenedAtTheSplashGoesHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class)
                .putExtra("url", "http://ads.test/p2").putExtra("fromSplash", true);
        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, intent).setup().get();

        page.onBackPressed();

        assertEquals(com.pelvetor.home.DocinHomeActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    private static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        // A TextView with no text adds nothing, and so does any other leaf view; TextViews are not
        // searched for children.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
