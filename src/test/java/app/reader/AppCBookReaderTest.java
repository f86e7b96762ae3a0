package app.reader;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cloud.CloudSettings;
import app.gesture2.ReaderSettings;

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
}
