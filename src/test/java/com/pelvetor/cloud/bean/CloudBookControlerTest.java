/*
 * Sends a cloud book list request whose getlist.do reply is an HTML page instead of JSON, and
 * checks that the listener hears exactly one answer, onError. A NetworkTestServer serves that
 * reply and records each request it receives.
 */
package com.pelvetor.cloud.bean;

import static org.junit.Assert.assertEquals;

import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.NetworkTestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.util.AppConfig2;

/** The cloud book list answers every reply, one that is not JSON with an error. */
@RunWith(RobolectricTestRunner.class)
public class CloudBookControlerTest {

    @Test
    public void aReplyThatIsNotJsonEndsInAnError() throws Exception {
        NetworkTestServer server = new NetworkTestServer();
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class, DocinConfig.class);
        server.on("/app/dbox/getlist.do", "<html>Service Unavailable</html>");
        final ArrayList<String> answers = new ArrayList<String>();

        new CloudBookControler(RuntimeEnvironment.getApplication()).toGetBookList("reader", "secret", "0", "0",
                new CloudNetWorkListener.CloudGetBookListListener() {
                    public void onNotWhiteList() { answers.add("notWhiteList"); }
                    public void onUserNameError() { answers.add("userNameError"); }
                    public void onSuccess(JSONObject jsonObject) { answers.add("success"); }
                    public void onError() { answers.add("error"); }
                });
        // The asserts read answers right after the call returns, so the test relies on
        // toGetBookList having finished its request and its callback by then.
        server.stop();

        assertEquals(1, server.requests.size());
        // Only one callback may fire: the non-JSON body must not also count as success,
        // not-white-listed or a user name error.
        assertEquals("[error]", answers.toString());
    }
}
