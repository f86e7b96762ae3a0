package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chapter.ChapterInfo2;
import app.cloud.CloudSettings;
import app.gesture2.ReaderSettings;
import app.order.ChapterPurchase;
import com.pelvetor.CBook.CBookInterfaceImp;

/**
 * The reader's book before the native engine opens it: the format comes from the book's name, and
 * the font handed to the engine is the chosen one only when its file is there (the system font
 * always).
 */
@RunWith(RobolectricTestRunner.class)
public class AppCBookReaderTest {

    @Test
    public void formatAndFontAreResolvedForTheEngine() throws Exception {
        CBookReader reader = CBookReader.create(RuntimeEnvironment.getApplication(), "/books/b1.epub",
                "Title", "b1.epub", 1024L, "0");
        assertEquals(BookDocument.BookFormat.EPUB, reader.getFormat());
        assertEquals(BookDocument.BookFormat.UMD,
                CBookReader.create(RuntimeEnvironment.getApplication(), "/b/x.umd", "T", "x.umd", 1L, "0").getFormat());

        ReaderSettings settings = ReaderSettings.getInstance();
        settings.setFontSource("SOURCE_FONT_SERVER");
        settings.setChineseFont("系统字体");
        assertEquals(CloudSettings.fontsDir + "/微软雅黑.ttf", reader.resolveFontPath());

        settings.setChineseFont("Kai");
        assertEquals("", reader.resolveFontPath());
        File kai = new File(CloudSettings.fontsDir, "Kai.ttf");
        kai.getParentFile().mkdirs();
        kai.createNewFile();
        assertEquals(CloudSettings.fontsDir + "/Kai.ttf", reader.resolveFontPath());
    }

    /** A fetched chapter is saved for the engine with its whole body, text right after the tag too. */
    @Test
    public void aChapterWithTextRightAfterAPlainBodyTagIsSavedWhole() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b1/c1.html");
        file.getParentFile().mkdirs();
        CBookInterfaceImp.ChatperInfoCallbackImp info = new CBookInterfaceImp.ChatperInfoCallbackImp(0);
        info.filePath = file.getAbsolutePath();
        ChapterPurchase purchase = new ChapterPurchase("b1");
        purchase.chapterInfo = info;
        ChapterInfo2 chapter = new ChapterInfo2("c1");
        chapter.setPageContent("<html><head></head><body>Chapter one begins.<p>More</p></body></html>");

        assertTrue(purchase.saveChapter(chapter));
        assertEquals("<body>Chapter one begins.<p>More</p></body>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
