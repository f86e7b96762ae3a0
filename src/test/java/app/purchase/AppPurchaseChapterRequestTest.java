/*
 * Sends PurchaseChapterRequest to a local DocsServer the way the single-chapter popup fills it,
 * then reads the outcome from a recording listener and from the request itself. The first test
 * inspects the JSON body the server received and the status taken from the reply. The second sends
 * three purchases, each on a new request: result "2002" reaches onError as FileNotExist, "2003" as
 * ServiceError, and a stopped server as DisConnection.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.ApiRequest;
import app.bookstore.api.DocsServer;

/**
 * Buying a chapter of an original book as the single-chapter popup does: the order goes out with its
 * fields and the status the server gives comes back; refusals and a server that is down reach the
 * listener as their error.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPurchaseChapterRequestTest {

    private DocsServer server;

    /**
     * Records what the request reports; the tests read its fields right after execute2 returns.
     */
    static class Listener implements ApiRequest.RequestListener {
        boolean finished;
        ApiRequest.ErrorCode2 error;

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onError(ApiRequest.ErrorCode2 errorMsg) {
            error = errorMsg;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Listener buy(PurchaseChapterRequest request) {
        Listener listener = new Listener();
        request.setBookId("b5");
        request.setChapterId("c12");
        request.setAutoPurchase(true);
        request.setOrderType("1");
        request.setListener(listener);
        // The result is read as soon as this returns, so the listener must already have been
        // called.
        request.execute2();
        return listener;
    }

    @Test
    public void unpaidChapterOrderReportsTheServersStatus() throws Exception {
        server.on("purchasechapter", "{\"result\":\"0000\",\"body\":{\"status\":2}}");
        PurchaseChapterRequest request = new PurchaseChapterRequest();
        Listener listener = buy(request);

        // The order fields travel inside a "body" object of the JSON the server received.
        JSONObject body = server.last("purchasechapter").value().getJSONObject("body");
        assertEquals("b5", body.getString("book_id"));
        assertEquals("c12", body.getString("chapter_id"));
        assertTrue(body.getBoolean("auto_purchase"));
        // The order type set through setOrderType is sent under the key "type".
        assertEquals("1", body.getString("type"));
        assertTrue(listener.finished);
        // The status comes from the reply's body, here 2.
        assertEquals(2, request.getStatus());
    }

    @Test
    public void refusalsAndAServerThatIsDownGoToOnError() {
        server.on("purchasechapter", "{\"result\":\"2002\",\"body\":{\"reason\":\"书籍ID不存在\"}}");
        // A new request is used each time, so no error or status carries over from the call
        // before.
        assertEquals(ApiRequest.ErrorCode2.FileNotExist, buy(new PurchaseChapterRequest()).error);

        server.on("purchasechapter", "{\"result\":\"2003\",\"body\":{}}");
        assertEquals(ApiRequest.ErrorCode2.ServiceError, buy(new PurchaseChapterRequest()).error);

        // Stopping the server makes the connection fail, which is reported as DisConnection rather
        // than as a server result code.
        server.stop();
        assertEquals(ApiRequest.ErrorCode2.DisConnection, buy(new PurchaseChapterRequest()).error);
    }
}
