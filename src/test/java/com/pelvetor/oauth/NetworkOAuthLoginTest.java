/*
 * Tests WeChat sign-in against a NetworkTestServer that four config classes are pointed at. Each
 * login trades a code for credentials, then fetches a profile. The test logs in twice with
 * different accounts, the second profile without a uid, and expects ShelfDatabase to hold a row
 * for each username.
 */
package com.pelvetor.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.network.NetworkTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppConfig2;

/** WeChat sign-in: the code is traded for an account at the app's server and that account is stored. */
@RunWith(RobolectricTestRunner.class)
public class NetworkOAuthLoginTest {
    private NetworkTestServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new NetworkTestServer();
        // All four config classes are redirected, so every base address the login path could use
        // reaches the fake server.
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class,
                DocinConfig.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSecondReaderWhoseProfileHasNoUidGetsARowOfTheirOwn() {
        // The first account's profile carries uid "91".
        server.on("/app/weixin/login", "{\"retcode\":0,\"username\":\"wx_first\",\"password\":\"pw1\"}")
                .on("/app/dbox/getuserdetailinfo.do", "{\"uid\":\"91\",\"nickname\":\"First\",\"photo\":\"\"}");
        assertEquals("success", OAuthLoginManager.loginWithCode(context, "c1", null));
        // Rebinding the same routes swaps in the second account, whose profile has no uid field.
        server.on("/app/weixin/login", "{\"retcode\":0,\"username\":\"wx_second\",\"password\":\"pw2\"}")
                .on("/app/dbox/getuserdetailinfo.do", "{\"nickname\":\"Second\",\"photo\":\"\"}");

        // loginWithCode returns the string "success" when the login completes.
        assertEquals("success", OAuthLoginManager.loginWithCode(context, "c2", null));

        assertTrue(ShelfDatabase.getInstance().hasUser("wx_first"));
        // Both usernames must be present, so the uid-less second login was stored as a new row and
        // did not overwrite the first.
        assertTrue(ShelfDatabase.getInstance().hasUser("wx_second"));
    }
}
