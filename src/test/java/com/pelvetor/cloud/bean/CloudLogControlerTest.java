/*
 * Replays a saved cloud operation log through CloudLogControler.toPostOldLog and checks the
 * update_v1.do requests it sends. Each test inserts folders and books into the shelf databases and
 * writes log entries with saveNormalContrlLog that refer to them by local id. It then replays the
 * log for user 5, finds the request by its action parameter and reads the web ids the request
 * carries. Entries that cannot be sent yet stay in the log, and getContrlLogsByType shows what is
 * left.
 */
package com.pelvetor.cloud.bean;

import static org.junit.Assert.assertEquals;

import com.pelvetor.cloud.CloudNetWorker;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.cover.PageState;
import app.util.AppConfig2;

/** Cloud operations logged while offline are sent to the cloud shelf when the log is replayed. */
@RunWith(RobolectricTestRunner.class)
public class CloudLogControlerTest {
    /** CloudNetWorker builds its URLs once, so the tests of this class share the first server. */
    private static NetworkTestServer server;

    @Before
    public void startServer() throws Exception {
        // Only the first test creates the server and its reply; later tests reuse the same one.
        if (server == null) {
            server = new NetworkTestServer();
            server.on("/app/dbox/update_v1.do", "{\"result\":{\"retcode\":0}}");
        }
        server.pointApp(AppConfig2.class, app.util.AppConfig.class, com.pelvetor.comtools.AppConfig.class,
                DocinConfig.class);
        // Requests left by an earlier test are dropped, so the stream filters below see only this
        // test's posts.
        server.requests.clear();
    }

    @Test
    public void loggedSortsSendTheFolderAndBookWebIdsPastARenameWaitingForItsFolder() {
        PageState folder = new PageState();
        // This folder has the web id 9001, which the sort request must carry.
        folder.update(-1L, "小说", 1f, "5", "9001");
        PageState newFolder = new PageState();
        // The empty web id marks a folder that has not reached the cloud yet.
        newFolder.update(-1L, "随笔", 2f, "5", "");
        DatabaseModel.getInstance().insertFolder(new ArrayList<PageState>(Arrays.asList(folder, newFolder)));
        long folderId = DatabaseModel.getInstance().getFolderIdByName("小说");
        // The book's web id 8801 is the one the docsort request must carry.
        BookMetaInfo book = new BookMetaInfo("/sdcard/Books/notes.txt", "notes", "1", "1", 0, "5", "8801",
                5f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        long bookId = ShelfDatabase.getInstance().insertBooks(new ArrayList<BookMetaInfo>(Arrays.asList(book)));
        CloudLogControler logs = new CloudLogControler(RuntimeEnvironment.getApplication());
        // The rename targets the folder without a web id, so it cannot be sent; the test checks
        // that the entries logged after it are still sent.
        logs.saveNormalContrlLog(CloudNetWorker.CloudControlType.RENAME, 5L,
                DatabaseModel.getInstance().getFolderIdByName("随笔"), false, "随笔", "散文");
        logs.saveNormalContrlLog(CloudNetWorker.CloudControlType.SORT, 5L, folderId, false, "1", "3");
        // Here true goes with a book id and false with a folder id, matching the DOC_SORT and SORT
        // entries.
        logs.saveNormalContrlLog(CloudNetWorker.CloudControlType.DOC_SORT, 5L, bookId, true, "1", "4");

        logs.toPostOldLog("reader", "secret", 5L);

        NetworkTestServer.Request sort = server.requests.stream()
                .filter(r -> "sort".equals(r.param("action"))).findFirst().get();
        assertEquals("9001,", sort.param("invoiceid"));
        // Each list ends in a comma, so ids and orders are joined with a comma after every item; 3
        // is the new order given to the sort.
        assertEquals("3,", sort.param("orderid"));
        NetworkTestServer.Request docSort = server.requests.stream()
                .filter(r -> "docsort".equals(r.param("action"))).findFirst().get();
        assertEquals("8801,", docSort.param("invoiceid"));
        // The rename is still in the log after the replay.
        assertEquals(1, logs.getContrlLogsByType(CloudNetWorker.CloudControlType.RENAME, 5L).size());
    }

    @Test
    public void starLogsOfBooksWithoutInvoiceIdStayWhileTheOthersAreSent() {
        // The empty web id marks a book that has not been uploaded.
        BookMetaInfo waiting = new BookMetaInfo("/sdcard/Books/a.txt", "a", "1", "1", 0, "5", "",
                5f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        long waitingId = ShelfDatabase.getInstance().insertBooks(new ArrayList<BookMetaInfo>(Arrays.asList(waiting)));
        BookMetaInfo book = new BookMetaInfo("/sdcard/Books/b.txt", "b", "1", "1", 0, "5", "8801",
                6f, "0", "", 0L, false, BookShelfData.Source.DOCIN);
        long bookId = ShelfDatabase.getInstance().insertBooks(new ArrayList<BookMetaInfo>(Arrays.asList(book)));
        CloudLogControler logs = new CloudLogControler(RuntimeEnvironment.getApplication());
        // bookId + 100 names no inserted book, so this entry has no web id to look up.
        logs.saveNormalContrlLog(CloudNetWorker.CloudControlType.STAR, 5L, bookId + 100, true, "0", "1");
        logs.saveNormalContrlLog(CloudNetWorker.CloudControlType.STAR, 5L, waitingId, true, "0", "1");
        logs.saveNormalContrlLog(CloudNetWorker.CloudControlType.STAR, 5L, bookId, true, "0", "1");

        logs.toPostOldLog("reader", "secret", 5L);

        NetworkTestServer.Request star = server.requests.stream()
                .filter(r -> "star".equals(r.param("action"))).findFirst().get();
        // Of the three star entries, only the one for the book with web id 8801 appears in the
        // request.
        assertEquals("8801,", star.param("invoiceid"));
        // The other two entries, for the missing book and for the book without a web id, stay in
        // the log.
        assertEquals(2, logs.getContrlLogsByType(CloudNetWorker.CloudControlType.STAR, 5L).size());
    }
}
