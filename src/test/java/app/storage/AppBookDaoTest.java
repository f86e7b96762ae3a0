package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notify.BookEntity;
import util.AppContext;

/**
 * The offline shelf-operation log: a row stored the way ShelfSyncManager.logOperation builds it is
 * found again by its operation, file and user, with its fields in place, and is gone once deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBookDaoTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        BookDao.instance = null;
    }

    @Test
    public void loggedOperationIsFoundThenDeleted() {
        BookEntity log = new BookEntity();
        // fileId, control type, isFile, arg1, arg2, time, user id, book type
        log.update("doc42", "star", "true", "1", "folder9", "1700000000000", "7", "5");
        log.setLastSyncTime(1650000000L);
        BookDao dao = BookDao.getInstance();
        dao.insertLog(log);

        BookEntity found = dao.getLogRecord("star", "doc42", "true", 7);
        assertEquals("doc42", found.getTitle());
        assertEquals("1", found.getDescription());
        assertEquals("folder9", found.getLanguage());
        assertEquals("5", found.getEdition());
        assertNull(dao.getLogRecord("star", "doc42", "true", 8));

        dao.deleteLog(found.getBookId());
        assertNull(dao.getLogRecord("star", "doc42", "true", 7));
    }
}
