package com.zenvivel.mmbookreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.DocinOpenInActivity;
import com.pelvetor.splash.StartApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.reader.CBookReader;
import app.reader.data.AppDisplayHelper;

/**
 * Test side: book files written as a user's books are, opened through the program's own classes,
 * which read them with the text engine's stand-in (stubs/shadows): a TXT of three "第n章" chapters
 * whose paragraphs name their chapter and number, and an EPUB of two XHTML documents with an NCX
 * table of contents.
 */
final class ReaderBooks {

    private ReaderBooks() {
    }

    static String paragraph(int chapter, int number) {
        return "这是第" + chapter + "章的第" + number + "段。春天来了，花开了。";
    }

    static File txt(String name) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            text.append("第").append(c).append("章 风起\n");
            for (int p = 1; p <= 30; p++) {
                text.append("　　").append(paragraph(c, p)).append(c == 2 && p == 5 ? "秋天也来了。" : "").append('\n');
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        return file;
    }

    static File epub(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\""
                    + " media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<package><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<ncx><navMap>"
                    + "<navPoint id=\"n1\"><navLabel><text>海上</text></navLabel><content src=\"text/one.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\"><navLabel><text>山中</text></navLabel><content src=\"text/two.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/text/one.xhtml", "<html><head><title>一</title></head><body><h1>海上</h1>"
                    + "<p>海上生明月，天涯共此时。</p><p>情人怨遥夜，竟夕起相思。</p></body></html>");
            put(zip, "OEBPS/text/two.xhtml", "<html><head><title>二</title></head><body><h1>山中</h1>"
                    + "<p>空山不见人，但闻人语响。</p><p>返景入深林，复照青苔上。</p></body></html>");
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** The reader's book as MMBookReader opens it (CBookReader.create, its layout, then onResume). */
    static CBookReader open(File file, long bookId) {
        String name = file.getName();
        CBookReader book = CBookReader.create(RuntimeEnvironment.getApplication(), file.getPath(),
                name.substring(0, name.lastIndexOf('.')), name, bookId, "0");
        book.setLayoutInfo(AppDisplayHelper.getLayoutInfo().clone());
        book.onResume();
        DocinApplication.getInstance().setMyBook(book);
        return book;
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Starts the app and opens the file as a user does from another app (the app adds it to the
     * shelf and opens it): the reader intent that the shelf starts.
     */
    static Intent readerIntent(File file) throws Exception {
        StartApp.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Activity openIn = Robolectric.buildActivity(DocinOpenInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        Intent home = shadowOf(openIn).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(DocinHomeActivity.class, home).setup().get();
        Intent[] reader = new Intent[1];
        StartApp.waitFor(() -> (reader[0] = shadowOf(shown).getNextStartedActivity()) != null);
        return reader[0];
    }

    static MMBookReader reader(Intent intent) throws InterruptedException {
        MMBookReader reader = Robolectric.buildActivity(MMBookReader.class, intent).setup().get();
        idle(5);
        return reader;
    }

    /** What the text engine drew on the page shown (the lines it wrote into the page bitmap). */
    static String page(MMBookReader reader) throws InterruptedException {
        int index = reader.getCurrentPageIndex();
        reader.dataSourceImp.getPageBitmap(index);
        StartApp.waitFor(() -> reader.dataSourceImp.isPageCached(index) && !reader.dataSourceImp.getEntry(index).getReady());
        Bitmap bitmap = reader.dataSourceImp.getPageBitmap(index);
        return shadowOf(bitmap).getDescription();
    }

    /** A long press on the first line of the page, as a finger does. */
    static void longPress(MMBookReader reader) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        View view = reader.docinReadView2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 110, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 60, 110, 0));
        idle(5);
    }
}
