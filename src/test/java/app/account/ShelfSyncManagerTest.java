/*
 * Runs a real ShelfSyncManager against a local NetworkTestServer that AppConfig2, AppConfig and
 * CloudShelfApi are pointed at. The setup stores one book and logs two star entries, one for that
 * book and one for an id that matches no stored row. After syncStars, the test reads the star
 * request the server captured and counts the entries still left in the manager's log.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import app.cloud.CloudShelfApi;
import app.cloud.CloudShelfApi.ShelfAction;
import app.storage.BookDao;
import app.util.AppConfig;
import app.util.AppConfig2;

/** Pending star changes go to the cloud shelf; one whose book has no web id stays pending. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSyncManagerTest {

    @Test
    public void aStarOfABookWithoutWebIdStaysPendingWhileTheOthersAreSent() throws Exception {
        NetworkTestServer server = new NetworkTestServer();
        // pointApp has to run before any request so that the three config classes send to this
        // server.
        server.pointApp(AppConfig2.class, AppConfig.class, CloudShelfApi.class);
        // Every update request is answered with retcode 0, so the only entry still pending
        // afterwards is the one that could not be sent.
        server.on("/app/dbox/update_v1.do", "{\"result\":{\"retcode\":0}}");
        // The "8801" argument is the id that the star request must carry in invoiceid, as checked
        // below.
        BookMetaInfo book = new BookMetaInfo("/sdcard/Books/notes.txt", "notes", "1", "1", 0, "6", "8801",
                5f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        long bookId = BookDao.getInstance().insertBooks(new ArrayList<>(Collections.singletonList(book)));
        ShelfSyncManager sync = new ShelfSyncManager(RuntimeEnvironment.getApplication());
        // bookId + 100 names no stored book, so this entry has nothing to send.
        sync.updateOperationLog(ShelfAction.STAR, 6, bookId + 100, false, "book", "0", "1");
        sync.updateOperationLog(ShelfAction.STAR, 6, bookId, false, "book", "0", "1");

        sync.syncStars("reader", "secret", 6);
        server.stop();

        // Only the first request whose action is star is checked, and get() fails the test if no
        // such request was made.
        NetworkTestServer.Request star = server.requests.stream()
                .filter(r -> "star".equals(r.param("action"))).findFirst().get();
        // Ids are followed by a comma, so the one sendable entry gives "8801,".
        assertEquals("8801,", star.param("invoiceid"));
        // One entry remains: the unmatched one. The entry that was sent has left the log.
        assertEquals(1, sync.getLogs(ShelfAction.STAR, 6).size());
    }
}
