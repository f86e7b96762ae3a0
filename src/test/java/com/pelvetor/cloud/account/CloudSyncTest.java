/*
 * Exercises CloudSync.syncAll over operation logs kept in the shelf database. Each test stores
 * folders or books, queues logs with mergeLog or addLogIfAbsent, and calls syncAll. It then checks
 * which requests reached a NetworkTestServer, which logs remain through queryLogs, or both. The
 * cases show that a log whose target has no web id stays queued while other logs still go out.
 */
package com.pelvetor.cloud.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelvetor.cloud.CloudActions;
import com.pelvetor.cloud.CloudActions.CloudAction;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.oauth.OAuthLoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import app.cover.PageState;
import app.util.AppConfig2;

/** The shelf's pending cloud operations are replayed; one that cannot go yet stays pending. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @Test
    public void aMoveIntoAFolderWithoutWebIdStaysPending() {
        PageState folder = new PageState();
        folder.update(-1L, "小说", 1f, "5", "");
        ShelfDatabase.getInstance().insertFolders(new ArrayList<PageState>(java.util.Arrays.asList(folder)));
        long folderId = ShelfDatabase.getInstance().getFolders("5").get(0).getId();
        // The web id is set to null and the order to 1, so the move's target folder has no web id.
        ShelfDatabase.getInstance().updateFolderWebIdAndOrder(folderId, null, "1");
        CloudSync sync = new CloudSync(RuntimeEnvironment.getApplication());
        // The last argument names the target folder by its row id.
        sync.mergeLog(CloudAction.MOVE, 5, 7, true, "1", "0", "" + folderId);

        // No server is pointed at in this test, so only the log table is checked.
        sync.syncAll("reader", "secret", 5);

        // One MOVE log left for user 5 means the move was kept rather than dropped.
        assertEquals(1, sync.queryLogs(CloudAction.MOVE, 5).size());
    }

    @Test
    public void uploadedDeleteMoveAndStarLogsGoUnderTheirOwnTypes() throws Exception {
        NetworkTestServer server = new NetworkTestServer();
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class, DocinConfig.class,
                CloudActions.class);
        server.on("/originalbook.do", "{\"result\":\"0000\",\"body\":{}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocinApplication.getInstance().addActivity(activity);
        OAuthLoginManager.saveLoginState(activity, "reader", "secret", "Reader");
        CloudAccount account = new CloudAccount(activity);
        account.refreshSession();
        long userId = Long.parseLong(account.level);
        PageState folder = new PageState();
        folder.update(-1L, "小说", 1f, account.level, "8001");
        long folderId = ShelfDatabase.getInstance().insertFolders(new ArrayList<>(Collections.singletonList(folder)));
        CloudSync sync = new CloudSync(activity);
        // The DELETE log names a book by the string 4401, while the MOVE and STAR logs name item
        // 7.
        sync.addLogIfAbsent(CloudAction.DELETE, userId, "4401", true, "13", "");
        sync.mergeLog(CloudAction.MOVE, userId, 7, true, "13", "0", "" + folderId);
        sync.mergeLog(CloudAction.STAR, userId, 7, true, "13", "0", "1");

        sync.syncAll("reader", "secret", userId);
        server.stop();

        // Collects the body of each /originalbook.do request, decoded from its value parameter, in
        // the order the server received them.
        ArrayList<JSONObject> sent = new ArrayList<JSONObject>();
        for (NetworkTestServer.Request request : server.requests) {
            if ("/originalbook.do".equals(request.path)) {
                sent.add(new JSONObject(request.param("value")).getJSONObject("body"));
            }
        }
        assertEquals(3, sent.size());
        // The three bodies arrive with types 2, 3 and 5. The one with type 3 carries the folder's
        // web id 8001 rather than its row id.
        assertEquals("2", sent.get(0).getString("type"));
        assertEquals("3", sent.get(1).getString("type"));
        assertEquals("8001", sent.get(1).getJSONArray("books").getJSONObject(0).getString("folder_id"));
        assertEquals("5", sent.get(2).getString("type"));
        // No DELETE log remains for the user once the uploads succeed.
        assertEquals(0, sync.queryLogs(CloudAction.DELETE, userId).size());
    }

    @Test
    public void aDocumentSortSendsTheBookWebIdPastARenameWaitingForItsFolder() throws Exception {
        NetworkTestServer server = new NetworkTestServer();
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class, DocinConfig.class,
                CloudActions.class);
        server.on("/app/dbox/update_v1.do", "{\"result\":{\"retcode\":0}}");
        BookMetaInfo book = new BookMetaInfo("/sdcard/Books/notes.txt", "notes", "1", "1", 0, "6", "8801",
                5f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        // The stored book holds 8801, which the sort sends as its web id.
        long bookId = ShelfDatabase.getInstance().insertBooks(new ArrayList<>(Collections.singletonList(book)));
        PageState folder = new PageState();
        folder.update(-1L, "小说", 1f, "6", "");
        long folderId = ShelfDatabase.getInstance().insertFolders(new ArrayList<>(Collections.singletonList(folder)));
        // The folder's web id is set to null, so the rename queued below has no web id to send.
        ShelfDatabase.getInstance().updateFolderWebIdAndOrder(folderId, null, "1");
        CloudSync sync = new CloudSync(RuntimeEnvironment.getApplication());
        // The rename is queued before the document sort, yet the sort must not wait behind it.
        sync.mergeLog(CloudAction.RENAME, 6, folderId, false, "folder", "小说", "散文");
        sync.mergeLog(CloudAction.DOC_SORT, 6, bookId, false, "book", "1", "3");

        sync.syncAll("reader", "secret", 6);
        server.stop();

        NetworkTestServer.Request sort = server.requests.stream()
                .filter(r -> "docsort".equals(r.param("action"))).findFirst().get();
        // With one book, the value is its web id followed by a comma.
        assertEquals("8801,", sort.param("invoiceid"));
        // The rename is still pending after the sync.
        assertEquals(1, sync.queryLogs(CloudAction.RENAME, 6).size());
    }

    @Test
    public void aStarOfABookWithoutWebIdStaysPendingWhileTheOthersAreSent() throws Exception {
        NetworkTestServer server = new NetworkTestServer();
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class, DocinConfig.class,
                CloudActions.class);
        server.on("/app/dbox/update_v1.do", "{\"result\":{\"retcode\":0}}");
        BookMetaInfo book = new BookMetaInfo("/sdcard/Books/notes.txt", "notes", "1", "1", 0, "6", "8801",
                5f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        long bookId = ShelfDatabase.getInstance().insertBooks(new ArrayList<>(Collections.singletonList(book)));
        CloudSync sync = new CloudSync(RuntimeEnvironment.getApplication());
        // bookId + 100 names no stored book, so this star has no web id to send. It is queued
        // first, so it must not block the next one.
        sync.mergeLog(CloudAction.STAR, 6, bookId + 100, false, "book", "1", "0");
        sync.mergeLog(CloudAction.STAR, 6, bookId, false, "book", "1", "0");

        sync.syncAll("reader", "secret", 6);
        server.stop();

        NetworkTestServer.Request star = server.requests.stream()
                .filter(r -> "star".equals(r.param("action"))).findFirst().get();
        // Only the stored book's web id is sent, and the other star remains as the single pending
        // STAR log.
        assertEquals("8801,", star.param("invoiceid"));
        assertEquals(1, sync.queryLogs(CloudAction.STAR, 6).size());
    }
}
