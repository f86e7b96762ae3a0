/*
 * Writes UMD files byte by byte into the out buffer and decodes them with UMDDecoder. The tests
 * check the title, chapter titles and chapter text, sentence selection, tap-to-word lookup and
 * refusal of a non-UMD file. write emits a header, then title, chapter-offset and chapter-title
 * blocks, one deflated UTF-16LE content block and a final file-size block. It uses le for
 * little-endian integers, info for block heads and data for '$' heads. out is an instance field,
 * and JUnit makes a fresh instance per test method, so each test starts with an empty buffer.
 */
package com.zenvivel.bookreader.bean.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zenvivel.bookreader.bean.BookPage.PageLineCursor;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;

/** Opening a UMD book: metadata, chapter titles and the text split into chapters. */
@RunWith(RobolectricTestRunner.class)
public class ReaderUmdDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Low byte first: le(0x0102, 2) writes 0x02 then 0x01. Masking each shifted value with 0xFF
     * keeps negative values such as the header word correct.
     */
    private void le(int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xFF);
        }
    }

    private void utf16(String s) throws Exception {
        // Two bytes per character for the characters used here, which is what the byte lengths
        // below count on.
        out.write(s.getBytes("UTF-16LE"));
    }

    /** An info block: '#', its type, a flag byte, then its length byte. */
    private void info(int type) {
        out.write(0x23);
        le(type, 2);
        out.write(0);
    }

    /** The '$' part of an info block: a random number repeated, then the data length plus 9. */
    private void data(int dataLength) {
        le(7, 4);
        out.write(0x24);
        le(7, 4);
        le(dataLength + 9, 4);
    }

    private File write(String title, String[] chapterTitles, String[] chapters) throws Exception {
        // The four header bytes the decoder checks; refusesAFileThatIsNotUmd shows that a file
        // without them is rejected.
        le(0xDE9A9B89, 4);
        info(0x0002);
        // The length byte counts the five head bytes ('#', two type bytes, flag, this length) plus
        // two per title character, so 围城 gives 5 + 4 = 9.
        out.write(5 + title.length() * 2);
        utf16(title);

        info(0x0083);
        out.write(0);
        // Four bytes per chapter offset follow this '$' head.
        data(chapters.length * 4);
        int offset = 0;
        StringBuilder text = new StringBuilder();
        for (String chapter : chapters) {
            // Offsets are byte positions in the UTF-16LE text, twice the characters before the
            // chapter. In the first test the first chapter is 11 characters, giving offsets 0 and
            // 22.
            le(offset * 2, 4);
            offset += chapter.length();
            text.append(chapter);
        }

        info(0x0084);
        out.write(0);
        // Each title after this head is its byte length (6 for 第一章) followed by its UTF-16LE
        // bytes.
        data(0);
        for (String chapterTitle : chapterTitles) {
            out.write(chapterTitle.length() * 2);
            utf16(chapterTitle);
        }

        // All chapters go into one zlib stream; close finishes it, so zipped.size() is final
        // before the length is written.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        deflater.write(text.toString().getBytes("UTF-16LE"));
        deflater.close();
        out.write(0x24);
        le(1, 4);
        // The length counts the head's own nine bytes ('$', four, four) plus the compressed data.
        le(zipped.size() + 9, 4);
        out.write(zipped.toByteArray());

        info(0x000C);
        out.write(9);
        // out.size() plus the four bytes of this value equals the finished file length.
        le(out.size() + 4, 4);

        File file = folder.newFile("book.umd");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(out.toByteArray());
        fos.close();
        return file;
    }

    @Test
    public void decodesTitleChapterTitlesAndSplitsTheTextAtTheChapterOffsets() throws Exception {
        File file = write("围城", new String[] {"第一章", "第二章"},
                new String[] {"第一章\n方鸿渐回国。\n", "第二章\n到了上海。"});

        UMD umd = new UMDDecoder().decode(file);

        assertEquals("围城", umd.getTitle());
        assertEquals(2, umd.getChapterNumber());
        assertEquals(Arrays.asList("第一章", "第二章"), umd.getChapterTitles());
        assertEquals(Arrays.asList("第一章\n方鸿渐回国。\n", "第二章\n到了上海。"), umd.getChapterContents());
    }

    @Test
    public void selectsTheWholeSentenceFromTheParagraphStart() throws Exception {
        File file = write("围城", new String[] {"第一章"}, new String[] {"方鸿渐回国。到了上海"});
        UMDBookStruct book = new UMDBookStruct();
        book.loadBookStruct(new UMDDecoder().decode(file), 0);

        // PageCursor(0, 0, 2) points at the third character of paragraph 0. The sentence runs from
        // the paragraph start through 。 and stops before 到了上海.
        PageSelection sentence = book.getOneSentence(new PageCursor(0, 0, 2));

        assertEquals("方鸿渐回国。", sentence.mSelectionText);
        assertEquals(0, sentence.getStartCursor().paraOffset);
    }

    @Test
    public void aTapOnTheSecondLineFindsAWordOfThatLine() throws Exception {
        File file = write("围城", new String[] {"第一章"}, new String[] {"方鸿渐回国了到了上海又去了三闾大学教书"});
        UMDBookStruct book = new UMDBookStruct();
        book.loadBookStruct(new UMDDecoder().decode(file), 0);
        UMDPageFactory pages = new UMDPageFactory(30, 400, 10, 20, 10, 30);
        // The page is laid out from the very start of the book, and the test relies on the text
        // spanning at least two lines at these sizes.
        PageStruct page = pages.buildPage(book, new PageCursor(0, 0, 0), true);
        PageLineCursor second = page.getPageLines().get(1);
        PageCursor word = second.LineWords.get(1);

        // The tap lands at the horizontal middle of the second line's second word, 5 pixels above
        // the y the line reports.
        PageCursor tapped = pages.findWordByXY(word.positionX + word.width / 2,
                second.getmLinePositionY() - 5, page);

        // Only the line is checked, not the exact word: the hit must fall between that line's
        // first and last offsets.
        assertTrue(second.LineWords.get(0).paraOffset <= tapped.paraOffset);
        assertTrue(tapped.paraOffset <= second.LineWords.get(second.LineWords.size() - 1).paraOffset);
    }

    @Test
    public void refusesAFileThatIsNotUmd() throws Exception {
        File file = folder.newFile("book.txt");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write("plain text, not a UMD book".getBytes("UTF-8"));
        fos.close();
        // fail throws AssertionError, which is an Error, so catch (Exception) does not swallow it
        // and a wrongly decoded file still fails the test.
        try {
            new UMDDecoder().decode(file);
            fail("a file without the UMD header was decoded");
        } catch (Exception expected) {
            assertEquals("It's not a umd file!", expected.getMessage());
        }
    }
}
