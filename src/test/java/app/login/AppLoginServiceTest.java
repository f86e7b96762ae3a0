/*
 * Walks through LoginService.loginWithAuthCode against a local DocsServer: the code goes to
 * /app/weixin/login, the account details come from getuserdetailinfo.do, and the result is read
 * back through a new UserAccountManager. The setup stubs the detail and profile endpoints, and
 * each test supplies only the login answer: retcode 0 with credentials signs the reader in, while
 * retcode 1 returns "connecterror" to the callback and leaves nobody logged in.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetor.docinreaderx3.DocinApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.UserAccountManager;
import app.bookstore.api.DocsServer;

/**
 * WeChat sign-in: the code from WeChat is traded for an account at the app's server (127.0.0.1),
 * the account's details are fetched and the reader is signed in; a refusal signs nobody in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLoginServiceTest {

    private DocsServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // Only a successful exchange reaches these endpoints; the uid here is what the success
        // test expects to find in DocinApplication afterwards.
        server.on("/app/dbox/getuserdetailinfo.do", "{\"uid\":\"88\",\"nickname\":\"Reader\",\"photo\":\"\"}")
                .on("/newboutiquebook.do", "{\"result\":\"0000\",\"body\":{\"nickname\":\"Reader\",\"isvip\":false}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weChatCodeSignsTheReaderIn() {
        server.on("/app/weixin/login", "{\"retcode\":0,\"username\":\"wx_reader\",\"password\":\"pw1\"}");

        // With a null callback the result is read from the return value instead.
        assertEquals("success", LoginService.loginWithAuthCode(context, "c0de", null));

        assertEquals("c0de", server.last("/app/weixin/login").param("code"));
        assertEquals("88", DocinApplication.getInstance().uid);
        // A fresh manager reads the saved sign-in, so the assertions show it was persisted and not
        // only held in memory.
        UserAccountManager account = new UserAccountManager(context);
        assertTrue(account.isLoggedIn());
        assertEquals("wx_reader", account.userName);
    }

    @Test
    public void refusedCodeSignsNobodyIn() {
        server.on("/app/weixin/login", "{\"retcode\":1}");
        // A one-element array lets the anonymous callback store the result, because a captured
        // local cannot be reassigned.
        final String[] result = {null};
        LoginService.loginWithAuthCode(context, "bad", new LoginService.LoginCallback() {
            @Override
            public void onResult(String json) {
                result[0] = json;
            }
        });
        // This assertion relies on onResult having run before loginWithAuthCode returned.
        assertEquals("connecterror", result[0]);
        assertFalse(new UserAccountManager(context).isLoggedIn());
    }
}
