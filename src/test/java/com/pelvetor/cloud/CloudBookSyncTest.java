/*
 * Builds a signed-in session and a shelf where book 4401 has a star and a folder. It then passes
 * syncBookOperationsForActivity a one-item upload list for that book and checks the cloud log. The
 * test server is stopped before the log is read, so the assertions see only what the sync call
 * queued. One STAR entry and one MOVE entry for the session user show that both book attributes
 * were queued.
 */
package com.pelvetor.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelvetor.cloud.CloudActions.CloudAction;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.CloudSync;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.OAuthLoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import app.cover.PageState;
import app.util.AppConfig2;

/** A book that the shelf's sync uploads keeps its star and its folder: both are queued for the same sync. */
@RunWith(RobolectricTestRunner.class)
public class CloudBookSyncTest {

    @Test
    public void uploadedBookQueuesItsStarAndFolder() throws Exception {
        NetworkTestServer server = new NetworkTestServer();
        // Each config class passed here is pointed at the test server.
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class, DocinConfig.class);
        server.on("/originalbook.do", "{\"result\":\"0000\",\"body\":{}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocinApplication.getInstance().addActivity(activity);
        OAuthLoginManager.saveLoginState(activity, "reader", "secret", "Reader");
        CloudAccount account = new CloudAccount(activity);
        account.refreshSession();
        // The session's level string is parsed as the numeric user id that the log queries below
        // use.
        long userId = Long.parseLong(account.level);
        PageState folder = new PageState();
        // The folder belongs to the session user and carries web id 8001.
        folder.update(-1L, "小说", 1f, account.level, "8001");
        // insertFolders returns the new row id, which is narrowed to int for the book's folder id.
        long folderId = ShelfDatabase.getInstance().insertFolders(new ArrayList<>(Collections.singletonList(folder)));
        BookMetaInfo book = new BookMetaInfo();
        book.setDirName("4401");
        book.setBookStar("1");
        book.setBookFolderId((int) folderId);
        // The upload item's book_id 4401 matches this book's dir name, and the book sits in the
        // app's in-memory list.
        DocinApplication.getInstance().mAllBookData.add(book);

        CloudBookSync.syncBookOperationsForActivity("", new JSONArray().put(
                new JSONObject().put("book_id", "4401").put("book_type", "13").put("order_date", 1L)));
        server.stop();

        CloudSync sync = new CloudSync(activity);
        assertEquals(1, sync.queryLogs(CloudAction.STAR, userId).size());
        assertEquals(1, sync.queryLogs(CloudAction.MOVE, userId).size());
    }
}
