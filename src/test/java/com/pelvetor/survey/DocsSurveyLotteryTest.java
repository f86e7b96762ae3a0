/*
 * Drives the survey lottery activity against a DocsServer stub that answers survey_lottery_list
 * and survey_draw_lottery with canned JSON and records each request body. open() builds the
 * activity for survey 5 and waits until the wheel has cells; drawCell lays the wheel out and picks
 * the cell that starts a draw. The tests cover a logged-in draw that sends the survey id and the
 * list's lottery id, a lottery id that matches no prize, a logged-out tap that opens phone login,
 * and a refused list that shows the retry view. tearDown logs the reader out and stops the server,
 * so no test inherits another's login.
 */
package com.pelvetor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.bookstore.api.DocsServer;

/** The lottery after a survey: the wheel comes from survey.do and a draw needs a logged-in reader. */
@RunWith(RobolectricTestRunner.class)
public class DocsSurveyLotteryTest {

    /**
     * A new stub for each test, made in setUp and stopped in tearDown.
     */
    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // Eight prizes, ids 21 to 28, one of type 1 and seven of type 2; the body's lottery_id 22
        // equals the id of the prize named Coupon. With the draw cell the wheel has nine cells.
        server.on("survey_lottery_list", "{\"result\":\"0000\",\"body\":{\"lottery_id\":22,\"lottery_num\":1,"
                + "\"lottery_list\":[{\"lottery_id\":21,\"type\":1,\"name\":\"Gift\"},"
                + "{\"lottery_id\":22,\"type\":2,\"name\":\"Coupon\"},{\"lottery_id\":23,\"type\":2,\"name\":\"Beans\"},"
                + "{\"lottery_id\":24,\"type\":2,\"name\":\"B4\"},{\"lottery_id\":25,\"type\":2,\"name\":\"B5\"},"
                + "{\"lottery_id\":26,\"type\":2,\"name\":\"B6\"},{\"lottery_id\":27,\"type\":2,\"name\":\"B7\"},"
                + "{\"lottery_id\":28,\"type\":2,\"name\":\"B8\"}]}}");
        // The draw reply names the same id, 22.
        server.on("survey_draw_lottery", "{\"result\":\"0000\",\"body\":{\"lottery_id\":22}}");
    }

    @After
    public void tearDown() {
        // Without this logout, the logged-out test could find the reader still logged in.
        DocsServer.logout("voter");
        server.stop();
    }

    private SurveyLotteryActivity open() {
        // The survey id is put as a long, 5L; the list request carries it back as 5.
        SurveyLotteryActivity activity = Robolectric.buildActivity(SurveyLotteryActivity.class,
                new Intent().putExtra("survey_id", 5L).putExtra("survey_type", 1)).setup().get();
        RecyclerView wheel = activity.findViewById(R.id.recycler_view);
        // Waits until the list reply has filled the wheel with at least one cell.
        DocsServer.await(() -> wheel.getAdapter() != null && wheel.getChildCount() > 0);
        return activity;
    }

    /** The cell that starts a draw: the middle of the 3 x 3 wheel, the one that is no prize. */
    private static View drawCell(SurveyLotteryActivity activity) {
        RecyclerView wheel = activity.findViewById(R.id.recycler_view);
        // Position 4 is the centre of the nine cells 0 to 8, so scrolling there makes sure the
        // draw cell is bound.
        wheel.scrollToPosition(4);
        // Measures and lays out the wheel at 900 by 900 pixels so that all of its children exist
        // to be searched.
        int size = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
        wheel.measure(size, size);
        wheel.layout(0, 0, 900, 900);
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            // Prize cells have view type 1; the first child of any other type is taken as the draw
            // cell.
            if (wheel.getChildViewHolder(child).getItemViewType() != 1) {
                return child;
            }
        }
        // Fails the test if every laid-out child is a prize cell.
        throw new AssertionError("no draw cell");
    }

    @Test
    public void theWheelShowsThePrizesAndALoggedInDrawAsksTheServer() throws Exception {
        DocsServer.login("voter", "77");
        SurveyLotteryActivity activity = open();

        JSONObject list = server.last("survey_lottery_list").value();
        // The list request's body carries the survey id from the intent extra.
        assertEquals(5, list.getJSONObject("body").getLong("survey_id"));
        // Eight prizes plus the draw cell give 9 items.
        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_main_content).getVisibility());

        drawCell(activity).performClick();
        // Waits until the stub has recorded a draw request.
        DocsServer.await(() -> server.last("survey_draw_lottery") != null);

        JSONObject draw = server.last("survey_draw_lottery").value().getJSONObject("body");
        assertEquals(5, draw.getLong("survey_id"));
        // 22 is the lottery_id from the list reply's body, which the draw request sends back.
        assertEquals(22, draw.getInt("lottery_id"));
    }

    @Test
    public void aDrawWhoseLotteryIdIsOnNoCellEndsWithoutAPrize() throws Exception {
        // This list's body lottery_id, 99, matches none of the prize ids 21 to 28.
        server.on("survey_lottery_list", "{\"result\":\"0000\",\"body\":{\"lottery_id\":99,\"lottery_num\":1,"
                + "\"lottery_list\":[{\"lottery_id\":21,\"type\":1,\"name\":\"Gift\"},"
                + "{\"lottery_id\":22,\"type\":2,\"name\":\"Coupon\"},{\"lottery_id\":23,\"type\":2,\"name\":\"Beans\"},"
                + "{\"lottery_id\":24,\"type\":2,\"name\":\"B4\"},{\"lottery_id\":25,\"type\":2,\"name\":\"B5\"},"
                + "{\"lottery_id\":26,\"type\":2,\"name\":\"B6\"},{\"lottery_id\":27,\"type\":2,\"name\":\"B7\"},"
                + "{\"lottery_id\":28,\"type\":2,\"name\":\"B8\"}]}}");
        DocsServer.login("voter", "77");
        SurveyLotteryActivity activity = open();

        drawCell(activity).performClick();
        // The wheel turns for 3 s; once it stops, the next tap finds no draw left.
        DocsServer.await(() -> {
            // Each round moves the main loop on by 500 ms, so a 3 s turn ends after about six
            // rounds; each round then taps again, until the toast shows the ending text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            drawCell(activity).performClick();
            return "抽奖结束".equals(ShadowToast.getTextOfLatestToast());
        });

        // An empty content text means no prize was shown.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        // Ending without a prize leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLoggedOutDrawOpensTheLoginAndDrawsNothing() throws Exception {
        // No login here, so the tap must go to the login page.
        SurveyLotteryActivity activity = open();

        drawCell(activity).performClick();

        // The login activity is started at the tap itself, so no waiting is needed.
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No draw request reached the server.
        assertNull(server.last("survey_draw_lottery"));
    }

    @Test
    public void aRefusedWheelShowsTheRetryView() throws Exception {
        // This result code differs from the "0000" that every successful reply in this test uses.
        server.on("survey_lottery_list", "{\"result\":\"1002\",\"body\":{}}");
        // Built without the survey_type extra and without a login.
        SurveyLotteryActivity activity = Robolectric.buildActivity(SurveyLotteryActivity.class,
                new Intent().putExtra("survey_id", 5L)).setup().get();

        DocsServer.await(() -> activity.findViewById(R.id.lv_net_status).getVisibility() == View.VISIBLE);
        // The main content is hidden as INVISIBLE, not GONE, while the retry view shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lv_main_content).getVisibility());
    }
}
