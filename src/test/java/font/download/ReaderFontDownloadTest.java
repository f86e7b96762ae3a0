/*
 * Runs the font download against a JDK HttpServer on 127.0.0.1. getfont.jsp turns the posted
 * font_id into a URL under /files/, and only /files/7.ttf exists: it serves 3000 zero bytes, or
 * what remains after a range query. A fresh FontDownloadManager gets an observer that records each
 * change of state once, and each test compares that sequence against a fixed list. The tests cover
 * a full download, a stale part file, pause and resume, and a missing font, and check the files
 * left in the fonts folder.
 */
package font.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelvetor.network.NetworkTestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.gesture2.ReaderSettings;
import app.reader2.FontInfo;
import app.util.AppConfig;

/**
 * A font from the reader's font list is downloaded from the font server (here on 127.0.0.1): the
 * row goes waiting, downloading, downloaded, and the file lands in the fonts folder; a font the
 * server does not have ends as failed with no file; the chosen server font shows as selected.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderFontDownloadTest {

    private HttpServer server;
    private final List<Integer> states = new CopyOnWriteArrayList<Integer>();
    private final List<String> queries = new CopyOnWriteArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the base URL is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/getfont.jsp", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // Takes everything after "font_id=", which is 8 characters long. For the body
            // "id=4&font_id=7" the answer's URL is base + "files/7.ttf?v=1".
            String id = form.substring(form.indexOf("font_id=") + 8);
            byte[] out = ("{\"download_url\":\"" + base + "files/" + id + ".ttf?v=1\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.createContext("/files/", exchange -> {
            // Any font other than 7 gets a 404; -1 as the length means no response body.
            if (!exchange.getRequestURI().getPath().endsWith("/7.ttf")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // A resumed download asks for the rest with range=<bytes it has>.
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            // Reads the number after "range=", which is 6 characters long, to the end of the
            // query. For range=1200 the response is 3000 - 1200 = 1800 bytes, so a resumed file
            // still totals 3000.
            int from = query.contains("range=") ? Integer.parseInt(query.substring(query.indexOf("range=") + 6)) : 0;
            exchange.sendResponseHeaders(200, 3000 - from);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[3000 - from]);
            exchange.close();
        });
        server.start();
        // The manager's font lookup goes to this server's getfont.jsp.
        AppConfig.fontUrl = base + "getfont.jsp";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the stored instance before getInstance is used, so the observer below is not
        // added to a manager left over from an earlier test.
        FontDownloadManager.instance = null;
        FontDownloadManager.getInstance().addObserver(new FontDownloadManager.DownloadObserver() {
            @Override
            public void onStateChanged(FontTask task) {
                // A state is added only when it differs from the last one recorded, so repeated
                // progress reports in the same state count once.
                if (states.isEmpty() || states.get(states.size() - 1) != task.state) {
                    states.add(task.state);
                }
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static FontInfo font(String id, String name) throws Exception {
        FontInfo info = new FontInfo();
        // Built through fromJson; filePath comes from that parse. The file there is deleted so an
        // earlier test's font cannot count toward this one.
        info.fromJson(new JSONObject("{\"font_name\":\"" + name + "\",\"font_id\":\"" + id + "\",\"font_filesize\":\"3\"}"));
        new File(info.filePath).delete();
        return info;
    }

    /** Starts the download and waits until the row ends as downloaded or failed. */
    private void download(FontInfo info) throws Exception {
        FontDownloadManager.getInstance().startDownload(info);
        // waitFor returns false when it times out, which fails the test here instead of later.
        assertTrue(NetworkTestServer.waitFor(() -> states.contains(FontDownloadManager.DownloadState.STATE_DOWNLOADED.getValue())
                || states.contains(FontDownloadManager.DownloadState.STATE_DOWNLOADFAILED.getValue())));
    }

    @Test
    public void aListedFontIsDownloadedIntoTheFontsFolderAndShowsAsDownloaded() throws Exception {
        FontInfo kai = font("7", "楷体测试");
        download(kai);

        assertEquals(3000, new File(kai.filePath).length());
        assertEquals(FontDownloadManager.DownloadState.STATE_DOWNLOADED.getValue(),
                FontDownloadManager.getInstance().getTask(kai).state);
        // The exact sequence of distinct state values, with consecutive repeats collapsed by the
        // observer.
        assertEquals("[0, 3, 1, 5]", states.toString());

        ReaderSettings.getInstance().setFontSource("SOURCE_FONT_SERVER");
        // With the server as the font source and this font's name chosen as the Chinese font,
        // getTask must report the font as selected.
        ReaderSettings.getInstance().setChineseFont("楷体测试");
        assertEquals(FontDownloadManager.DownloadState.STATE_SELECTED.getValue(),
                FontDownloadManager.getInstance().getTask(kai).state);
    }

    @Test
    public void aPartFileLeftByAnEarlierRunIsNotPrependedToTheFont() throws Exception {
        FontInfo kai = font("7", "楷体测试");
        File part = new File(kai.filePath + ".tmp");
        part.getParentFile().mkdirs();
        // A 100-byte part file is written before the download starts, as an earlier run could have
        // left it.
        Files.write(part.toPath(), new byte[100]);
        download(kai);

        assertEquals(3000, new File(kai.filePath).length());
        // The same sequence as a fresh download.
        assertEquals("[0, 3, 1, 5]", states.toString());
    }

    @Test
    public void aPausedFontKeepsItsPartAndResumesWithTheRest() throws Exception {
        final FontInfo kai = font("7", "楷体测试");
        FontDownloadManager.getInstance().addObserver(new FontDownloadManager.DownloadObserver() {
            @Override
            public void onStateChanged(FontTask task) {
                // Pauses once the task is downloading with some bytes received. The check on the
                // recorded states stops it from pausing again after the resume.
                if (task.downloaded > 0 && task.state == FontDownloadManager.DownloadState.STATE_DOWNLOADING.getValue()
                        && !states.contains(FontDownloadManager.DownloadState.STATE_PAUSEDOWNLOAD.getValue())) {
                    FontDownloadManager.getInstance().pauseDownload(kai);
                }
            }
        });
        FontDownloadManager.getInstance().startDownload(kai);
        // Waits for a paused state and for the manager to hold no tasks, so the part file is no
        // longer being written.
        assertTrue(NetworkTestServer.waitFor(() -> states.contains(FontDownloadManager.DownloadState.STATE_PAUSEDOWNLOAD.getValue())
                && FontDownloadManager.getInstance().downloadTasks.isEmpty()));
        long part = new File(kai.filePath + ".tmp").length();
        // The part must be neither empty nor complete, so the resume has something both kept and
        // left to fetch.
        assertTrue(part > 0 && part < 3000);

        download(kai);
        // queries.get(1) is the second request for 7.ttf, the resume. Its query from "range=" to
        // the end must name the part's length: a 1024-byte part gives "range=1024".
        assertEquals("range=" + part, queries.get(1).substring(queries.get(1).indexOf("range=")));
        assertEquals(3000, new File(kai.filePath).length());
        // After the paused value, the run of values seen at the start repeats and ends on the
        // downloaded value.
        assertEquals("[0, 3, 1, 2, 3, 1, 5]", states.toString());
    }

    @Test
    public void aFontTheServerDoesNotHaveFailsAndLeavesNoFile() throws Exception {
        FontInfo missing = font("8", "隶书测试");
        download(missing);

        assertFalse(new File(missing.filePath).exists());
        assertFalse(new File(missing.filePath + ".tmp").exists());
        // The same start as a successful download, ending on a different value after the 404.
        assertEquals("[0, 3, 1, 4]", states.toString());
        assertEquals(FontDownloadManager.DownloadState.STATE_DOWNLOADFAILED.getValue(),
                FontDownloadManager.getInstance().getTask(missing).state);
    }
}
