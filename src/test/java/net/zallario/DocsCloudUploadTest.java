/*
 * Checks that a shelf book's upload first asks the name-check service and then posts the file as a
 * multipart form, using a local DocsServer that setUp points the app at. The upload URL lives in
 * the static AppConfig.uploadUrl, so setUp saves it and tearDown restores it. tearDown also clears
 * CloudUploadTask's static queue and current task. Each test registers canned server replies, then
 * queues books through enqueue and waits until the UploadCallback has recorded an outcome in done.
 */
package net.zallario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import net.simonvt.messagebar.MessageBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.util.AppConfig;
import newshelf.callback.UploadCallback;

/** Uploading a shelf book: the file-name check, then the multipart upload, then the book is a cloud book. */
@RunWith(RobolectricTestRunner.class)
public class DocsCloudUploadTest {

    /**
     * Canned SOAP reply from the file-name check; its return value "12_x" is what the first test
     * expects to find in the upload form as "12_" followed by the user name.
     */
    private static final String CHECK_OK = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + "<getPidsByNamesResponse xmlns=\"http://soap.upload.example\"><return>12_x</return></getPidsByNamesResponse>"
            + "</soap:Body></soap:Envelope>";

    private DocsServer server;
    private String oldUploadUrl;
    /**
     * Filled from the upload callback in the order results arrive, so a single successful upload
     * reads as "[true]".
     */
    private final List<Boolean> done = new ArrayList<Boolean>();

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        oldUploadUrl = AppConfig.uploadUrl;
        // Sends uploads to the local server's /uploadmobile path, which the tests then read back
        // with server.last.
        AppConfig.uploadUrl = server.base + "uploadmobile";
        DocsServer.login("uploader", "31");
        // a device answers the old System key from the secure settings; Robolectric keeps them apart
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.ANDROID_ID, "dev1");
    }

    @After
    public void tearDown() {
        // The field is static and outlives this test, so it must be put back here.
        AppConfig.uploadUrl = oldUploadUrl;
        DocsServer.logout("uploader");
        // The queue and current task are static, so a test that leaves them set would change what
        // the next test's upload waits behind.
        CloudUploadTask.uploadQueue.clear();
        CloudUploadTask.currentTask = null;
        server.stop();
    }

    /**
     * Writes a short text file into the app cache and returns metadata pointing at it; the file
     * content is what the first test looks for in the posted form.
     */
    private BookMetaInfo book(long id, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Once upon a time".getBytes("UTF-8"));
        }
        BookMetaInfo book = new BookMetaInfo();
        book.setBookId(id);
        book.setBookName(name);
        book.setBookPath(file.getPath());
        book.setBookType("0");
        return book;
    }

    private CloudUploadTask enqueue(Activity shelf, BookMetaInfo book) {
        // Only the success flag is kept; the stop notification is ignored because no test stops a
        // running upload.
        CloudUploadTask task = new CloudUploadTask(shelf, new UploadCallback() {
            @Override
            public void upLoadComplete(BookMetaInfo metainfo, boolean isSuccess) {
                done.add(isSuccess);
            }

            @Override
            public void stopUpLoadComplete() {
            }
        }, book, new MessageBar(shelf));
        task.enqueue(task);
        return task;
    }

    private BookMetaInfo upload() throws Exception {
        BookMetaInfo book = book(8, "story.txt");
        enqueue(Robolectric.buildActivity(Activity.class).setup().get(), book);
        // Blocks until the callback has fired once; without it the assertions would run before the
        // background upload finishes.
        DocsServer.await(() -> !done.isEmpty());
        return book;
    }

    @Test
    public void aCheckedBookIsUploadedAndBecomesACloudBook() throws Exception {
        // Both endpoints are answered, so the check passes and the upload reply carries order 77
        // and a URL with docid 555.
        server.on("/services/FileNameCheckWebService", CHECK_OK);
        server.on("/uploadmobile", "<result><desc>ok</desc><count>1</count><orderId>77</orderId>"
                + "<url>docid=555</url></result>");

        BookMetaInfo book = upload();

        assertEquals("[true]", done.toString());
        String form = server.last("/uploadmobile").body;
        assertTrue(form.contains("name=\"Filedata\""));
        assertTrue(form.contains("Once upon a time"));
        assertTrue(form.contains("12_uploader_"));
        // "dev1" is the ANDROID_ID written in setUp, so the form has to carry the device id.
        assertTrue(form.contains("dev1"));
        // The document id from the reply URL becomes the book's directory name.
        assertEquals("555", book.getDirName());
        assertEquals("1", book.getCloudFlag());
        assertEquals(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD, book.getUploadState());
        // A successful upload also leaves a copy of the book under the user's download directory.
        assertTrue(new File(CloudSettings.userDownloadDir, "story.txt").exists());
    }

    @Test
    public void aFailedNameCheckUploadsNothingAndTheBookCanBeUploadedAgain() throws Exception {
        // No reply is registered for the name check, so it fails and the upload never runs.
        BookMetaInfo book = upload();

        assertEquals("[false]", done.toString());
        // Null means /uploadmobile received no request at all.
        assertNull(server.last("/uploadmobile"));
        // The book goes back to the state that lets the user start the upload again.
        assertEquals(BookShelfData.UploadState.CLICK_TO_UPLOAD, book.getUploadState());
        assertFalse("1".equals(book.getCloudFlag()));
    }

    @Test
    public void aReplyUrlWithAnEscapedAmpersandKeepsItsDocumentId() throws Exception {
        server.on("/services/FileNameCheckWebService", CHECK_OK);
        server.on("/uploadmobile", "<result><desc>ok</desc><count>1</count><orderId>77</orderId>"
                + "<url>docid=555&amp;from=app</url></result>");

        assertEquals("555", upload().getDirName());
    }

    @Test
    public void stoppingAWaitingBookLeavesTheRunningUploadGoing() throws Exception {
        server.on("/services/FileNameCheckWebService", CHECK_OK);
        server.on("/uploadmobile", "<result><desc>ok</desc><count>1</count><orderId>77</orderId>"
                + "<url>docid=555</url></result>");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookMetaInfo running = book(8, "story.txt");
        BookMetaInfo waiting = book(9, "tale.txt");
        enqueue(shelf, running);
        // Book 9 is cancelled while book 8 is already queued ahead of it.
        enqueue(shelf, waiting).cancelRunningByBookId("9");

        // The cancelled book is reset at once, before the running upload finishes.
        assertEquals(BookShelfData.UploadState.CLICK_TO_UPLOAD, waiting.getUploadState());
        DocsServer.await(() -> !done.isEmpty());
        // A single true result shows that the cancelled book never reported completion.
        assertEquals("[true]", done.toString());
        assertEquals("555", running.getDirName());
        // Once the running upload ends, nothing is left waiting.
        assertTrue(CloudUploadTask.uploadQueue.isEmpty());
    }
}
