/*
 * Tests the daily check-in and the lottery against a DocsServer fake, with a reader logged in
 * before each test and logged out after it. The first test serves a month record and a sign-in
 * reply. It waits for the summary and cover to update, taps the screen's sign button (found by
 * walking the view tree), and checks both the started LotteryActivity and the request body. The
 * second test opens the lottery directly, taps two prizes in a row, and expects exactly one
 * lottery request.
 */
package com.pelvetor.newshelf.sign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** J14: the daily check-in signs today in with the server and goes on to the lottery. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSignInTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // Each test needs a logged-in reader, because check-in and lottery are account features.
        // tearDown logs out before stopping the server.
        DocsServer.login("reader@example.org", "4711");
    }

    @After
    public void tearDown() {
        DocsServer.logout("reader@example.org");
        server.stop();
    }

    /** The screen's own sign button (the calendar's cells hold buttons under the same id and word). */
    private static View signButton(View view) {
        // The whole calendar grid is skipped, not just its cells, so no button inside it can be
        // returned.
        if (view.getId() == R.id.gv_sign) {
            return null;
        }
        if (view instanceof Button && view.getId() == R.id.btn_sign_sign && "签到".contentEquals(((Button) view).getText())) {
            return view;
        }
        // Depth-first over children in order: the first match wins, and null means the tree holds
        // no such button.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = signButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void todayIsSignedInAndTheLotteryOpens() throws Exception {
        // The month record: 2 consecutive and 2 total check-ins, today is day 3, and days 1 and 2
        // are already signed.
        server.on("signinlist", "{\"result\":\"0000\",\"body\":{\"keep_signin\":2,\"total_signin\":2,"
                + "\"total_coin\":10,\"desc\":\"\",\"month\":12,\"last_day\":31,\"today\":3,\"resign_number\":0,"
                + "\"date_list\":[{\"signin_day\":1,\"isSign\":true},{\"signin_day\":2,\"isSign\":true}]}}");
        server.on("usersignin", "{\"result\":\"0000\",\"body\":{\"status\":0,\"lottery_number\":2}}");
        final SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // The month's record from the server lifts the cover and fills the summary.
        final TextView summary = (TextView) sign.findViewById(R.id.tv_sign_upper);
        // The summary reads "2 days in a row / 2 days in total", taken from keep_signin and
        // total_signin in the record.
        DocsServer.await(() -> "连续签到2天/共计签到2天".equals(summary.getText().toString()));
        assertEquals(View.GONE, sign.findViewById(R.id.layout_sign_cover).getVisibility());

        // A successful sign-in reply (status 0 with lottery draws left) leads on to the lottery
        // screen.
        signButton(sign.getWindow().getDecorView()).performClick();
        final Intent[] lottery = new Intent[1];
        DocsServer.await(() -> (lottery[0] = shadowOf(sign).getNextStartedActivity()) != null);
        assertEquals(LotteryActivity.class.getName(), lottery[0].getComponent().getClassName());
        assertEquals("1", lottery[0].getStringExtra("lottery_type"));
        JSONObject body = server.last("usersignin").value().getJSONObject("body");
        // The request must ask for a normal sign-in (type 1) of day 3, which is the `today` value
        // from the record.
        assertEquals(1, body.getInt("type"));
        assertEquals(3, body.getInt("signin_day"));
    }

    @Test
    public void twoQuickTapsDrawTheLotteryOnce() {
        // Six prize values, with a fixed result of 10 that the page announces after the draw.
        server.on("lotterylist", "{\"result\":\"0000\",\"body\":{\"lottery_number\":2,"
                + "\"lottery_list\":[5,10,15,20,25,30],\"lottery_result\":10}}");
        server.on("userlottery", "{\"result\":\"0000\",\"body\":{\"status\":0,\"lottery_number\":1}}");
        Intent open = new Intent().putExtra(LotteryActivity.LOTTERY_TYPE, "1").putExtra(LotteryActivity.LOTTERY_DAY, 3);
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, open).setup().get();
        final GridView grid = (GridView) lottery.findViewById(R.id.lettery_gv);
        // The grid fills only once lotterylist has been answered, so the wait is for all six
        // prizes.
        DocsServer.await(() -> grid.getAdapter().getCount() == 6);

        grid.performItemClick(null, 0, 0);
        // A second tap right after the first, at a different position, must not send another draw
        // request.
        grid.performItemClick(null, 1, 1);
        final TextView info = (TextView) lottery.findViewById(R.id.lottery_info);
        // The message shows the 10 points from lottery_result.
        DocsServer.await(() -> "恭喜你获得了10豆点。".equals(info.getText().toString()));
        assertEquals(1, server.count("userlottery"));
    }
}
