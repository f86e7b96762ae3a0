/*
 * Drives PersonalMainFragment inside a bare FragmentActivity against a local DocsServer whose
 * accountinfo reply carries 350 coins and 20 vouchers. When the reader is signed in, the coin row
 * must come to read "350豆点/20代金券", and the recharge and recharge-record rows must start the
 * matching activities. When the reader is signed out, the recharge row must start the phone login
 * instead, and the server must have no accountinfo request on record. setUp and tearDown bracket
 * each test so that neither a login nor the server carries into the next test.
 */
package com.pelvetor.bookshop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.charge.ui.RechargeRecordActivity;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** The personal centre tab: the account's balance from the server, and rows that need a signed-in reader. */
@RunWith(RobolectricTestRunner.class)
public class BookshopPersonalTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // The balance text asserted below is built from docin_coin and voucher here, so the two
        // must change together.
        server.on("accountinfo", "{\"result\":\"0000\",\"body\":{\"nickname\":\"读者\",\"docin_coin\":350,\"voucher\":20}}");
    }

    @After
    public void tearDown() {
        // Logout runs even when the test never logged in, so no signed-in state can carry into a
        // later test.
        DocsServer.logout("buyer");
        server.stop();
    }

    private PersonalMainFragment open(FragmentActivity host) {
        PersonalMainFragment personal = new PersonalMainFragment();
        // commitNow attaches the fragment and creates its view synchronously, so getView() is
        // usable as soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, personal).commitNow();
        return personal;
    }

    @Test
    public void aSignedInReaderSeesTheBalanceAndReachesTheRechargePage() throws Exception {
        // Signing in comes before open(), so the fragment starts in the signed-in state.
        DocsServer.login("buyer", "42");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PersonalMainFragment personal = open(host);
        TextView coins = personal.getView().findViewById(R.id.docin_myfragment_coins);
        // The account reply is handled asynchronously, so the test waits on the text instead of
        // reading it once.
        DocsServer.await(() -> "350豆点/20代金券".contentEquals(coins.getText()));

        personal.getView().findViewById(R.id.docin_setting_item_rechange).performClick();
        // Each getNextStartedActivity call consumes one started intent, so the two clicks are
        // checked in the order they were made.
        assertEquals(RechargeListActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        personal.getView().findViewById(R.id.docin_setting_item_recharge_record).performClick();
        assertEquals(RechargeRecordActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedOutReaderIsSentToTheLoginAndNoAccountIsFetched() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PersonalMainFragment personal = open(host);

        personal.getView().findViewById(R.id.docin_setting_item_rechange).performClick();

        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // A null from last() means no accountinfo request reached the server during this test.
        assertNull(server.last("accountinfo"));
    }
}
