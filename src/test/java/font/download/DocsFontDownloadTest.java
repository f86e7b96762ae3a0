/*
 * Downloads a reader font through the shared FontDownloadManager against a local DocsServer and
 * records every state the observer reports. The manager first asks getfont.jsp for the font's
 * download URL. With a file route, the font ends on disk at full size with no temp file left and
 * in the downloaded state. With no file route, it ends as failed with nothing on disk.
 */
package font.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bookstore.api.DocsServer;
import app.reader2.FontInfo;
import font.download.FontDownloadManager.DownloadState;

/** A reader font is asked for by id, downloaded through a temp file and then offered as downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DocsFontDownloadTest {

    private DocsServer server;
    private final List<Integer> states = new CopyOnWriteArrayList<Integer>();
    /**
     * Records every state change in order, repeats included, in a list that is safe to append to
     * from the download thread.
     */
    private final FontDownloadManager.DownloadObserver observer = task -> states.add(task.state);

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // Any font id gets the same answer: a download URL for fonts/kai.ttf on this server.
        server.on("/jsp_cn/mobile/ipad/getfont.jsp", "{\"download_url\":\"" + server.base + "fonts/kai.ttf?v=1\"}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FontDownloadManager.getInstance().addObserver(observer);
    }

    @After
    public void tearDown() {
        // The manager is a singleton that outlives the test, so the observer is removed from its
        // list here.
        FontDownloadManager.getInstance().observers.remove(observer);
        server.stop();
    }

    private FontInfo font(String id, String name) {
        // fileSize is set to 3000, the length of the bytes the file route serves.
        FontInfo info = new FontInfo(name, id, "", false);
        info.fileSize = 3000;
        // createTask gives the font's target path; any file there from an earlier test is deleted
        // before the download.
        new File(FontDownloadManager.getInstance().createTask(info).filePath).delete();
        return info;
    }

    private void download(FontInfo info) {
        FontDownloadManager.getInstance().startDownload(info);
        // Waits for either a downloaded or a failed state. The second wait lets the manager finish
        // its task before the test reads the files.
        DocsServer.await(() -> states.contains(DownloadState.STATE_DOWNLOADED.getValue())
                || states.contains(DownloadState.STATE_DOWNLOADFAILED.getValue()));
        DocsServer.await(() -> !FontDownloadManager.getInstance().isDownloading(info));
    }

    @Test
    public void aFontIsDownloadedAndThenOfferedAsDownloaded() throws Exception {
        // 3000 zero bytes, matching the fileSize set on the font.
        server.on("/fonts/kai.ttf", new byte[3000]);
        FontInfo info = font("f1", "Kai");

        download(info);

        // The lookup is a form post that carries the font's id.
        assertEquals("id=4&font_id=f1", server.last("/jsp_cn/mobile/ipad/getfont.jsp").body);
        File file = new File(FontDownloadManager.getInstance().createTask(info).filePath);
        assertEquals(3000, file.length());
        // The download is written to the path plus ".tmp"; that file must be gone once the font is
        // complete.
        assertFalse(new File(file.getPath() + ".tmp").exists());
        assertEquals(DownloadState.STATE_DOWNLOADED.getValue(), FontDownloadManager.getInstance().getTask(info).state);
        // Index 1 is the second state the observer recorded.
        assertEquals(DownloadState.STATE_WAITINGDOWNLOAD.getValue(), (int) states.get(1));
        assertTrue(states.contains(DownloadState.STATE_DOWNLOADING.getValue()));
    }

    @Test
    public void aMissingFontFileFailsAndLeavesNothingOnDisk() throws Exception {
        // No file route is set up in this test, so the URL getfont.jsp returns leads nowhere.
        FontInfo info = font("f2", "Song");

        download(info);

        assertTrue(states.contains(DownloadState.STATE_DOWNLOADFAILED.getValue()));
        File file = new File(FontDownloadManager.getInstance().createTask(info).filePath);
        assertFalse(file.exists());
        assertFalse(new File(file.getPath() + ".tmp").exists());
        assertEquals(DownloadState.STATE_DOWNLOADFAILED.getValue(), FontDownloadManager.getInstance().getTask(info).state);
    }
}
