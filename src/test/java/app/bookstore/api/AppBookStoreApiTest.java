/*
 * Drives BookStoreApi.getInstance() against a DocsServer that is created and pointed at in setUp
 * and stopped in tearDown. The list tests use Books, whose volatile fields are written by the
 * callback and read by the test. bookList polls with DocsServer.await until either a list or an
 * error has arrived. The getBookUrl tests read Text straight after the call, with no wait.
 */
package app.bookstore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model3.BookInfo;
import app.model3.PageInfo2;

/**
 * The bookstore client against a server on 127.0.0.1: the book list and the download address of a
 * bought book, a result code other than "0000", an empty list, and a server that is down.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBookStoreApiTest {

    private DocsServer server;

    /**
     * Records whichever of onPairedList or onError fires. The fields are volatile because the test
     * thread polls them while the callback writes them.
     */
    static class Books extends Callback2.PairedListCallback {
        volatile PageInfo2 page;
        volatile ArrayList<BookInfo> books;
        volatile String error;

        @Override
        public void onPairedList(PageInfo2 pageInfo, ArrayList<BookInfo> bookInfos) {
            page = pageInfo;
            books = bookInfos;
        }

        @Override
        public void onError(String code) {
            error = code;
        }
    }

    /**
     * Unlike Books, these fields are not volatile. The tests read them right after getBookUrl
     * returns.
     */
    static class Text extends Callback2.TextCallback {
        String text;
        String error;

        @Override
        public void onText(String url) {
            text = url;
        }

        @Override
        public void onError(String code) {
            error = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        // pointApp redirects the config URLs and clears the Retrofit client, so every call in the
        // test reaches this server.
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Books bookList() {
        final Books callback = new Books();
        // The keyword holds a space and Chinese text, and the test below checks that it survives
        // encoding into the request JSON.
        BookStoreApi.getInstance().getBookList(callback, "2", "c7", 2, "战争 与和平", "hot", "0");
        // This returns once either field is set, so callers check both. await throws after
        // StartApp.PATIENCE_MILLIS.
        DocsServer.await(() -> callback.books != null || callback.error != null);
        return callback;
    }

    @Test
    public void bookListIsRequestedAndParsed() throws Exception {
        server.on("booklist", "{\"result\":\"0000\",\"body\":{"
                + "\"page_info\":{\"cur_page\":2,\"total_pages\":5,\"total_records\":41},"
                + "\"books\":[{\"book_id\":\"b1\",\"title\":\"Resurrection\"},{\"book_id\":\"b2\",\"title\":\"Ward No. 6\"}]}}");
        Books callback = bookList();

        // The request JSON is in the form's value field, and the keywords inside it are still
        // URL-encoded, hence the decode.
        JSONObject body = server.last("booklist").value().getJSONObject("body");
        assertEquals("c7", body.getString("category_id"));
        assertEquals(2, body.getInt("cur_page"));
        assertEquals("战争 与和平", java.net.URLDecoder.decode(body.getString("keywords"), "UTF-8"));
        assertNull(callback.error);
        assertEquals(2, callback.books.size());
        assertEquals("b1", callback.books.get(0).getBook_id());
        assertEquals("Ward No. 6", callback.books.get(1).getTitle());
        // total_pages 5 in page_info is what PageInfo2.getTotalPages returns.
        assertEquals(5, callback.page.getTotalPages());
    }

    @Test
    public void errorCodeGoesToOnErrorAndAnEmptyBodyGivesNoBooks() {
        // A later on() for the same type replaces this reply, so both halves of the test share one
        // server.
        server.on("booklist", "{\"result\":\"2001\",\"body\":{}}");
        Books failed = bookList();
        assertEquals("2001", failed.error);
        // The result "2001" reaches onError only. onPairedList is not called, so books stays null.
        assertNull(failed.books);

        server.on("booklist", "{\"result\":\"0000\",\"body\":{}}");
        Books empty = bookList();
        assertNull(empty.error);
        // An empty body with "0000" still calls onPairedList, with an empty list and a page of 0
        // total pages.
        assertTrue(empty.books.isEmpty());
        assertEquals(0, empty.page.getTotalPages());
    }

    @Test
    public void downloadAddressOfABoughtBook() throws Exception {
        // Built from server.base, so the download URL points back at the local server.
        server.on("bookurl", "{\"result\":\"0000\",\"body\":{\"download_url\":\"" + server.base + "files/b1.epub\"}}");
        Text callback = new Text();
        BookStoreApi.getInstance().getBookUrl(callback, "1", "b1", "o9");

        JSONObject body = server.last("bookurl").value().getJSONObject("body");
        assertEquals("b1", body.getString("book_id"));
        assertEquals("o9", body.getString("order_id"));
        // text is read with no wait, so the test relies on getBookUrl having delivered its result
        // by the time it returns.
        assertEquals(server.base + "files/b1.epub", callback.text);
        assertNull(callback.error);
    }

    @Test
    public void serverDownEndsInOnError() {
        // Stopped before the call, so the request finds no server to answer it.
        server.stop();
        Text callback = new Text();
        BookStoreApi.getInstance().getBookUrl(callback, "1", "b1", "o9");
        assertNull(callback.text);
        // A failed connection is reported with the code "error".
        assertEquals("error", callback.error);
    }
}
