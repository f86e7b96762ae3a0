/*
 * Builds a small EPUB zip in a temporary folder and opens it through MMBook.getBook. It checks the
 * title, the flattened NCX contents and the text of each chapter. epub writes a mimetype, an
 * optional META-INF/container.xml, an OPF, a nested NCX and three XHTML files, one of them
 * GBK-encoded; put writes one entry. The other helpers read results back: contents lists the TOC
 * titles, heading loads one part and selects a sentence in it, and find searches the book and
 * reports the first hit's chapter index.
 */
package com.zenvivel.bookreader.bean.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.database.entity.TOCEntity;
import com.zenvivel.bookreader.bean.MMBook;
import com.zenvivel.bookreader.bean.PageCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening an EPUB book: its contents from the NCX and the text of its chapters. */
@RunWith(RobolectricTestRunner.class)
public class ReaderEpubBookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An XML declaration naming UTF-8, used only by the first chapter; the other two declare their
     * encoding in a meta Content-Type instead.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html><head>\n";

    private File epub(boolean container) throws Exception {
        File file = folder.newFile("Poems.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip".getBytes("UTF-8"));
            // Left out in the second test, which expects the book to open from the OPF inside the
            // zip without a container's rootfile path.
            if (container) {
                put(zip, "META-INF/container.xml", ("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/>"
                        + "</rootfiles></container>").getBytes("UTF-8"));
            }
            put(zip, "OEBPS/content.opf", ("<package><metadata><dc:title>诗</dc:title></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\"/><item id=\"c1\" href=\"text/one.xhtml\"/>"
                    + "<item id=\"c2\" href=\"text/two.xhtml\"/><item id=\"c\" href=\"text/three.xhtml\"/>"
                    + "</manifest></package>").getBytes("UTF-8"));
            // n2 is nested inside n1 and n3 follows n1, yet the expected contents are a flat list
            // in document order. The &amp; must come out as a plain &.
            put(zip, "OEBPS/toc.ncx", ("<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                    + "<navPoint id=\"n1\"><navLabel><text>海上</text></navLabel><content src=\"text/one.xhtml\"/>"
                    + "<navPoint id=\"n2\"><navLabel><text>风&amp;雨</text></navLabel><content src=\"text/two.xhtml\"/></navPoint>"
                    + "</navPoint><navPoint id=\"n3\"><navLabel><text>山中</text></navLabel>"
                    + "<content src=\"text/three.xhtml\"/></navPoint></navMap></ncx>").getBytes("UTF-8"));
            put(zip, "OEBPS/text/one.xhtml", (HEAD + "</head><body><h1>海上</h1>"
                    + "<p class=\"imgnote\">海上生明月，天涯共此时。</p><ul><li class=\"poem\">情人怨遥夜</li></ul>"
                    + "</body></html>").getBytes("UTF-8"));
            // Its meta names no charset, and the test still expects its heading to read 风雨.
            put(zip, "OEBPS/text/two.xhtml", ("<html><head>\n<meta http-equiv=\"Content-Type\" content=\"text/html\"/>\n"
                    + "</head><body><h1>风雨</h1></body></html>").getBytes("UTF-8"));
            // Written as GBK bytes with charset=gbk in the meta, so heading(book, 2) returning 山中
            // shows the declared charset is honoured.
            put(zip, "OEBPS/text/three.xhtml", ("<html><head>\n"
                    + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\"/>\n"
                    + "</head><body><h1>山中</h1><p>空山不见人，但闻人语响。</p></body></html>").getBytes("GBK"));
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static List<String> contents(MMBook book) {
        List<String> titles = new ArrayList<String>();
        for (TOCEntity entry : book.getBookTOCList()) {
            titles.add(entry.getContent());
        }
        return titles;
    }

    /** The sentence that a long press on the second character of the part's first paragraph selects. */
    private static String heading(MMBook book, int part) {
        // A part's paragraphs are loaded on demand, so each call loads its part before selecting
        // in it.
        assertTrue(book.loadParagraphInfo(part));
        // PageCursor(part, 0, 1) is the second character of paragraph 0. Each chapter opens with
        // its h1, so the selected sentence is that heading alone.
        return ((EpubBookStruct) book.getBookStruct()).getOneSentence(new PageCursor(part, 0, 1)).mSelectionText;
    }

    private static int find(MMEpubBook book, String word) {
        ArrayList<DocinLocation> hits = new ArrayList<DocinLocation>();
        // Results come through the callback. find reads hits only after the call returns, so it
        // sees what was delivered by then and returns -1 when nothing was.
        book.getBookSearchResult(word, result -> hits.addAll(result.result));
        return hits.isEmpty() ? -1 : hits.get(0).chapterIndex;
    }

    @Test
    public void anEpubListsItsContentsAndReadsItsChapters() throws Exception {
        // The cast relies on getBook choosing the EPUB type for this file, which find needs.
        MMEpubBook book = (MMEpubBook) MMBook.getBook(epub(true));
        assertTrue(book.loadBookInfo());
        assertEquals("诗", book.getBookName());
        assertEquals(List.of("海上", "风&雨", "山中"), contents(book));

        assertEquals("海上", heading(book, 0));
        // Both searched lines sit in the first file after its h1, and their hits are expected at
        // chapterIndex 1 and 2.
        assertEquals(1, find(book, "天涯共此时"));
        assertEquals(2, find(book, "情人怨遥夜"));
        assertEquals("风雨", heading(book, 1));
        assertEquals("山中", heading(book, 2));
    }

    @Test
    public void anEpubWithoutAContainerOpensFromTheOpfItHolds() throws Exception {
        MMBook book = MMBook.getBook(epub(false));
        // loadBookInfo must succeed with no container.xml and still yield the same three titles.
        assertTrue(book.loadBookInfo());
        assertEquals(List.of("海上", "风&雨", "山中"), contents(book));
    }
}
