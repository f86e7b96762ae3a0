/*
 * Calls BookStoreApi.getInstance() against a DocsServer started in setUp. The callbacks pass what
 * they get to finish, which appends it to got and counts down the single-use latch done. await
 * then blocks on that latch for up to ten seconds, so a test can wait once for the last call it
 * makes. Calls made earlier in a test use their own latches. tearDown clears
 * VipConstants.vipAreaSource, a static that would otherwise carry into later tests.
 */
package app.bookstore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.model3.DocumentDetail;
import app.model3.KeywordBlock;
import app.model3.PageInfo2;
import app.model3.SubscribeInfo;
import app.vip.VipConstants;

/**
 * The document screens' server calls, as the Document tab, Subscribe tab and search screens
 * make them, against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DocsDocumentApiTest {

    /**
     * A canned page 1 of 3 with two documents, used as the search reply.
     */
    private static final String DOCS = "{\"result\":\"0000\",\"body\":{"
            + "\"page_info\":{\"cur_page\":1,\"total_pages\":3,\"total_records\":25},"
            + "\"documents\":[{\"document_id\":\"d1\",\"title\":\"Contract\",\"format\":\"pdf\"},"
            + "{\"document_id\":\"d2\",\"title\":\"Tax &amp; Law\",\"format\":\"doc\"}]}}";

    private DocsServer server;
    /**
     * finish fills this in call order, and the tests index into it to read the callback's
     * arguments.
     */
    private final List<Object> got = new ArrayList<Object>();
    /**
     * The count is one, so only the first finish in a test releases await. A second callback would
     * add to got without being waited for.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
    }

    @After
    public void tearDown() {
        VipConstants.vipAreaSource = "";
        server.stop();
    }

    /**
     * Error callbacks pass one string starting with "error:", while success callbacks pass their
     * own arguments, so got.get(0) shows which path ran.
     */
    private void finish(Object... values) {
        for (Object v : values) {
            got.add(v);
        }
        done.countDown();
    }

    private void await() throws InterruptedException {
        // Fails the test if no callback arrives within ten seconds, rather than hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private Callback2.YListCallback listCallback() {
        return new Callback2.YListCallback() {
            @Override
            public void onFinish(PageInfo2 pageInfo, ArrayList<DocumentDetail> documents) {
                finish(pageInfo, documents);
            }

            @Override
            public void onError(String code) {
                finish("error:" + code);
            }
        };
    }

    @Test
    public void theVipAreaAsksForVipDocumentsAndAServerRefusalReachesTheScreen() throws Exception {
        // With this source set, the request must carry kind 3, as checked below.
        VipConstants.vipAreaSource = "FROM_PLUS_VIP_AREA";
        // Result "1001" is expected to reach the screen's onError as "error:1001".
        server.on("documentlist", "{\"result\":\"1001\",\"body\":{}}");

        BookStoreApi.getInstance().getDocumentList(listCallback(), "2", "1", "", "7", "", "", "", "", "", 1);
        await();

        assertEquals(3, server.last("documentlist").value().getJSONObject("body").getInt("kind"));
        assertEquals("error:1001", got.get(0));
    }

    @Test
    public void searchOffersKeywordsThenFindsDocumentsByTheChosenOne() throws Exception {
        // The keyword reply is read before the document list is requested, so the search uses text
        // that came from the server.
        server.on("recommendkeywords", "{\"result\":\"0000\",\"body\":{\"keywords\":["
                + "{\"text\":\"contract law\",\"keyword_ref\":\"r1\",\"color\":\"#ff0000\"}]}}");
        server.on("documentlist", DOCS);
        // A separate latch is needed because done is kept for the document-list call that follows.
        final CountDownLatch hot = new CountDownLatch(1);
        final List<KeywordBlock> keywords = new ArrayList<KeywordBlock>();
        BookStoreApi.getInstance().getRecommendKeywords(new Callback2.CollectionCallback() {
            @Override
            public void onFinish(ArrayList<KeywordBlock> blocks) {
                keywords.addAll(blocks);
                hot.countDown();
            }

            @Override
            public void onError(String code) {
                // onError also counts down so the wait ends at once. The get(0) below then fails
                // rather than timing out.
                hot.countDown();
            }
        }, "1");
        assertTrue(hot.await(10, TimeUnit.SECONDS));
        assertEquals("contract law", keywords.get(0).getText());

        // Type "3" with the chosen keyword is the search form of getDocumentList.
        BookStoreApi.getInstance().getDocumentList(listCallback(), "3", "1", "", "", "",
                keywords.get(0).getText(), "", "", "", 0);
        await();

        JSONObject body = server.last("documentlist").value().getJSONObject("body");
        assertEquals("3", body.getString("type"));
        // The space arrives as "+", so the keyword is form-encoded before it goes into the request
        // JSON.
        assertEquals("contract+law", body.getString("keywords"));
        // got.get(0) is the PageInfo2 and got.get(1) holds the two parsed documents.
        assertEquals(2, ((ArrayList<?>) got.get(1)).size());
    }

    @Test
    public void subscribedChannelsAreListedAndANewOneIsAdded() throws Exception {
        // Replies are keyed by type: the list returns channel 171, and the add returns channel 9
        // with state "0".
        server.on("subscribelist", "{\"result\":\"0000\",\"body\":{\"subscribe_list\":["
                + "{\"subscribe_id\":\"171\",\"name\":\"News\",\"sort_id\":2}]}}");
        server.on("subscribeadd", "{\"result\":\"0000\",\"body\":{\"state\":\"0\",\"subscribe_info_list\":["
                + "{\"subscribe_id\":\"9\",\"name\":\"Finance\"}]}}");
        final CountDownLatch listed = new CountDownLatch(1);
        final List<SubscribeInfo> channels = new ArrayList<SubscribeInfo>();
        BookStoreApi.getInstance().getSubscribeList(new Callback2.AListCallback() {
            @Override
            public void onFinish(ArrayList<SubscribeInfo> list) {
                channels.addAll(list);
                listed.countDown();
            }

            @Override
            public void onError(String code) {
                listed.countDown();
            }
        });
        assertTrue(listed.await(10, TimeUnit.SECONDS));
        // subscribe_id and name land in the public fields subscribeId and name.
        assertEquals("171", channels.get(0).subscribeId);
        assertEquals("News", channels.get(0).name);

        // The add uses the shared done latch, so await waits for it.
        BookStoreApi.getInstance().subscribeAdd(addCallback(), "9");
        await();

        // The single id is sent as a JSON array under subscribe_add_list.
        assertEquals("[\"9\"]", server.last("subscribeadd").value().getJSONObject("body")
                .getJSONArray("subscribe_add_list").toString());
        // got holds the returned list and then the state code that was passed to onFinish.
        assertEquals("Finance", ((ArrayList<SubscribeInfo>) got.get(0)).get(0).name);
        assertEquals("0", got.get(1));
    }

    @Test
    public void aRefusedSubscriptionReportsTheServersState() throws Exception {
        // The state is "2" while the result is still "0000".
        server.on("subscribeadd", "{\"result\":\"0000\",\"body\":{\"state\":\"2\"}}");

        BookStoreApi.getInstance().subscribeAdd(addCallback(), "9");
        await();

        // State 2 reaches onError as its code, so a result of "0000" alone does not count as
        // success here.
        assertEquals("error:2", got.get(0));
    }

    private Callback2.ArrayStringCallback addCallback() {
        return new Callback2.ArrayStringCallback() {
            @Override
            public void onFinish(ArrayList<SubscribeInfo> infos, String code) {
                finish(infos, code);
            }

            @Override
            public void onError(String code) {
                finish("error:" + code);
            }
        };
    }
}
