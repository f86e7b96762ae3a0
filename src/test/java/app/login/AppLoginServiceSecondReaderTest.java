/*
 * Runs two WeChat sign-ins in a row against a local DocsServer and checks that ShelfDatabase then
 * holds a user row for both accounts. The second profile reply has no uid, so the second account
 * cannot take its identity from the first sign-in's uid. The stubs are registered again between
 * the sign-ins so that the second one gets a different user name and profile.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetor.db.ShelfDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookstore.api.DocsServer;

/** A second WeChat sign-in in the same run stores the second reader's account beside the first's. */
@RunWith(RobolectricTestRunner.class)
public class AppLoginServiceSecondReaderTest {

    private DocsServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // Both sign-ins also call this endpoint, so it is stubbed once for the whole test.
        server.on("/newboutiquebook.do", "{\"result\":\"0000\",\"body\":{\"nickname\":\"Reader\",\"isvip\":false}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSecondReaderWhoseProfileHasNoUidGetsARowOfTheirOwn() {
        server.on("/app/weixin/login", "{\"retcode\":0,\"username\":\"wx_reader\",\"password\":\"pw1\"}")
                .on("/app/dbox/getuserdetailinfo.do", "{\"uid\":\"88\",\"nickname\":\"Reader\",\"photo\":\"\"}");
        // The first sign-in leaves uid "88" in the application state.
        assertEquals("success", LoginService.loginWithAuthCode(context, "c0de", null));
        // Registering the paths again changes what the second sign-in receives: a different user
        // name, and a profile without a uid.
        server.on("/app/weixin/login", "{\"retcode\":0,\"username\":\"wx_other\",\"password\":\"pw2\"}")
                .on("/app/dbox/getuserdetailinfo.do", "{\"nickname\":\"Other\",\"photo\":\"\"}");

        assertEquals("success", LoginService.loginWithAuthCode(context, "c1de", null));

        assertTrue(ShelfDatabase.getInstance().hasUser("wx_reader"));
        assertTrue(ShelfDatabase.getInstance().hasUser("wx_other"));
    }
}
