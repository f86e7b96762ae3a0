/*
 * Drives BookSyncManager.syncDocuments against a local NetworkTestServer that stands in for the
 * getlist.do endpoint, after a real sign-in sequence in setup. The sync keeps its paging position
 * in the static BookSyncManager.pageIndex and hasMore, so each test resets them first; otherwise
 * one test's leftover paging would change the next test's requests. Each test then counts the
 * recorded requests and checks the shelf store or the application lists.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetworkTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import app.account.UserAccountManager;
import app.cover.PageState;
import app.login.LoginService;
import app.storage.BookDao;
import app.util.AppConfig;
import app.util.AppConfig2;

/** The documents of the user's cloud shelf (getlist.do) are brought onto the shelf, as the shelf's sync does. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCloudSyncTest {
    private NetworkTestServer server;
    private Context context;
    private UserAccountManager account;

    @Before
    public void logIn() throws Exception {
        server = new NetworkTestServer();
        // Redirects the base addresses held by these classes to the test server, so every request
        // the sync makes is recorded there.
        server.pointApp(AppConfig2.class, AppConfig.class, CloudShelfApi.class);
        context = RuntimeEnvironment.getApplication();
        DocinApplication.getInstance().uid = "77";
        LoginService.saveLoginState(context, "reader", "secret", "Reader");
        account = new UserAccountManager(context);
        // syncUserInfo must succeed so that userName, userNickname and userScore are filled in for
        // the calls and lookups below.
        assertTrue(account.syncUserInfo());
        // Static paging state shared across tests: it starts each test at the first page with more
        // pages expected.
        BookSyncManager.pageIndex = 1;
        BookSyncManager.hasMore = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cloudDocumentsJoinTheShelf() {
        server.on("/app/dbox/getlist.do", "{\"result\":{\"retcode\":0,\"listroot\":{\"total\":\"1\",\"synctime\":\"t9\","
                + "\"node\":[{\"name\":\"Cloud Doc\",\"invoiceid\":\"5011\",\"document_id\":\"9011\",\"ext\":\"pdf\","
                + "\"pid\":\"0\",\"orderid\":1}]}}}");

        BookSyncManager.syncDocuments(context, account.userName, account.userNickname);

        assertEquals(1, server.requests.size());
        assertEquals("reader", server.requests.get(0).param("un"));
        // Stored books are looked up by web id together with account.userScore, the same key the
        // sync stores them under.
        assertTrue(BookDao.getInstance().hasBookByWebId("5011", account.userScore));
        assertEquals("Cloud Doc", BookDao.getInstance().getBookByWebId("5011", account.userScore).getBookName());
    }

    @Test
    public void loginRequiredAnswerEndsTheSyncWithNothingAdded() {
        server.on("/app/dbox/getlist.do", "{\"result\":{\"retcode\":1,\"listroot\":{\"total\":\"1\","
                + "\"node\":[{\"name\":\"Other\",\"invoiceid\":\"5012\",\"document_id\":\"9012\",\"ext\":\"pdf\"}]}}}");

        BookSyncManager.syncDocuments(context, account.userName, account.userNickname);

        // Still one request: retcode 1 stops the sync at the first page, even though the reply
        // carries a node.
        assertEquals(1, server.requests.size());
        assertFalse(BookDao.getInstance().hasBookByWebId("5012", account.userScore));
    }

    @Test
    public void aTwoPageSyncKeepsTheShelfFolders() {
        PageState folder = new PageState();
        // The folder goes into the temporary list, and after the sync it is expected in
        // mAllFolderData.
        folder.update(3L, "小说", 1f, account.userScore, "8001");
        DocinApplication.getInstance().mTemporaryFolderData.add(folder);
        server.on("/app/dbox/getlist.do", "{\"result\":{\"retcode\":0,\"listroot\":{\"total\":\"250\",\"node\":[]}}}");

        BookSyncManager.syncDocuments(context, account.userName, account.userNickname);

        // A total of 250 with empty pages still takes two requests here, and the folder carried
        // over has to survive both.
        assertEquals(2, server.requests.size());
        assertEquals(1, DocinApplication.getInstance().mAllFolderData.size());
    }

    @Test
    public void aFailedLaterPageLetsTheNextSyncStartAtTheFirst() {
        // The answer depends on how many requests have been logged, so the test's second page gets
        // retcode 2 while the others succeed.
        server.on("/app/dbox/getlist.do", request -> (server.requests.size() == 2 ? "{\"result\":{\"retcode\":2}}"
                : "{\"result\":{\"retcode\":0,\"listroot\":{\"total\":\"250\",\"node\":[]}}}").getBytes(StandardCharsets.UTF_8));

        BookSyncManager.syncDocuments(context, account.userName, account.userNickname);
        // Set back to true so that the second call sends a request whatever state the failure left
        // behind.
        BookSyncManager.hasMore = true;
        BookSyncManager.syncDocuments(context, account.userName, account.userNickname);

        // The third request, the first of the new sync, must start from offset "0" rather than
        // resume after the failed page.
        assertEquals("0", server.requests.get(2).param("start"));
    }

    @Test
    public void serverDownEndsTheSync() {
        server.stop();

        BookSyncManager.syncDocuments(context, account.userName, account.userNickname);

        // A refused connection leaves hasMore false, so later paging stops instead of retrying.
        assertFalse(BookSyncManager.hasMore);
    }
}
