package opds.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Adding or browsing an OPDS book source reads the catalogue page with OpdsParser. */
public class DocsOpdsFeedTest {

    /**
     * The first entry is a book, with an author, a thumbnail and an epub acquisition link. The
     * second has only a subsection link, so it is a navigation list.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"
            + "  <title>Classics</title>\n"
            + "  <link rel=\"next\" type=\"application/atom+xml;profile=opds-catalog\" href=\"/opds/classics?page=2\"/>\n"
            + "  <link rel=\"search\" type=\"application/atom+xml\" href=\"search?q={searchTerms}\"/>\n"
            + "  <entry>\n"
            + "    <title>Moby Dick</title>\n"
            + "    <id>urn:book:1</id>\n"
            + "    <author><name>Herman Melville</name></author>\n"
            + "    <link rel=\"http://opds-spec.org/image/thumbnail\" href=\"covers/1.jpg\"/>\n"
            + "    <link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"http://books.test/1.epub\"/>\n"
            + "  </entry>\n"
            + "  <entry>\n"
            + "    <title>Poems</title>\n"
            + "    <id>urn:list:2</id>\n"
            + "    <link rel=\"subsection\" type=\"application/atom+xml\" href=\"poems.xml\"/>\n"
            + "  </entry>\n"
            + "</feed>\n";

    /**
     * Each call builds a fresh parser and stream, so the tests share no parser state.
     */
    private static Feed parse() throws Exception {
        return new OpdsParser().parse(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)),
                "http://books.test/opds/root.xml");
    }

    @Test
    public void readsEntriesAndPagingLinks() throws Exception {
        Feed feed = parse();

        assertEquals(2, feed.getEntries().size());
        assertEquals("http://books.test/opds/classics?page=2", feed.getNextUrl());
        // "search?q=…" is relative and resolves beside root.xml; the {searchTerms} placeholder
        // stays as written.
        assertEquals("http://books.test/opds/search?q={searchTerms}", feed.getSearchUrl());

        FeedEntry book = feed.getEntries().get(0);
        assertEquals("Moby Dick", book.getTitle());
        assertEquals("Herman Melville", book.getAuthor());
        assertEquals("urn:book:1", book.getEntryId());
        assertEquals("http://books.test/1.epub", book.getFileHref());
        assertEquals("epub", book.getFileExtension());
        assertEquals("http://books.test/opds/covers/1.jpg", book.getThumbnail());
    }

    @Test
    public void aNavigationEntryHasAListLinkAndNoBook() throws Exception {
        FeedEntry list = parse().getEntries().get(1);

        // With no acquisition link the entry has no file. Its subsection link becomes the list
        // URL, resolved against the base.
        assertNull(list.getFileHref());
        assertEquals("http://books.test/opds/poems.xml", list.getXmlHref());
    }

    @Test(expected = OpdsParser.FeedParseException.class)
    public void aBrokenPageIsRefused() throws Exception {
        // The tags are never closed, so parsing cannot finish and must throw instead of returning
        // a partial feed.
        new OpdsParser().parse(new ByteArrayInputStream("<feed><entry>".getBytes(StandardCharsets.UTF_8)),
                "http://books.test/opds/root.xml");
    }
}
