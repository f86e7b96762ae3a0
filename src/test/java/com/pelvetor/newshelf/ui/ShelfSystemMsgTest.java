/*
 * Tests the system-message screen's login gate and its list. While logged out,
 * DocinSystemMsgActivity.actionStart must start the phone login screen. After a DocsServer login
 * it must start the message screen itself, which is then built from that intent. The screen loads
 * the single served message into its RecyclerView and into DocinApplication.mAppMsgInfos.
 */
package com.pelvetor.newshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.oauth.activity.PhoneLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** J15: the system messages of the server are listed for a logged-in reader; others log in first. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSystemMsgTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
    }

    @After
    public void tearDown() {
        // Logs out even though only the test logs in, so that no account is left over for later
        // tests.
        DocsServer.logout("reader@example.org");
        server.stop();
    }

    @Test
    public void serverMessagesAreListedAfterALogin() {
        // One message, stamped with the current time in milliseconds as a string, so one row is
        // expected.
        server.on("system_message", "{\"result\":\"0000\",\"body\":{\"timestamp\":\"t2\",\"msg_list\":["
                + "{\"msg_id\":7,\"title\":\"Welcome\",\"content\":\"Your shelf is ready\",\"time\":\""
                + System.currentTimeMillis() + "\",\"msg_type\":1}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No one is logged in yet, so the request is turned to the phone login screen.
        DocinSystemMsgActivity.actionStart(host);
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        DocsServer.login("reader@example.org", "4711");
        DocinSystemMsgActivity.actionStart(host);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(DocinSystemMsgActivity.class.getName(), open.getComponent().getClassName());
        final DocinSystemMsgActivity messages = Robolectric.buildActivity(DocinSystemMsgActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.msg_rv);
        // The adapter is set, or filled, only after the fetch returns, so the wait covers both its
        // being null and its having no rows.
        DocsServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Welcome", DocinApplication.getInstance().mAppMsgInfos.get(0).title);
        assertEquals("system_message", server.last("system_message").type());
    }
}
