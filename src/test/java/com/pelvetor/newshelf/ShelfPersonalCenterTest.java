/*
 * Exercises PersonalCenterActivity in three states: logged out, logged in against a local
 * DocsServer, and opened with a user-info error flag. nextStarted takes the next intent the
 * activity started from its Robolectric shadow and returns its class name, or null if none is
 * pending. Each call consumes one start. The tests drive clicks, a UserInfoReceiver broadcast and
 * a pause and resume, then read the name, balance, badge and logout-button views.
 */
package com.pelvetor.newshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.broadcast.UserInfoReceiver;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.sign.SignActivity;
import com.pelvetor.oauth.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.model3.UserProfile;
import com.pelvetor.splash.StartApp;

/** The old personal centre: logged-out state, its entries, the balance broadcast and a forced logout. */
@RunWith(RobolectricTestRunner.class)
public class ShelfPersonalCenterTest {

    /**
     * getNextStartedActivity removes the intent it returns, so two calls in a row see two
     * different starts.
     */
    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutCentreAsksForLoginAndShowsTheBroadcastBalance() throws Exception {
        ActivityController<PersonalCenterActivity> controller =
                Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity activity = controller.get();
        // This is the name shown when no one is logged in, and the logout button is hidden in that
        // state.
        assertEquals("书香用户", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.logout_button).getVisibility());

        // The records need a login; the check-in entry does not, and its red dot goes once visited.
        activity.findViewById(R.id.purchase_record_layout).performClick();
        // The purchase record needs a login, so its click starts the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_reddot).getVisibility());
        activity.findViewById(R.id.sign_layout).performClick();
        assertEquals(SignActivity.class.getName(), nextStarted(activity));
        // The dot is checked only after a pause and resume that follow the visit to the check-in
        // page.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.sign_reddot).getVisibility());

        UserProfile balance = new UserProfile();
        // fillObject reads the JSON into the profile. 120 coins and 5 vouchers give the text
        // 120豆点/5代金券 checked below, and isvip true is expected to show the badge.
        balance.fillObject(new JSONObject("{\"docin_coin\":120,\"voucher\":5,\"isvip\":true}"));
        activity.sendBroadcast(new Intent(UserInfoReceiver.ACTION)
                .putExtra(UserInfoReceiver.TYPE_KEY, UserInfoReceiver.TYPE_DOUDIAN)
                .putExtra(UserInfoReceiver.DOUDIAN_KEY, balance));
        // Idling delivers the broadcast to its receiver before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("120豆点/5代金券", ((TextView) activity.findViewById(R.id.dou_dian)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_badge).getVisibility());
    }

    @Test
    public void aLoggedInReaderSeesTheServerBalanceAndCanLogOut() throws Exception {
        DocsServer server = new DocsServer();
        server.pointApp();
        // The canned accountinfo reply holds 80 and 2 with isvip false, so the balance becomes
        // 80豆点/2代金券 and the badge stays hidden.
        server.on("accountinfo", "{\"result\":\"0000\",\"body\":{\"docin_coin\":80,\"voucher\":2,\"isvip\":false}}");
        // The name is encrypted with CloudSettings.desKey before the login, and the same encrypted
        // value logs out in the finally block.
        String name = CloudSettings.desKey.encrypt("Reader");
        DocsServer.login(name, "4711");
        try {
            final PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
            assertEquals("Reader", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
            final TextView balance = (TextView) activity.findViewById(R.id.dou_dian);
            // The balance arrives from the server asynchronously, so the test waits for the text
            // instead of reading it once.
            DocsServer.await(() -> "80豆点/2代金券".equals(balance.getText().toString()));
            assertEquals(View.GONE, activity.findViewById(R.id.vip_badge).getVisibility());

            activity.findViewById(R.id.logout_button).performClick();
            // Logout asks for confirmation first, and the newest dialog's OK button confirms it.
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.id_ok_cancel_ok).performClick();
            // Logout also completes asynchronously, and the hidden button marks its end.
            DocsServer.await(() -> activity.findViewById(R.id.logout_button).getVisibility() == View.GONE);
            assertEquals("书香用户", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        } finally {
            DocsServer.logout(name);
            server.stop();
        }
    }

    @Test
    public void aUserInfoErrorLogsOutAndOpensTheLogin() throws Exception {
        // This extra opens the centre on its user-info error path.
        Intent intent = new Intent().putExtra("openin_personalcenter_userinfo_error", true);
        PersonalCenterActivity activity =
                Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        String[] next = new String[1];
        // The assignment inside the condition keeps the first non-null class name, because each
        // nextStarted call consumes the intent it returns.
        StartApp.waitFor(() -> (next[0] = nextStarted(activity)) != null);
        assertEquals(LoginActivity.class.getName(), next[0]);
        assertEquals("书香用户", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
    }
}
