package com.pelvetor.newshelf.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.pelvetor.newshelf.DocinReaderSettingActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings shows the app's version; the about page loads and its copyright link opens that page. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutTest {

    /**
     * Reads an APK asset of the test application whole, as UTF-8 text.
     */
    private static String asset(String name) throws Exception {
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settingsShowTheVersion() {
        DocinReaderSettingActivity settings = Robolectric.buildActivity(DocinReaderSettingActivity.class).setup().get();
        assertEquals("7.36", ((TextView) settings.findViewById(R.id.tv_docinsetting_version_name)).getText().toString());
    }

    @Test
    public void theAboutPageLoadsAndItsCopyrightLinkOpens() throws Exception {
        SettingAboutUsActivity about = Robolectric.buildActivity(SettingAboutUsActivity.class).setup().get();
        WebView page = about.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/about_us.html", url);

        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(asset("about_us.html"));
        assertTrue(link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        assertEquals(SettingCopyrightActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        SettingCopyrightActivity copyright = Robolectric.buildActivity(SettingCopyrightActivity.class).setup().get();
        String detail = shadowOf((WebView) copyright.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(asset(detail.substring("file:///android_asset/".length())).contains("版权"));
    }
}
