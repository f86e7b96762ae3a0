/*
 * Runs the app's bookstore network client against a local NetworkTestServer. Before each test it
 * starts the server and points the given config classes at it. It also gives two paths canned
 * JSON, saves a login and clears the request log, so only the test's own requests are seen.
 * answerInto turns the account-info callback into one AtomicReference holding either the UserInfo2
 * or the error string. Each test runs the main looper until that reference is set, or fails when
 * the wait runs out.
 */
package com.pelvetor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetor.bookshop.model.UserInfo2;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.OAuthLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.util.AppConfig2;

/**
 * A stored account whose session has lapsed logs in again (user detail) before the bookstore
 * request that needs it goes out; a server that is down gives the request's error.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSessionTest {
    private NetworkTestServer server;

    @Before
    public void startServer() throws Exception {
        server = new NetworkTestServer();
        // pointApp rewrites static, non-final String fields of these classes that begin with the
        // old API or web base. A class that builds its URLs at load time must be listed here, or
        // it keeps calling the old server.
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class,
                DocinConfig.class);
        server.on("/app/dbox/getuserdetailinfo.do", "{\"uid\":\"91\",\"nickname\":\"Reader\",\"photo\":\"\"}")
                .on("/newboutiquebook.do", "{\"result\":\"0000\",\"body\":{\"nickname\":\"Reader\",\"isvip\":true}}");
        Context context = RuntimeEnvironment.getApplication();
        OAuthLoginManager.saveLoginState(context, "reader", "secret", "Reader");
        // Clearing after saveLoginState drops any requests the save made, so index 0 below is the
        // first request caused by the test's call.
        server.requests.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private NetCallback.AccountInfoCallback answerInto(AtomicReference<Object> answer) {
        return new NetCallback.AccountInfoCallback() {
            @Override
            public void onFinish(UserInfo2 userInfo) {
                answer.set(userInfo);
            }

            @Override
            public void onError(String error) {
                answer.set(error);
            }
        };
    }

    @Test
    public void lapsedSessionLogsInAgainBeforeTheRequest() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<Object>();

        // The call is asynchronous, and its callback fills answer.
        DocinApplication.getInstance().bsNetWoker.getAccountInfo(answerInto(answer), "91");

        assertTrue(NetworkTestServer.waitFor(() -> answer.get() != null));
        assertTrue(answer.get() instanceof UserInfo2);
        // The first request is the user-detail login, which shows the session was renewed before
        // the account-info request went out.
        assertEquals("/app/dbox/getuserdetailinfo.do", server.requests.get(0).path);
        // type() reads the type field from the JSON-RPC envelope in the value parameter. At least
        // one request must carry accountinfo.
        assertTrue(server.requests.stream().anyMatch(r -> "accountinfo".equals(r.type())));
        // The uid 91 from the canned user-detail reply ends up on the application.
        assertEquals("91", DocinApplication.getInstance().uid);
    }

    @Test
    public void serverDownGivesAnError() throws Exception {
        // The server is stopped before the call, so the connection fails and onError leaves a
        // String in answer.
        server.stop();
        AtomicReference<Object> answer = new AtomicReference<Object>();

        DocinApplication.getInstance().bsNetWoker.getAccountInfo(answerInto(answer), "91");

        assertTrue(NetworkTestServer.waitFor(() -> answer.get() != null));
        assertTrue(answer.get() instanceof String);
    }
}
