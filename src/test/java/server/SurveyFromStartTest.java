package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.AccountFromStartTest.next;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.StartApp;
import app.survey.SurveyRecord;
import com.pelvetor.survey.SurveyLotteryActivity;
import com.pelvetor.survey.UserSurveyActivity;
import com.pelvetor.survey.UserSurveyDialog;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The survey invitation on the home screen, its page and its answer, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
public class SurveyFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    private static String fetch(String url) throws Exception {
        return new String(ReplacementServer.readAll(new URL(url).openStream()), StandardCharsets.UTF_8);
    }

    private static boolean invited() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UserSurveyDialog);
    }

    /**
     * The home screen's survey invitation, among its start's dialogs (the update offer may come after it).
     * The survey request holds its listener weakly (SurveyApi.SurveyCheckCallback), so a GC before the
     * reply drops the invitation; the home screen's own call is then made again.
     */
    static Dialog invitation(DocinHomeActivity home) throws InterruptedException {
        for (int attempt = 1; attempt < 5 && !StartApp.within(SurveyFromStartTest::invited, 800); attempt++) {
            SurveyRecord.showSurveyIfNeeded(home);
        }
        StartApp.await(SurveyFromStartTest::invited);
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UserSurveyDialog).findFirst().get();
    }

    private static boolean submitted() {
        return "问卷已提交".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSurveyPageLoadsAndItsAnswerCountsForThisUser() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        Dialog invitation = invitation(home);
        invitation.findViewById(R.id.surveyYesTextView).performClick();
        Activity survey = next();
        WebView web = survey.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertFalse(survey.isFinishing());
        // The page as a browser asks for it, with its query escaped: the app's URL carries the
        // request's JSON as it is, and the JDK's HTTP server refuses a raw '{'.
        int query = url.indexOf("value=") + 6;
        int end = url.indexOf("&survey_id=");
        String page = fetch(url.substring(0, query) + URLEncoder.encode(url.substring(query, end), "UTF-8") + url.substring(end));
        assertTrue(page.contains("您每天阅读多长时间？"));

        // The page's form sent as the WebView sends it; its answer leads to the lottery.
        StringBuilder form = new StringBuilder(url.substring(0, url.lastIndexOf('/') + 1) + "survey_submit.html?answer=1h");
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            String value = hidden.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        Matcher done = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(form.toString()));
        assertTrue(done.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done.group(1)));
        assertEquals(SurveyLotteryActivity.class, next().getClass());

        // Opened again (as a pushed invitation opens it), the page says that this user has answered.
        // Its request holds the page's listener weakly too (SurveyApi.SurveyInfoCallback): when a GC
        // drops it, no answer comes, and the page is opened again.
        Intent pushed = new Intent(home, UserSurveyActivity.class).putExtra("survey_id", 3001L);
        Activity again = Robolectric.buildActivity(UserSurveyActivity.class, pushed).setup().get();
        for (int attempt = 1; attempt < 5 && !StartApp.within(SurveyFromStartTest::submitted, 800); attempt++) {
            again = Robolectric.buildActivity(UserSurveyActivity.class, pushed).setup().get();
        }
        StartApp.await(SurveyFromStartTest::submitted);
        assertTrue(shadowOf((WebView) again.findViewById(R.id.web)).getLastLoadedUrl() == null);
    }
}
