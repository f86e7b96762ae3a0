/*
 * Exercises ShelfDataParser against the local store and the application's in-memory shelf lists,
 * using cloud replies built as JSON. The folder test seeds BookDao and
 * DocinApplication.mTemporaryFolderData with the same folders, because the parser works on both.
 * The document test seeds only mAllBookData and then reads back the order the parser leaves there.
 * The book and folder helpers fill in just the fields that the parser reads or that the assertions
 * compare.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.cover.PageState;
import app.storage.BookDao;
import util.AppContext;

/**
 * The folder list that the cloud sends after sign-in: a folder the device lacks is added with the
 * id its insert got, one the cloud no longer has is deleted, one matched by name takes the cloud id.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShelfDataParserTest {

    @Test
    public void cloudFolderListReplacesLocalFolders() throws Exception {
        // AppContext must be initialised before BookDao.getInstance is called, since the DAO is
        // built on that context.
        AppContext.init(RuntimeEnvironment.getApplication());
        BookDao dao = BookDao.getInstance();
        ArrayList<PageState> local = new ArrayList<PageState>();
        local.add(folder("Old", 1f, "7", "w-old"));
        // "Notes" has no web id, so the cloud's "Notes" can match it only by name. "Old" has a web
        // id the reply lacks, so it is expected to be deleted.
        local.add(folder("Notes", 2f, "7", ""));
        dao.insertFolders(local);
        // The parser works on the in-memory folder list, so it gets the same rows that were just
        // inserted for user "7".
        DocinApplication.getInstance().mTemporaryFolderData = dao.getFolders("7");

        JSONObject reply = new JSONObject("{\"listroot\":{\"node\":["
                + "{\"name\":\"Notes\",\"invoiceid\":\"w-notes\",\"orderid\":5},"
                + "{\"name\":\"New\",\"invoiceid\":\"w-new\",\"orderid\":3}]}}");
        ShelfDataParser.parseCloudShelf(RuntimeEnvironment.getApplication(), reply, "7");

        assertFalse(dao.hasFolderByWebId("w-old", "7"));
        assertTrue(dao.hasFolderByWebId("w-notes", "7"));
        assertTrue(dao.hasFolderByWebId("w-new", "7"));
        ArrayList<PageState> shelf = DocinApplication.getInstance().mTemporaryFolderData;
        // Two folders remain: the deleted "Old" is gone, and "Notes" was updated in place rather
        // than added a second time.
        assertEquals(2, shelf.size());
        // The assertions expect "New" (orderid 3) ahead of "Notes" (orderid 5).
        PageState added = shelf.get(0);
        assertEquals("New", added.getName());
        // The list entry must carry the row id that the insert produced, which the DAO reports as
        // a string for the web id.
        assertEquals(dao.getFolderIdByWebId("w-new"), "" + added.getId());
        assertEquals("w-notes", shelf.get(1).getWebId());
    }

    /** A new cloud document sorts by its fractional order id; the bundled book stays last, once. */
    @Test
    public void cloudDocumentTakesItsPlaceBesideABundledBook() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        ArrayList<BookMetaInfo> shelf = new ArrayList<BookMetaInfo>();
        // This book (type "101", web id "-100") stands in for the bundled book. Its order 5 would
        // lead a highest-first sort, yet it is expected last.
        shelf.add(book(1, "101", 5f, "-100"));
        shelf.add(book(2, "2", 3.2f, "w-a"));
        DocinApplication.getInstance().mAllBookData = shelf;

        // The new document's orderid 3.5 lies between the existing 3.2 and 5, so the fractional
        // part decides where it goes.
        ShelfDataParser.parseDocuments(RuntimeEnvironment.getApplication(), new JSONObject("{\"listroot\":{\"node\":["
                + "{\"name\":\"New\",\"invoiceid\":\"w-new\",\"document_id\":\"d-new\",\"ext\":\"pdf\",\"orderid\":3.5}]}}"), "7");

        ArrayList<BookMetaInfo> books = DocinApplication.getInstance().mAllBookData;
        // Three books means the bundled one was not added again.
        assertEquals(3, books.size());
        // Here 3.5 sorts ahead of 3.2: the order is highest first, and the fraction is kept rather
        // than truncated to a tie at 3.
        assertEquals("w-new", books.get(0).getBookWebId());
        assertEquals("w-a", books.get(1).getBookWebId());
        assertEquals("-100", books.get(2).getBookWebId());
    }

    private static BookMetaInfo book(long id, String type, float order, String webId) {
        BookMetaInfo b = new BookMetaInfo();
        b.setBookId(id);
        b.setBookType(type);
        b.setBookOrderId(order);
        b.setBookWebId(webId);
        return b;
    }

    private static PageState folder(String name, float order, String user, String webId) {
        PageState f = new PageState();
        f.setName(name);
        f.setOrder(order);
        f.setUserId(user);
        f.setWebId(webId);
        return f;
    }
}
