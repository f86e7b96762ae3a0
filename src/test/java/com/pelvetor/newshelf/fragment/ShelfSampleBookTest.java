package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.splash.StartApp;
import com.sun.net.httpserver.HttpServer;
import com.zenvivel.mmbookreader.MMBookReader;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookstore.api.DocsServer;
import download2.DownloadListener;

/**
 * A first-use sample book is downloaded from the file host (the setting app.server.files, here a
 * file server on this machine) when its cell is tapped, and a second tap opens it in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfSampleBookTest {

    @Test
    public void aSampleBookDownloadsAndOpens() throws Exception {
        final byte[] epub = new byte[420000];
        Arrays.fill(epub, (byte) 'e');
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/mobile_apps/everyday.epub", exchange -> {
            exchange.sendResponseHeaders(200, epub.length);
            exchange.getResponseBody().write(epub);
            exchange.close();
        });
        files.start();
        System.setProperty("app.server.files", "http://127.0.0.1:" + files.getAddress().getPort() + "/");
        try {
            StartApp.launch();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            GridStyleShelfFragment grid = ShelfCells.grid();
            BookMetaInfo sample = ShelfCells.book(grid, "每天学点为人处世技巧");
            assertNull(ShelfCells.open(grid, sample));
            DocsServer.await(() -> sample.getDownloadState() == DownloadListener.DownloadStatus.DOWNLOAD_FINISH);
            assertArrayEquals(epub, Files.readAllBytes(new File(sample.getBookPath()).toPath()));

            Intent reader = ShelfCells.open(grid, sample);
            assertEquals(true, MMBookReader.class.isAssignableFrom(Class.forName(reader.getComponent().getClassName())));
            assertEquals(sample.getBookPath(), reader.getData().getPath());
            assertEquals(sample.getBookId(), reader.getLongExtra("BookId", -1));
        } finally {
            files.stop(0);
            System.clearProperty("app.server.files");
        }
    }
}
