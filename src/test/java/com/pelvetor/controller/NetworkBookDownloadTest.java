package com.pelvetor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.newshelf.data.BookMetaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.cloud.CloudSettings;
import app.cloud.CloudShelfApi;
import app.login.LoginService;
import app.util.AppConfig;
import app.util.AppConfig2;

/**
 * A cloud book of the logged-in user is downloaded: its address comes from getinfo.do (encrypted
 * as the app's cipher reads it) and the file lands in the user's download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkBookDownloadTest {
    private static final byte[] BOOK = "%PDF-1.4 cloud book".getBytes(StandardCharsets.UTF_8);
    private NetworkTestServer server;

    @Before
    public void startServer() throws Exception {
        server = new NetworkTestServer();
        server.pointApp(AppConfig2.class, AppConfig.class, CloudShelfApi.class);
        server.on("/app/dbox/getinfo.do", request -> ("{\"result\":{\"retcode\":0,\"url\":\""
                + CloudSettings.desKey.encrypt(server.base + "files/book.pdf") + "\"}}").getBytes(StandardCharsets.UTF_8))
                .on("/files/book.pdf", request -> BOOK);
        DocinApplication.getInstance().uid = "77";
        LoginService.saveLoginState(RuntimeEnvironment.getApplication(), "reader", "secret", "Reader");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The finished file in the download folder that holds the served book, or null. The downloader
     * writes <name>.tmp and renames it when done, so the .tmp file is not the download.
     */
    private static File downloaded() {
        File[] files = new File(CloudSettings.userDownloadDir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                if (file.isFile() && !file.getName().endsWith(".tmp")
                        && Arrays.equals(BOOK, Files.readAllBytes(file.toPath()))) {
                    return file;
                }
            } catch (java.io.IOException e) {
                // still being written
            }
        }
        return null;
    }

    @Test
    public void cloudBookIsDownloadedIntoTheDownloadFolder() throws Exception {
        BookMetaInfo book = new BookMetaInfo();
        book.setBookType("5");
        book.setBookName("Cloud Book");
        book.setBookId(9201);
        book.setBookPath("新增书籍.pdf");
        book.setDirName("9201");
        book.setFileExtension("pdf");

        DocinCenter.downloadBook(book);

        assertTrue(NetworkTestServer.waitFor(() -> downloaded() != null));
        assertTrue(downloaded().getName().endsWith(".pdf"));
        NetworkTestServer.Request info = server.requests.stream()
                .filter(r -> r.path.equals("/app/dbox/getinfo.do")).findFirst().get();
        assertEquals("9201", info.param("invoiceid"));
    }
}
