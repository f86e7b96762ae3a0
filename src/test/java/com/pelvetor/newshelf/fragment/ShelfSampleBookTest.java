package com.pelvetor.newshelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.splash.StartApp;
import com.zenvivel.mmbookreader.MMBookReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookstore.api.DocsServer;
import download2.DownloadListener;

/**
 * A first-use sample book is downloaded from the file host (the setting app.server.files, pointed
 * at the replacement server as the start command does) when its cell is tapped, and a second tap
 * opens it in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfSampleBookTest {

    @BeforeClass
    public static void startServer() throws Exception {
        server.ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void aSampleBookDownloadsAndOpens() throws Exception {
        StartApp.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        GridStyleShelfFragment grid = ShelfCells.grid();
        BookMetaInfo sample = ShelfCells.book(grid, "每天学点为人处世技巧");
        ShelfCells.tap(grid, sample);
        DocsServer.await(() -> sample.getDownloadState() == DownloadListener.DownloadStatus.DOWNLOAD_FINISH);
        // The first tap downloads the book and opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        byte[] epub = Files.readAllBytes(new File(sample.getBookPath()).toPath());
        // The whole book arrived (the app keeps a sample only from its known size on), an EPUB.
        assertTrue(epub.length >= 413925);
        assertEquals("application/epub+zip", new String(epub, 38, 20, StandardCharsets.US_ASCII));

        Intent reader = ShelfCells.open(grid, sample);
        assertEquals(true, MMBookReader.class.isAssignableFrom(Class.forName(reader.getComponent().getClassName())));
        assertEquals(sample.getBookPath(), reader.getData().getPath());
        assertEquals(sample.getBookId(), reader.getLongExtra("BookId", -1));
    }

    @Test
    public void aSecondTapPausesTheSampleDownload() throws Exception {
        StartApp.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        GridStyleShelfFragment grid = ShelfCells.grid();
        BookMetaInfo sample = ShelfCells.book(grid, "封神演义");
        View cell = ShelfCells.cell(grid, sample);
        ShelfCells.tap(grid, sample);
        // Tapped again while it downloads, the book is paused and does not arrive.
        cell.performClick();
        assertFalse(StartApp.within(() -> sample.getDownloadState() == DownloadListener.DownloadStatus.DOWNLOAD_FINISH, 500));
    }
}
