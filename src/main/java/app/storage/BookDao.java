/*
 * BookDao is a data access object over one local SQLite database. The database holds book rows,
 * folders (the "floder" table), reading positions (the "cursor" table), operation logs, users,
 * events and ad clicks. getInstance creates a single instance lazily, and that instance opens the
 * writable database at once. Methods then get the database from the helper and use raw SQL,
 * ContentValues updates, or compiled statements inside a transaction. The shelf readers map rows
 * through readBook, add upload and source flags, and reset the stored download state when a
 * finished book's file is gone; getAllBooks joins and sorts their output. Many methods are
 * synchronized on the instance, so nested calls between them re-enter the same lock, and close
 * clears the instance so the next getInstance builds a new one.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import ad.AdClickInfo;

import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.cover.BookSorter;
import app.cover.PageState;
import app.notify.BookEntity;
import app.notify.BookFileEntity;
import app.notify.BookInfo;
import app.notify.ReadStatsEntity;
import app.stats.ActionRecord;
import app.util.StringUtils2;

import download2.DownloadListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppContext;
import util.Logger2;

/**
 * Table and column names are written inline in each query string, so renaming a column means
 * editing every string that mentions it. The mapping of a full book row to an object is kept in
 * one place, readBook, and update and insert methods write the same fields back through the
 * matching getters.
 */
public class BookDao {


    /**
     * Shared instance, created by getInstance and cleared by close. It is public and not volatile,
     * so other code should reach it through the synchronized getInstance rather than read the
     * field directly.
     */
    public static BookDao instance;
    /**
     * The helper that owns the connection; close assigns it to a SQLiteOpenHelper variable, so
     * ReaderDatabaseHelper is a subtype of it. After close this field is null, and any later call
     * on the same object throws NullPointerException when it asks for the database.
     */
    public ReaderDatabaseHelper dbHelper;


    public BookDao() {
        // Constructing the helper does not open the file; the getWritableDatabase call that
        // follows opens it at once, so schema creation or upgrade runs inside this constructor
        // rather than during the first query.
        dbHelper = new ReaderDatabaseHelper(AppContext.getContext());
        dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized on the class, so two threads calling together cannot both build a helper. After
     * close has set instance to null, the next call constructs a new object and reopens the
     * database.
     */
    public static synchronized BookDao getInstance() {
        if (null == instance) {
            instance = new BookDao();
        }
        return instance;
    }


    /**
     * Returns the local id of a row whose path matches exactly. The loop has no break, so when
     * several rows share the path the last one the cursor returns wins; -1 means no match. The id
     * passes through getInt before being widened to long.
     */
    public long getBookIdByPath(String bookPath) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE path=?";
        // String.valueOf turns a null path into the text "null", so a null argument matches only a
        // row whose path is literally that text rather than throwing. The other lookups that wrap
        // their arguments in String.valueOf behave the same way.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookPath)});
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }


    /**
     * The break stops at the first row, so the result is true for one or many users with this
     * name. A null userName goes straight into the bind array, and rawQuery rejects null bind
     * values with an exception.
     */
    public boolean isUserExists(String userName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM user WHERE username=?";
        Cursor cursor = db.rawQuery(sql, new String[]{userName});
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;

            break;
        }
        cursor.close();
        return b;

    }


    /**
     * Builds a BookInfo from the first row with this id, or returns null when there is none.
     * Although the query lists many columns, only id, path, name, type, isCloud, folderID, userID,
     * webID, orderID and downloadUrl are copied. Callers that need the rest should use the methods
     * built on readBook, such as getBookByWebId.
     */
    public BookInfo getBookById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE id=" + id;
        Cursor cursor = db.rawQuery(sql, null);
        BookInfo bookInfo = null;
        while (cursor.moveToNext()) {
            bookInfo = new BookInfo();
            long bookId = cursor.getLong(cursor.getColumnIndex("id"));
            String bookPath = cursor.getString(cursor.getColumnIndex("path"));
            String bookName = cursor.getString(cursor.getColumnIndex("name"));
            String bookType = cursor.getString(cursor.getColumnIndex("type"));
            String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
            int folderID = cursor.getInt(cursor.getColumnIndex("folderID"));
            String userID = cursor.getString(cursor.getColumnIndex("userID"));
            String webID = cursor.getString(cursor.getColumnIndex("webID"));
            float order = cursor.getFloat(cursor.getColumnIndex("orderID"));
            String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));

            bookInfo.setBookId(bookId);
            bookInfo.setBookPath(bookPath);
            bookInfo.setBookName(bookName);
            bookInfo.setBookType(bookType);
            bookInfo.setBookIsCloud(isCloud);
            bookInfo.setBookFolderId(folderID);
            bookInfo.setBookUserId(userID);
            bookInfo.setBookWebId(webID);
            bookInfo.setBookOrderId(order);
            bookInfo.setOthersDownloadUrl(downloadUrl);


            break;
        }
        cursor.close();
        return bookInfo;

    }


    /**
     * Sets the AUTOINCREMENT counter that SQLite keeps in sqlite_sequence for the EventData table
     * back to zero, so event ids restart after the table is emptied. clearEventData calls this
     * right after deleting every event row.
     */
    public final void resetBookSequence() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL("update sqlite_sequence set seq=0 where name='EventData'");

    }


    /**
     * Lists the book rows in one folder for all users, with the same fields as getBookById except
     * downloadUrl. There is no ORDER BY, so order is whatever SQLite returns. An empty folder
     * gives an empty list, not null.
     */
    public ArrayList<BookInfo> getBooksInFolder(long folderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE folderID=" + folderId;
        Cursor cursor = db.rawQuery(sql, null);
        BookInfo bookInfo = null;
        ArrayList<BookInfo> books = new ArrayList<BookInfo>();

        while (cursor.moveToNext()) {
            bookInfo = new BookInfo();
            long bookId = cursor.getLong(cursor.getColumnIndex("id"));
            String bookPath = cursor.getString(cursor.getColumnIndex("path"));
            String bookName = cursor.getString(cursor.getColumnIndex("name"));
            String bookType = cursor.getString(cursor.getColumnIndex("type"));
            String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
            int folderID = cursor.getInt(cursor.getColumnIndex("folderID"));
            String userID = cursor.getString(cursor.getColumnIndex("userID"));
            String webID = cursor.getString(cursor.getColumnIndex("webID"));
            float order = cursor.getFloat(cursor.getColumnIndex("orderID"));

            bookInfo.setBookId(bookId);
            bookInfo.setBookPath(bookPath);
            bookInfo.setBookName(bookName);
            bookInfo.setBookType(bookType);
            bookInfo.setBookIsCloud(isCloud);
            bookInfo.setBookFolderId(folderID);
            bookInfo.setBookUserId(userID);
            bookInfo.setBookWebId(webID);
            bookInfo.setBookOrderId(order);
            books.add(bookInfo);
        }
        cursor.close();
        return books;

    }


    /**
     * 更新book表中的下载状态
     *
     * @param userId
     * @param documentid
     * @param state
     * @return
     */
    public synchronized boolean updateDownloadStateByDocument(String userId, String documentid, int state) {
        // Sets downloadState on every row whose documentID and userID both match, and reports true
        // when at least one row changed. Both values go into the bind array, so neither may be
        // null. The shelf readers call this when a finished file is missing and the book has a
        // non-zero documentType with documentFirstCategory "200000".
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("downloadState", state);
        int count = db.update("book", cv, "documentID=? and userID=?", new String[]{documentid, userId});
        return count != 0;
    }

    /**
     * Returns the web id for a document and user, or the empty string when nothing matches.
     * getWebIdById returns null in that case instead, so callers must test each one differently.
     */
    public String getWebIdByDocument(String documentid, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT webID FROM book WHERE documentID=? AND userID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(documentid), String.valueOf(userId)});
        String id = "";
        while (cursor.moveToNext()) {
            id = cursor.getString(0);
            break;
        }
        cursor.close();
        return id;
    }

    /**
     * 更新book表中的下载状态
     *
     * @param userId
     * @param webid
     * @param state
     * @return
     */
    public synchronized boolean updateDownloadStateByWebId(String userId, String webid, int state) {
        // Same as updateDownloadStateByDocument but matched on webID. The shelf readers use it for
        // books that fail the documentType and documentFirstCategory test.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("downloadState", state);
        int count = db.update("book", cv, "webID=? and userID=?", new String[]{webid, userId});
        return count != 0;
    }

    /**
     * Reads webID from the first row with this local id. A missing row and a row that stores NULL
     * in webID both return null, so the two cases look the same to the caller.
     */
    public String getWebIdById(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT webID FROM book WHERE id=" + id;
        Cursor cursor = db.rawQuery(sql, null);
        String webID = null;
        while (cursor.moveToNext()) {
            webID = cursor.getString(0);
            break;
        }
        cursor.close();
        return webID;
    }


    /**
     * 根据书的documentid更新finished字段
     *
     * @param userId
     * @param documentid
     * @param i
     * @return
     */
    public synchronized boolean updateFinishedByDocument(String userId, String documentid, int i) {
        // Writes the finished column, which readBook loads through setProgress, for rows matching
        // document id and user. Returns true when any row changed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("finished", i);
        int count = db.update("book", cv, "documentID=? and userID=?", new String[]{documentid, userId});
        return count != 0;
    }


    /**
     * Returns the reading-position rows of type 1 for a book, newest first by the time column.
     * Columns come from SELECT * by position, 0 to 7, so adding or reordering columns in the
     * cursor table would shift every value into the wrong setter.
     */
    public ArrayList<ReadStatsEntity> getCursorsByBookId(long bookId) {
        ArrayList<ReadStatsEntity> entities = new ArrayList<ReadStatsEntity>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM cursor WHERE bookId=" + bookId + " AND type=1 ORDER BY time DESC";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ReadStatsEntity entity = new ReadStatsEntity();
            // The setters are used under their names as they stand: column 0 goes to setWordCount,
            // column 1 to setChapterCount, and so on up to column 7, which goes to
            // setLastReadTime. getCursorRecord uses the same pairing for positions 0 to 6.
            int id = cursor.getInt(0);
            int tempId = cursor.getInt(1);
            int pageNo = cursor.getInt(2);
            int locationIndex = cursor.getInt(3);
            String preview = cursor.getString(4);
            int time = cursor.getInt(5);
            int paraIndex = cursor.getInt(6);
            long bookid = cursor.getLong(7);
            entity.setWordCount(id);
            entity.setChapterCount(tempId);
            entity.setBookmarkCount(pageNo);
            entity.setNoteCount(locationIndex);
            entity.setRemark(preview);
            entity.setSortOrder(time);
            entity.setHighlightCount(paraIndex);
            entity.setLastReadTime(bookid);

            entities.add(entity);
        }
        cursor.close();
        return entities;
    }

    /**
     * 根据书的webid更新finished字段
     *
     * @param userId
     * @param webid
     * @param i
     * @return
     */
    public synchronized boolean updateFinishedByWebId(String userId, String webid, int i) {
        // Webid-keyed twin of updateFinishedByDocument. Returns true when at least one row of that
        // user changed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("finished", i);
        int count = db.update("book", cv, "webID=? and userID=?", new String[]{webid, userId});
        return count != 0;
    }


    /**
     * Loads the full row through readBook, then sets type and isCloud, which readBook leaves
     * unset. It also sets the version from visibility again. readBook never sets the user id, so
     * that field keeps BookMetaInfo's default. If several rows match, the last one is returned;
     * null means no match.
     */
    public synchronized BookMetaInfo getBookByDocument(String documentid, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM book WHERE documentID=? AND userID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(documentid), String.valueOf(userId)});
        BookMetaInfo bookMetaInfo = null;
        while (cursor.moveToNext()) {
            bookMetaInfo = readBook(cursor);
            String type = cursor.getString(cursor.getColumnIndex("type"));
            bookMetaInfo.setBookType(type);
            String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
            bookMetaInfo.setBookIsCloud(isCloud);
            String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
            bookMetaInfo.setBookVersion(visibility);

        }
        cursor.close();
        return bookMetaInfo;
    }


    /**
     * Moves the given books into folderId in one transaction. One compiled UPDATE is reused, and
     * its bindings are cleared before each book. If any execute throws, the trace is printed and
     * setTransactionSuccessful is skipped, so endTransaction rolls back every move; the caller
     * gets no signal. An empty list commits an empty transaction.
     */
    public synchronized void moveBooksToFolder(ArrayList<BookMetaInfo> books, long folderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update book set folderID=? where id=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (BookMetaInfo bookInfo : books) {
                statement.clearBindings();
                statement.bindLong(1, folderId);
                statement.bindLong(2, bookInfo.getBookId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * Webid-keyed twin of getBookByDocument, filled the same way and with the same last-row-wins
     * rule.
     */
    public synchronized BookMetaInfo getBookByWebId(String webid, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM book WHERE webID=? AND userID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(webid), String.valueOf(userId)});
        BookMetaInfo bookMetaInfo = null;
        while (cursor.moveToNext()) {
            bookMetaInfo = readBook(cursor);
            String type = cursor.getString(cursor.getColumnIndex("type"));
            bookMetaInfo.setBookType(type);
            String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
            bookMetaInfo.setBookIsCloud(isCloud);
            String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
            bookMetaInfo.setBookVersion(visibility);

        }
        cursor.close();
        return bookMetaInfo;

    }


    /**
     * Moves every book in oldFolderId to newFolderId, whatever user owns it. A false return only
     * means the old folder had no rows.
     */
    public synchronized boolean moveFolderBooks(long oldFolderId, long newFolderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("folderID", newFolderId);
        int count = db.update("book", cv, "folderID=?", new String[]{String.valueOf(oldFolderId)});
        return count != 0;
    }


    /**
     * Smallest orderID over all books of all users. MIN always yields exactly one row, so the loop
     * reads that row once; on an empty table the row holds NULL.
     */
    public float getMinOrderId() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT MIN(orderID) FROM book";
        Cursor cursor = db.rawQuery(sql, null);
        float id = 0;
        while (cursor.moveToNext()) {
            id = cursor.getFloat(0);
            break;
        }
        cursor.close();
        return id;

    }


    /**
     * format is always written; path joins the same UPDATE only when updatePath is true, so
     * newPath is ignored otherwise.
     */
    public synchronized boolean updateFormatAndPath(long bookMetaId, String format, boolean updatePath, String newPath) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("format", format);
        if (updatePath) {
            cv.put("path", newPath);
        }

        int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookMetaId)});
        return count != 0;

    }


    /**
     * 获取书架中展示的书的数量
     *
     * @param folderId
     * @param userId
     * @return
     */
    public synchronized int countBooksInFolder(String folderId, String userId) {
        // Counts rows in one folder for exactly this user with visibility '1'. Hidden rows are not
        // counted, and neither are rows stored under user '-1', unlike countBooksInRootFolder.
        // getFolders calls this once per folder while already holding the same lock.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE folderID=? AND userID=? AND visibility='1'";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(folderId), String.valueOf(userId)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    public synchronized boolean updateCloudBook(long userId, long folderId, long bookId, String webId, String documentId,
                                                String orderId, String type, String path, int fileType, boolean documentIsPrivate) {
        // Rewrites the cloud identity of one local row by id. result starts true and is cleared
        // either when no row has this id or when anything in the block throws, so false covers
        // both a missing row and an error.
        boolean result = true;
        try {

            SQLiteDatabase db = dbHelper.getWritableDatabase();


            ContentValues cv = new ContentValues();
            cv.put("userID", userId);
            cv.put("folderID", folderId);
            cv.put("webID", webId);
            cv.put("documentID", documentId);
            // isCloud is forced to "1" whatever the row held before, so a book updated here is
            // counted on the cloud side by hasCloudBooksInFolder.
            cv.put("isCloud", "1");
            cv.put("orderID", orderId);
            cv.put("type", type);

            // 路径为空时不覆盖原有路径
            if (!TextUtils.isEmpty(path)) {
                cv.put("path", path);
            }
            cv.put("fileType", fileType);


            // ContentValues stores a Boolean as integer 1 or 0, which matches readBook's test of 1
            // == document_is_private.
            cv.put("document_is_private", documentIsPrivate);

            int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookId)});
            if (count == 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;


        }
        return result;

    }

    /**
     * Path for a document id across all users; when several rows match, the last one read wins,
     * and "" means no match.
     */
    public String getPathByDocument(String documentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT path FROM book WHERE documentID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(documentId)});
        String bookPath = "";
        while (cursor.moveToNext()) {
            bookPath = cursor.getString(0);
        }
        cursor.close();

        return bookPath;

    }


    /**
     * 比较完整 更新book表，通过id更新
     *
     * @param bookInfo
     * @return
     */
    public synchronized boolean updateBook(BookMetaInfo bookInfo) {

        // Writes every mapped field of the book back to its row by local id. The getters mirror
        // readBook's setters: documentID from getDirName, format from getFileExtension, visibility
        // from getBookVersion, isPushed from getBookFlag, finished from getProgress, fileType from
        // getSyncState. A change to one method must be matched in the other.
        SQLiteDatabase db = dbHelper.getWritableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("path", bookInfo.getBookPath());
        cv.put("name", bookInfo.getBookName());
        cv.put("type", bookInfo.getBookType());
        cv.put("isCloud", bookInfo.getBookIsCloud());
        cv.put("folderID", bookInfo.getBookFolderId());
        cv.put("userID", bookInfo.getBookUserId());
        cv.put("webID", bookInfo.getBookWebId());
        cv.put("documentID", bookInfo.getDirName());
        cv.put("orderID", bookInfo.getBookOrderId());
        cv.put("bookStar", bookInfo.getBookStar());
        // A null cover URL is stored as the empty string rather than NULL.
        if (bookInfo.getBookSltUrl() == null) {
            cv.put("picUrl", "");
        } else {
            cv.put("picUrl", bookInfo.getBookSltUrl());
        }
        cv.put("downloadUrl", bookInfo.getDownloadUrl());
        cv.put("lastOpenTime", bookInfo.getLastOpenTime());
        cv.put("purchasedID", bookInfo.getPurchasedBookID());
        cv.put("purchasedOrderID", bookInfo.getPurchasedOrderID());
        cv.put("format", bookInfo.getFileExtension());
        cv.put("visibility", bookInfo.getBookVersion());
        cv.put("isPushed", bookInfo.getBookFlag());
        // getDownloadState is dereferenced here, so a book whose download state is null makes this
        // method throw NullPointerException.
        cv.put("downloadState", bookInfo.getDownloadState().getValue());
        cv.put("finished", bookInfo.getProgress());
        cv.put("size", bookInfo.getFileSize());
        cv.put("orderDate", bookInfo.getOrderDate());
        cv.put("fileType", bookInfo.getSyncState());
        cv.put("bookPropertyType", bookInfo.getBookPropertyType());
        // The expiry columns are rewritten only for property type 3; other types keep their stored
        // values. Zero is stored as the literal "0", anything else as encrypted decimal text. For
        // example, expiryStart 0 becomes "0" and expiryEnd 1700 becomes the encryption of "1700".
        // isExpired reverses this by treating "0" or empty as zero.
        if (3 == bookInfo.getBookPropertyType()) {
            long expiryStart = bookInfo.getRemoteSize();
            long expiryEnd = bookInfo.getLocalSize();
            long expiryCurrent = bookInfo.getCacheSize();
            cv.put("expiry_start", (0 == expiryStart) ? "0" : CloudSettings.desKey.encrypt(expiryStart + ""));
            cv.put("expiry_end", (0 == expiryEnd) ? "0" : CloudSettings.desKey.encrypt(expiryEnd + ""));
            cv.put("expiry_current", (0 == expiryCurrent) ? "0" : CloudSettings.desKey.encrypt(expiryCurrent + ""));
        }

        int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookInfo.getBookId())});
        return count != 0;

    }


    /**
     * Path for a web id across all users; the last row read wins, and "" means no match.
     */
    public String getPathByWebId(String webID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT path FROM book WHERE webID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(webID)});
        String bookPath = "";
        while (cursor.moveToNext()) {
            bookPath = cursor.getString(0);
        }
        cursor.close();
        return bookPath;
    }


    /**
     * Syncs shelf fields in one transaction, matching each row by webID and userID. bindString
     * rejects null, so a null star, purchased id, category, pay mode, web id or user id throws.
     * That rolls back the whole batch and only prints the trace. Unlike updateBook, the expiry
     * triple is written here whatever the property type, using the same "0"-or-encrypted rule.
     */
    public synchronized void updateBookOrders(ArrayList<BookMetaInfo> metas) {


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update book set orderID=?, bookStar=?, folderID=?, size=?, orderDate=?, bookPropertyType=?, expiry_start=?, expiry_end=?, expiry_current=?, " +
                    "purchasedID=?, document_type=?, document_first_category=?, document_amount=?, document_pay_mode=?, " +
                    "document_is_pay=?, document_is_private=? where webID=? and userID=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (BookMetaInfo bookInfo : metas) {
                statement.clearBindings();
                // The float order is widened to double for binding. The two booleans further down
                // are written as 1 or 0 so that readBook's 1 == tests read them back.
                statement.bindDouble(1, bookInfo.getBookOrderId());
                statement.bindString(2, bookInfo.getBookStar());
                statement.bindLong(3, bookInfo.getBookFolderId());
                statement.bindLong(4, bookInfo.getFileSize());
                statement.bindLong(5, bookInfo.getOrderDate());
                statement.bindLong(6, bookInfo.getBookPropertyType());
                statement.bindString(7, (0 == bookInfo.getRemoteSize()) ? "0" : CloudSettings.desKey.encrypt(bookInfo.getRemoteSize() + ""));
                statement.bindString(8, (0 == bookInfo.getLocalSize()) ? "0" : CloudSettings.desKey.encrypt(bookInfo.getLocalSize() + ""));
                statement.bindString(9, (0 == bookInfo.getCacheSize()) ? "0" : CloudSettings.desKey.encrypt(bookInfo.getCacheSize() + ""));
                statement.bindString(10, bookInfo.getPurchasedBookID());
                statement.bindLong(11, bookInfo.documentType);
                statement.bindString(12, bookInfo.documentFirstCategory);
                statement.bindLong(13, bookInfo.documentAmount);
                statement.bindString(14, bookInfo.documentPayMode);
                statement.bindLong(15, bookInfo.documentIsPay ? 1 : 0);
                statement.bindLong(16, bookInfo.documentIsPrivate ? 1 : 0);
                statement.bindString(17, bookInfo.getBookWebId());
                statement.bindString(18, bookInfo.getBookUserId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * Defaults to "1" when no row matches, so an unknown document reads as visible. When several
     * rows match, the last one wins.
     */
    public String getVisibility(String userId, String documentId) {
        String visibility = "1";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT visibility FROM book WHERE documentID=? AND userID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(documentId), String.valueOf(userId)});

        while (cursor.moveToNext()) {
            visibility = cursor.getString(cursor.getColumnIndex("visibility"));
        }
        cursor.close();
        return visibility;


    }


    /**
     * Besides the pay flag, this overwrites webID with the given value; passing null stores NULL
     * there.
     */
    public synchronized boolean updatePayFlag(long bookID, String webID, boolean isPay) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("webID", webID);
        cv.put("document_is_pay", isPay ? 1 : 0);

        int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookID)});
        return count != 0;

    }


    /**
     * Id of the log row with this control type and file id. contrlType is bound while webid is
     * concatenated as a number. Returns 0, not -1, when nothing matches, and the last row when
     * several do.
     */
    public long getLogId(String contrlType, long webid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM log WHERE contrlType=? and fileId=" + webid;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contrlType)});
        long id = 0;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }


    /**
     * Sets webID on the rows of one user and document. Returns true when at least one row changed.
     */
    public synchronized boolean updateWebIdByDocument(String webId, String longSignOnField1, String docId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("webID", webId);

        int count = db.update("book", cv, "userID=? AND documentID=?", new String[]{longSignOnField1, docId});
        return count != 0;

    }


    /**
     * Looks up a folder by its web id and returns its local id as text, for example 12 becomes
     * "12". Returns "0" when absent and the last row when several match.
     */
    public String getFolderIdByWebId(String webId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select id from floder where webID = ?", new String[]{webId});

        String id = "0";
        while (cursor.moveToNext()) {
            id = "" + cursor.getInt(0);
        }
        cursor.close();
        return id;
    }


    /**
     * Only rows of this document whose type is '5' are converted to type '2', and their user and
     * web id are set at the same time. Rows of other types are left alone, so false may simply
     * mean none had type '5'.
     */
    public synchronized boolean updateBookToType2(String documentId, String webId, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("userID", userId);
        cv.put("webID", webId);
        cv.put("type", "2");


        int count = db.update("book", cv, "documentID=? AND type='5'", new String[]{String.valueOf(documentId)});
        return count != 0;

    }


    /**
     * True when the folder holds any cloud-side book. That is a row of type '1', '3', '6' or '7'
     * with isCloud '1', or a row of type '2', '11', '12', '13' or '14' whatever its isCloud. Books
     * of every user count.
     */
    public boolean hasCloudBooksInFolder(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE ((type in ('1', '3', '6', '7') AND isCloud='1') OR (type in ('2', '11', '12', '13', '14')) ) AND folderID=" + id;

        Cursor cursor = db.rawQuery(sql, null);
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;

    }


    public synchronized boolean updateIsCloud(long bookId, String isCloud) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("isCloud", isCloud);

        int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookId)});
        return count != 0;

    }


    /**
     * True when the folder holds any book of type '1', '101', '15', '3', '6' or '7' with isCloud
     * '0'. This is the same type list that updateFolderUserAndId moves.
     */
    public boolean hasLocalBooksInFolder(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE type in ('1', '101', '15', '3', '6', '7') " +
                " AND isCloud='0' AND folderID=" + id;

        Cursor cursor = db.rawQuery(sql, null);
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;
    }


    /**
     * Updates isPushed, which readBook loads as the book flag, for one user and document.
     */
    public synchronized boolean updatePushed(String longSignOnField1, String docId, String isPushed) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isPushed", isPushed);
        int count = db.update("book", cv, "userID=? and documentID=?", new String[]{longSignOnField1, docId});
        return count != 0;

    }


    /**
     * Folder id by exact name over all users; -1 when absent, the last row when several match.
     */
    public long getFolderIdByName(String folderName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM floder WHERE name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(folderName)});
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        return id;
    }


    public synchronized boolean updateLastOpenTime(long lastOpenTime, long bookId) {


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("lastOpenTime", lastOpenTime);
        int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookId)});
        return count != 0;


    }


    /**
     * Lists one user's folders ordered by orderId. Columns are read by position, 0 to 4, as id,
     * name, order, user id and web id, so the floder column order must stay fixed; insertFolders
     * relies on it too. The row with id 0 is skipped, and each folder gets its visible book count
     * from countBooksInFolder.
     */
    public synchronized ArrayList<PageState> getFolders(String userId) {
        ArrayList<PageState> folders = new ArrayList<PageState>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM floder WHERE userID=? ORDER BY orderId";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        while (cursor.moveToNext()) {
            PageState pageState = new PageState();
            long folderId = cursor.getLong(0);
            if (folderId == 0) {
                continue;
            }
            String folderName = cursor.getString(1);
            float order = cursor.getFloat(2);
            String userID = cursor.getString(3);
            String webID = cursor.getString(4);
            pageState.setId(folderId);
            pageState.setName(folderName);
            pageState.setOrder(order);
            pageState.setWebId(webID);
            pageState.setUserId(userID);
            // folderId + "" converts the long to the text that countBooksInFolder binds, so folder
            // 12 is queried as "12".
            pageState.update(countBooksInFolder(folderId + "", userId), false);

            folders.add(pageState);
        }
        cursor.close();
        return folders;


    }


    public synchronized boolean updateOrderDate(long bookId, long dateTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("orderDate", dateTime);
        int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookId)});
        return count != 0;

    }


    /**
     * The maximum is read with getLong, so a fractional maximum such as 3.5 comes back as 3 before
     * it is widened to the float result.
     */
    public float getMaxFolderOrderId() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT MAX(orderId) FROM floder";
        Cursor cursor = db.rawQuery(sql, null);
        long id = 0;
        while (cursor.moveToNext()) {
            id = cursor.getLong(0);
            break;
        }
        cursor.close();
        return id;

    }


    /**
     * Document-keyed form of updateOrderDate, limited to one user.
     */
    public synchronized boolean updateOrderDateByDocument(String longSignOnField1, String docId, long dateTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("orderDate", dateTime);
        int count = db.update("book", cv, "userID=? and documentID=?", new String[]{longSignOnField1, docId});
        return count != 0;

    }


    /**
     * Folder ids -2, -1 and -5 are virtual shelves and get fixed labels without a query. The shelf
     * readers use -2 and -1 as the whole shelf and the starred list. Any other id is looked up in
     * floder, and an unknown id returns "".
     */
    public String getFolderName(long folderId) {
        if (folderId == -2) {
            return "我的书房";

        }
        if (folderId == -1) {
            return "已加星";
        }
        if (folderId == -5) {
            return "已购买";
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT name FROM floder WHERE id=" + folderId;
        Cursor cursor = db.rawQuery(sql, null);
        String bookName = "";
        while (cursor.moveToNext()) {
            bookName = cursor.getString(0);
            break;
        }
        cursor.close();
        return bookName;
    }


    /**
     * Replaces the path of one row. readBook derives the extension from this path whenever the
     * format column is empty.
     */
    public synchronized boolean updatePath(long bookId, String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("path", path);


        int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookId)});
        return count != 0;

    }


    /**
     * Owner of a folder, read as long; 0 when no folder has this id.
     */
    public long getFolderUserId(long longFolderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT userID FROM floder WHERE id=" + longFolderId;
        Cursor cursor = db.rawQuery(sql, null);
        long userId = 0;
        while (cursor.moveToNext()) {
            userId = cursor.getLong(0);
            break;
        }
        cursor.close();
        return userId;
    }


    /**
     * Sets property type, purchase order id, download state and finished for one user and document
     * in a single UPDATE, so the four change together.
     */
    public synchronized boolean updateBookProperties(String userId, String docId, int bookPropertyType, String purchasedOrderID, int downloadState, int finished) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bookPropertyType", bookPropertyType);
        cv.put("purchasedOrderID", purchasedOrderID);
        cv.put("downloadState", downloadState);
        cv.put("finished", finished);
        int count = db.update("book", cv, "userID=? and documentID=?", new String[]{userId, docId});
        return count != 0;

    }


    /**
     * Folder web id as stored; "0" when no folder has this id, and null when the folder exists but
     * its webID is NULL.
     */
    public String getFolderWebId(long longFolderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT webID FROM floder WHERE id=" + longFolderId;
        Cursor cursor = db.rawQuery(sql, null);
        String webId = "0";
        while (cursor.moveToNext()) {
            webId = cursor.getString(0);
            break;
        }
        cursor.close();
        return webId;
    }


    /**
     * Changes only bookPropertyType. updateBook and insertBooks read this value to decide how
     * expiry columns are written.
     */
    public synchronized boolean updateBookPropertyType(String longSignOnField1, String docId, int bookPropertyType) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("bookPropertyType", bookPropertyType);

        int count = db.update("book", cv, "userID=? and documentID=?", new String[]{longSignOnField1, docId});
        return count != 0;

    }


    /**
     * Sets the purchase order id for one user and document. Returns true when at least one row
     * changed.
     */
    public synchronized boolean updatePurchasedOrderId(String longSignOnField1, String docId, String purchasedOrderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("purchasedOrderID", purchasedOrderId);
        int count = db.update("book", cv, "userID=? and documentID=?", new String[]{longSignOnField1, docId});
        return count != 0;

    }


    /**
     * Returns the most recently opened book of the user among rows whose xmly_tracks is above 0.
     * LIMIT 1 means only the top row is examined. Since rows are sorted by lastOpenTime
     * descending, a top value of 0 means no matching row has a positive time, and null is
     * returned. deleteBooks relies on this to protect the last book opened.
     */
    public synchronized BookMetaInfo getLastOpenedBook(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM book WHERE xmly_tracks > 0 AND userID=? ORDER BY lastOpenTime DESC" + " LIMIT 1";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        BookMetaInfo bookMetaInfo = null;
        while (cursor.moveToNext()) {
            long lastOpenTime = cursor.getLong(cursor.getColumnIndex("lastOpenTime"));
            if (lastOpenTime > 0) {
                bookMetaInfo = readBook(cursor);
                String type = cursor.getString(cursor.getColumnIndex("type"));
                bookMetaInfo.setBookType(type);
                String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
                bookMetaInfo.setBookIsCloud(isCloud);
                String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
                bookMetaInfo.setBookVersion(visibility);
            }

        }
        cursor.close();
        return bookMetaInfo;
    }


    /**
     * Stores a size for one row. The shelf readers replace it in memory with the real file length
     * whenever the file exists.
     */
    public synchronized boolean updateSize(long bookID, long size) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("size", size);

        int count = db.update("book", cv, "id=?", new String[]{String.valueOf(bookID)});
        return count != 0;

    }


    /**
     * Returns the footmark record, type 3, for a book from its first row only. Positions 0 to 6
     * use the same setters as getCursorsByBookId; position 7 is not read, so setLastReadTime is
     * not called. Returns null when the book has no such row; deleteFootmark removes the same
     * rows.
     */
    public ReadStatsEntity getCursorRecord(long bookId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM cursor WHERE bookId=" + bookId + " AND type=3";
        Cursor cursor = db.rawQuery(sql, null);
        ReadStatsEntity entity = null;

        while (cursor.moveToNext()) {
            entity = new ReadStatsEntity();
            int id = cursor.getInt(0);
            int tempId = cursor.getInt(1);
            int pageNo = cursor.getInt(2);
            int locationIndex = cursor.getInt(3);
            String preview = cursor.getString(4);
            int time = cursor.getInt(5);
            int paraIndex = cursor.getInt(6);
            entity.setWordCount(id);
            entity.setChapterCount(tempId);
            entity.setBookmarkCount(pageNo);
            entity.setNoteCount(locationIndex);
            entity.setRemark(preview);
            entity.setSortOrder(time);
            entity.setHighlightCount(paraIndex);

            break;
        }
        cursor.close();
        return entity;
    }


    /**
     * Rewrites type, web id, order date, property type and the encoded expiry triple for the row
     * whose documentID equals bookMetaInfo.getDirName() under the given user. Zero is stored as
     * "0" and other values as encrypted decimal text, as in updateBook.
     */
    public synchronized boolean updateBookExpiryInfo(String longSignOnField1, BookMetaInfo bookMetaInfo, long expiry_start, long expiry_end, long expiry_current) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("type", bookMetaInfo.getBookType());
        cv.put("webID", bookMetaInfo.getBookWebId());
        cv.put("orderDate", bookMetaInfo.getOrderDate());
        cv.put("bookPropertyType", bookMetaInfo.getBookPropertyType());
        cv.put("expiry_start", (0 == expiry_start) ? "0" : CloudSettings.desKey.encrypt(expiry_start + ""));
        cv.put("expiry_end", (0 == expiry_end) ? "0" : CloudSettings.desKey.encrypt(expiry_end + ""));
        cv.put("expiry_current", (0 == expiry_current) ? "0" : CloudSettings.desKey.encrypt(expiry_current + ""));
        int count = db.update("book", cv, "userID=? and documentID=?", new String[]{longSignOnField1, bookMetaInfo.getDirName()});
        return count != 0;
    }


    /**
     * True only when the folder's first row holds a numeric webID above zero. For example "57"
     * gives true, while "0", "-3", "" or NULL give false, and no row at all also gives false.
     */
    public boolean isFolderLinked(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT webID FROM floder WHERE id=" + id;

        Cursor cursor = db.rawQuery(sql, null);
        boolean b = false;
        while (cursor.moveToNext()) {

            // Long.valueOf throws NumberFormatException on text such as "abc", and nothing here
            // catches it, so the exception reaches the caller and the cursor is not closed.
            if (TextUtils.isEmpty(cursor.getString(0))) {
                b = false;

            } else if (Long.valueOf(cursor.getString(0)) > 0) {

                b = true;
            }

            break;
        }
        cursor.close();
        return b;
    }


    /**
     * Fetches a log row by control type, file id, isFile flag and user. The first three are bound;
     * userId is concatenated as a number. Positions 0 to 8 go to BookEntity setters with the same
     * pairing as getLogs, without orderDate. The last match wins, and null means none.
     */
    public synchronized BookEntity getLogRecord(String contrlType, String fileId, String isFile, long userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM log WHERE contrlType=? and fileId=? and isFile=? and userId=" + userId;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contrlType), String.valueOf(fileId), String.valueOf(isFile)});

        BookEntity bookEntity = null;
        while (cursor.moveToNext()) {

            bookEntity = new BookEntity();
            long id = cursor.getLong(0);
            String logFileId = cursor.getString(1);
            String controlType = cursor.getString(2);
            String isFile1 = cursor.getString(3);
            String arg1 = cursor.getString(4);
            String arg2 = cursor.getString(5);
            String time = cursor.getString(6);
            String userId2 = cursor.getString(7);
            String bookType = cursor.getString(8);
            bookEntity.setBookId(id);
            bookEntity.setTitle(logFileId);
            bookEntity.setAuthor(controlType);
            bookEntity.setCategory(isFile1);
            bookEntity.setDescription(arg1);
            bookEntity.setLanguage(arg2);
            bookEntity.setPublisher(time);
            bookEntity.setIsbn(userId2);
            bookEntity.setEdition(bookType);
        }
        cursor.close();
        return bookEntity;
    }


    /**
     * Expiry-only form of updateBookExpiryInfo, matched by user and document id, with the same
     * "0"-or-encrypted encoding.
     */
    public synchronized boolean updateExpiry(String longSignOnField1, String docId, long expiry_start, long expiry_end, long expiry_current) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();


        ContentValues cv = new ContentValues();


        cv.put("expiry_start", (0 == expiry_start) ? "0" : CloudSettings.desKey.encrypt(expiry_start + ""));
        cv.put("expiry_end", (0 == expiry_end) ? "0" : CloudSettings.desKey.encrypt(expiry_end + ""));
        cv.put("expiry_current", (0 == expiry_current) ? "0" : CloudSettings.desKey.encrypt(expiry_current + ""));

        int count = db.update("book", cv, "userID=? and documentID=?", new String[]{longSignOnField1, docId});
        return count != 0;

    }


    /**
     * Empties EventData and then resets its AUTOINCREMENT counter through resetBookSequence. The
     * two statements run outside a transaction, so a failure between them leaves the table empty
     * with the counter unchanged.
     */
    public void clearEventData() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL("DELETE FROM EventData;");

        resetBookSequence();
    }


    /**
     * All log rows of one control type for a user, in table order. Positions 0 to 9 go to
     * setBookId, setTitle, setAuthor, setCategory, setDescription, setLanguage, setPublisher,
     * setIsbn, setEdition and setLastSyncTime. insertLog writes the named columns in the same
     * pairing, so getTitle carries the file id and getIsbn the user id.
     */
    public synchronized ArrayList<BookEntity> getLogs(String docin_event, long uid) {
        ArrayList<BookEntity> entities = new ArrayList<BookEntity>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM log WHERE contrlType=? and userId=" + uid + "";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(docin_event)});

        BookEntity bookEntity = null;
        while (cursor.moveToNext()) {
            bookEntity = new BookEntity();
            long id = cursor.getLong(0);
            String fileId = cursor.getString(1);
            String controlType = cursor.getString(2);
            String isFile = cursor.getString(3);
            String arg1 = cursor.getString(4);
            String arg2 = cursor.getString(5);
            String time = cursor.getString(6);
            String userId = cursor.getString(7);
            String bookType = cursor.getString(8);
            long orderDate = cursor.getLong(9);
            bookEntity.setBookId(id);
            bookEntity.setTitle(fileId);
            bookEntity.setAuthor(controlType);
            bookEntity.setCategory(isFile);
            bookEntity.setDescription(arg1);
            bookEntity.setLanguage(arg2);
            bookEntity.setPublisher(time);
            bookEntity.setIsbn(userId);
            bookEntity.setEdition(bookType);
            bookEntity.setLastSyncTime(orderDate);
            entities.add(bookEntity);
        }
        cursor.close();
        return entities;

    }


    /**
     * Sets star values in one transaction and reports success. Each star text is parsed with
     * Long.parseLong, so "1" stores 1. "" or "yes" throws, rolls back every row of the batch and
     * returns false. An empty list returns true.
     */
    public synchronized boolean updateBookStars(ArrayList<BookMetaInfo> bookInfos) {
        boolean flag = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update book set bookStar=? where id=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (BookMetaInfo bookInfo : bookInfos) {
                statement.clearBindings();
                statement.bindLong(1, Long.parseLong(bookInfo.getBookStar()));
                statement.bindLong(2, bookInfo.getBookId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            db.endTransaction();
        }
        return flag;
    }


    /**
     * Closes the helper and clears both fields; the null check makes a second call a no-op. Code
     * still holding this object afterwards fails on the null dbHelper, so callers must go back
     * through getInstance.
     */
    public synchronized void close() {
        SQLiteOpenHelper helper = dbHelper;
        if (helper != null) {
            helper.close();
            dbHelper = null;
        }
        instance = null;
    }


    /**
     * Up to four recently opened visible books of one user. The LIMIT is applied in SQL before the
     * Java filters, so rows with lastOpenTime 0 or placeholder books still use up slots and fewer
     * than four may come back. The version is forced to "1", matching the visibility filter, and
     * purchase ids are copied because readBook skips them.
     */
    public synchronized ArrayList<BookMetaInfo> getRecentBooks(String userId) {
        ArrayList<BookMetaInfo> books = new ArrayList<BookMetaInfo>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM book WHERE userID=? AND visibility='1' ORDER BY lastOpenTime DESC LIMIT 4";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        while (cursor.moveToNext()) {
            long lastOpenTime = cursor.getLong(cursor.getColumnIndex("lastOpenTime"));
            if (lastOpenTime == 0) {
                continue;
            }
            BookMetaInfo bookMetaInfo = readBook(cursor);
            if (bookMetaInfo.isPlaceholder()) {
                continue;
            }
            String type = cursor.getString(cursor.getColumnIndex("type"));
            bookMetaInfo.setBookType(type);
            bookMetaInfo.setBookIsCloud(cursor.getString(cursor.getColumnIndex("isCloud")));
            bookMetaInfo.setBookVersion("1");
            bookMetaInfo.setPurchasedBookID(cursor.getString(cursor.getColumnIndex("purchasedID")));
            bookMetaInfo.setPurchasedOrderID(cursor.getString(cursor.getColumnIndex("purchasedOrderID")));
            // 类型13、14、11、15不检查本地文件
            if (!"13".equals(type) && !"14".equals(type) && !"11".equals(type) && !"15".equals(type)) {
                // The book is added before the file check, so the state reset below still reaches
                // the caller through the same object. If the file is missing and the stored state
                // is DOWNLOAD_FINISH, the state becomes DOWNLOAD_NO in memory and in the table.
                // The update is matched by document when documentType is non-zero and
                // documentFirstCategory is "200000", otherwise by web id. A null path makes the
                // File constructor throw.
                File file = new File(bookMetaInfo.getBookPath());
                books.add(bookMetaInfo);
                if (file.exists() || bookMetaInfo.getDownloadState() != DownloadListener.DownloadStatus.DOWNLOAD_FINISH) {
                    continue;
                }
                DownloadListener.DownloadStatus status = DownloadListener.DownloadStatus.DOWNLOAD_NO;
                bookMetaInfo.setDownloadStateByCode(status.getValue());
                if (0 != bookMetaInfo.documentType && "200000".equals(bookMetaInfo.documentFirstCategory)) {
                    updateDownloadStateByDocument(userId, bookMetaInfo.getDirName(), status.getValue());
                    continue;
                }
                updateDownloadStateByWebId(userId, bookMetaInfo.getBookWebId(), status.getValue());
                continue;
            }
            // Types 13, 14, 11 and 15 are added as read, with no file check and no download-state
            // change.
            books.add(bookMetaInfo);
        }
        cursor.close();
        Logger2.log("recentopen", "最近打开的书:" + books.size());
        return books;
    }


    /**
     * In one transaction, reassigns to userId every book in each given folder; each page's
     * getConfigId supplies the folder id. A failure rolls back all folders and is only printed.
     */
    public synchronized void updateBookUserByFolders(ArrayList<PageState> folderInfos, long userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update book set userID=? where folderID=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (PageState pageInfo : folderInfos) {
                statement.clearBindings();
                statement.bindLong(1, userId);
                statement.bindLong(2, pageInfo.getConfigId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Deletes one reading-position row by its own id, whatever its type.
     */
    public synchronized void deleteCursor(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("cursor", "id=?", new String[]{"" + id});
    }


    /**
     * Counts visible starred books owned by this user or stored under user '-1', across all
     * folders.
     */
    public int countStarredBooks(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE bookStar=1" + " AND (userID=?" + " OR userID='-1')" + " AND visibility='1'";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        int count = cursor.getCount();
        cursor.close();
        return count;

    }


    /**
     * Moves to newUserID the books in this folder that belong to userId; books of other users in
     * the same folder stay as they are.
     */
    public synchronized boolean moveBooksToUser(long folderId, long newUserID, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("userID", newUserID);

        int count = db.update("book", cv, "folderID=? AND userID=?", new String[]{String.valueOf(folderId), userId});
        return count != 0;

    }


    /**
     * 删除书的足迹记录（type=3）
     *
     * @param bookId
     */
    public void deleteFootmark(long bookId) {
        // Removes only type 3 rows, the ones getCursorRecord reads, so type 1 positions from
        // getCursorsByBookId remain.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("cursor", "bookId=? AND type=?", new String[]{"" + bookId, "3"});
    }


    /**
     * Counts visible books in folder 0 owned by this user or by '-1'.
     */
    public int countBooksInRootFolder(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE folderID=0 AND (userID=? OR userID='-1') AND visibility='1'";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Every book in folder `from`, whatever its current owner, gets user id `to`.
     */
    public synchronized boolean updateUserIdByFolder(long from, long to) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("userID", to);
        int count = db.update("book", cv, "folderID=?", new String[]{String.valueOf(from)});

        return count != 0;
    }


    /**
     * getAdStatistics hands clickId out as text, and that text is what this binds to delete the
     * row.
     */
    public synchronized boolean deleteAdStatistic(String clickId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "clickId=?";
        String[] whereArgs = {clickId};
        int count = db.delete("AdStatisticsData", whereClause, whereArgs);
        return count != 0;

    }


    /**
     * Uses the readable database, unlike the methods around it. Positions 0 to 8 go to
     * BookFileEntity setters as they stand, for example column 2 to setFileName and column 6 to
     * setUrl. The last matching row wins, and null means no user has this state.
     */
    public synchronized BookFileEntity getUserByState(int state) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from user where state=?", new String[]{String.valueOf(state)});
        BookFileEntity entity = null;
        while (cursor.moveToNext()) {
            entity = new BookFileEntity();
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            String password = cursor.getString(2);
            String webId = cursor.getString(3);
            String state1 = cursor.getString(4);
            String nickname = cursor.getString(5);

            String uid = cursor.getString(6);
            String channel = cursor.getString(7);

            entity.setFileSize(id);
            entity.setFilePath(name);
            entity.setFileName(password);
            entity.setMd5(webId);
            entity.setFileType(state1);
            entity.setChecksum(nickname);

            entity.setUrl(uid);
            entity.setFileHash(channel);

            String cmobile_user_id = cursor.getString(8);
            // Column 8 is copied to setEtag only when non-empty, so an empty or NULL value leaves
            // the entity's default untouched.
            if (!StringUtils2.isEmpty(cmobile_user_id)) {
                entity.setEtag(cmobile_user_id);
            }

        }

        cursor.close();
        return entity;
    }


    /**
     * In one transaction, sets userID to the given webId text on each listed book, matched by
     * local id. A null webId makes bindString throw and rolls back the batch.
     */
    public synchronized void updateUserIdByBooks(ArrayList<BookMetaInfo> books, String webId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update book set userID=? where id=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (BookMetaInfo bookInfo : books) {
                statement.clearBindings();
                statement.bindString(1, webId);
                statement.bindLong(2, bookInfo.getBookId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }


    /**
     * 根据userId，webId删除book表中的数据
     *
     * @param userId
     * @param webId
     * @return
     */
    public synchronized boolean deleteBookByUserWebId(String userId, String webId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "userID=? and webID=?";
        String[] whereArgs = {userId, webId};
        int count = db.delete("book", whereClause, whereArgs);
        return count != 0;

    }


    /**
     * Records one ad click in a transaction and returns the new row id, or -1 if it failed.
     * Position 1 is never bound, so SQLite gets NULL there; positions 2 to 5 take click type,
     * timestamp, ad id and position. The five placeholders must match the table's column count,
     * and a null timestamp or ad id makes bindString throw.
     */
    public synchronized long insertAdStatistic(AdClickInfo entity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        try {
            // 开启事务
            db.beginTransaction();
            String sql = "INSERT INTO AdStatisticsData VALUES(?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);

            statement.clearBindings();

            statement.bindLong(2, entity.clickType);
            statement.bindString(3, entity.timestamp);
            statement.bindString(4, entity.adId);
            statement.bindLong(5, entity.adPosition);
            id = statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return id;
    }


    /**
     * 更新book表中的visibility和folderId
     *
     * @param userId
     * @param xmlyId
     * @param visibility
     * @param folderId
     * @return
     */
    public synchronized boolean updateVisibilityAndFolder(String userId, String xmlyId, String visibility, long folderId) {
        // Changes visibility and folder for one user's rows with this xmly_id. deleteBooks passes
        // "0" and folder 0 to hide the last-opened book instead of deleting it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("visibility", visibility);
        cv.put("folderID", folderId);
        int count = db.update("book", cv, "userID=? and xmly_id=?", new String[]{userId, xmlyId});
        return count != 0;

    }


    /**
     * Deletes the listed books by id in one transaction, except the book getLastOpenedBook returns
     * for the current user, which is hidden and moved to folder 0. That keeps its row, and its
     * place as last opened, in the table. The user id is userScore when syncUserInfo returns true,
     * else "-1".
     */
    public synchronized void deleteBooks(ArrayList<BookMetaInfo> books) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();
            String sql = "delete from book where id=?";
            SQLiteStatement statement = db.compileStatement(sql);


            UserAccountManager mgr = new UserAccountManager(AppContext.getContext());
            String userId = (mgr.syncUserInfo()) ? mgr.userScore : "-1";

            // getLastOpenedBook is synchronized on this same object, so the lock is re-entered.
            // Its result type is assigned to BookInfo, so BookMetaInfo is a BookInfo subtype.
            BookInfo lastBook = getLastOpenedBook(userId);

            for (BookMetaInfo bookInfo : books) {

                // 最后打开的书只隐藏，不删除
                if (lastBook != null && bookInfo.getBookId() == lastBook.getBookId()) {
                    // This update uses the same database on the same thread, so it joins the open
                    // transaction and is rolled back together with the deletes if a later book
                    // throws.
                    updateVisibilityAndFolder(userId, bookInfo.xmlyId, "0", 0);
                } else {
                    statement.clearBindings();
                    statement.bindLong(1, bookInfo.getBookId());
                    statement.execute();
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * Inserts books in one transaction without a column list, so the 37 placeholders follow the
     * table's column order. Positions 1 and 10 are left unbound and receive NULL. Returns the row
     * id of the last inserted book, or -1 for an empty list or any failure; on failure the
     * rollback keeps none of the batch.
     */
    public synchronized long insertBooks(ArrayList<BookMetaInfo> books) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        try {
            // 开启事务
            db.beginTransaction();
            String sql = "INSERT INTO book VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);
            for (BookMetaInfo bookMetaInfo : books) {
                statement.clearBindings();
                statement.bindString(2, bookMetaInfo.getBookPath());
                statement.bindString(3, bookMetaInfo.getBookName());
                statement.bindString(4, bookMetaInfo.getBookType());
                statement.bindString(5, bookMetaInfo.getBookIsCloud());
                statement.bindLong(6, bookMetaInfo.getBookFolderId());
                statement.bindString(7, bookMetaInfo.getBookUserId());
                statement.bindString(8, bookMetaInfo.getBookWebId());
                statement.bindDouble(9, bookMetaInfo.getBookOrderId());
                statement.bindString(11, bookMetaInfo.getBookStar());
                Logger2.log("slt", "slturl: " + bookMetaInfo.getBookSltUrl());
                if (bookMetaInfo.getBookSltUrl() == null) {
                    statement.bindString(12, "");
                } else {
                    statement.bindString(12, bookMetaInfo.getBookSltUrl());
                }
                statement.bindString(13, bookMetaInfo.getDownloadUrl());
                // 只有类型11和15保留lastOpenTime
                boolean temp = "11".equals(bookMetaInfo.getBookType());
                // Only types "11" and "15" keep their lastOpenTime; every other type is stored
                // with 0. The shelf readers then show the book as new, and getRecentBooks skips
                // it. For example, a type "3" book carrying lastOpenTime 5000 is stored with 0.
                if (!temp
                        && !"15".equals(bookMetaInfo.getBookType())) {
                    statement.bindLong(14, 0);
                } else {
                    statement.bindLong(14, bookMetaInfo.getLastOpenTime());
                }
                statement.bindString(15, bookMetaInfo.getPurchasedBookID());
                statement.bindString(16, bookMetaInfo.getPurchasedOrderID());
                statement.bindString(17, bookMetaInfo.getDirName());
                statement.bindString(18, bookMetaInfo.getFileExtension());
                statement.bindString(19, bookMetaInfo.getBookVersion());
                statement.bindString(20, bookMetaInfo.getBookFlag());
                statement.bindLong(21, bookMetaInfo.getDownloadState().getValue());
                statement.bindLong(22, bookMetaInfo.getProgress());
                statement.bindLong(23, bookMetaInfo.getFileSize());
                statement.bindLong(24, bookMetaInfo.getOrderDate());
                statement.bindLong(25, bookMetaInfo.getSyncState());
                statement.bindLong(26, bookMetaInfo.getBookPropertyType());
                // Expiry columns here are written whatever the property type: "0" for zero,
                // otherwise the encrypted decimal text.
                statement.bindString(27, 0 == bookMetaInfo.getRemoteSize() ? "0" : CloudSettings.desKey.encrypt(bookMetaInfo.getRemoteSize() + ""));
                statement.bindString(28, 0 == bookMetaInfo.getLocalSize() ? "0" : CloudSettings.desKey.encrypt(bookMetaInfo.getLocalSize() + ""));
                statement.bindString(29, 0 == bookMetaInfo.getCacheSize() ? "0" : CloudSettings.desKey.encrypt(bookMetaInfo.getCacheSize() + ""));

                statement.bindLong(30, bookMetaInfo.documentType);
                statement.bindString(31, bookMetaInfo.documentFirstCategory);
                statement.bindLong(32, bookMetaInfo.documentAmount);
                statement.bindString(33, bookMetaInfo.documentPayMode);
                statement.bindString(34, bookMetaInfo.xmlyId);
                statement.bindLong(35, bookMetaInfo.xmlyTracks);
                statement.bindLong(36, bookMetaInfo.documentIsPay ? 1 : 0);
                statement.bindLong(37, bookMetaInfo.documentIsPrivate ? 1 : 0);

                id = statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            id = -1;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return id;
    }


    /**
     * Shelf readers skip rows stored with visibility '0' unless their keep-hidden flag is set, and
     * the counters include only '1'.
     */
    public synchronized boolean updateVisibilityByDocument(String userId, String docId, String visibility) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("visibility", visibility);
        int count = db.update("book", cv, "userID=? and documentID=?", new String[]{userId, docId});
        return count != 0;

    }


    /**
     * 删除floder表中指定的一条数据
     *
     * @param folderId
     * @return
     */
    public synchronized boolean deleteFolder(long folderId) {
        // Removes only the folder row; books that still name this folder id keep it until moved,
        // for example with moveFolderBooks.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "id=?";
        String[] whereArgs = {String.valueOf(folderId)};
        int count = db.delete("floder", whereClause, whereArgs);
        return count != 0;

    }


    /**
     * 插入事件统计信息
     *
     * @param entity
     * @return
     */
    public synchronized long insertEvent(ActionRecord entity) {
        // Inserts one event. Position 1 is left NULL, then come type, uid and the extra info as
        // JSON text, which getEvents parses back. Returns the new row id or -1 on failure.
        // getExtra_info is dereferenced, so a null value throws and ends as -1.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        try {
            // 开启事务
            db.beginTransaction();
            String sql = "INSERT INTO EventData VALUES(?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);

            statement.clearBindings();

            statement.bindString(2, entity.getType());
            statement.bindString(3, entity.getUid());
            statement.bindString(4, entity.getExtra_info().toString());

            id = statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return id;
    }


    /**
     * Updates order and web id of folders matched by name and user. The PageState getters carry
     * folder columns under names as they stand: getLineSpacing is the order, getBackgroundColor
     * the web id, getFontFamily the name and getThemeName the user id. insertFolders uses the same
     * pairing.
     */
    public synchronized void updateFolderOrders(ArrayList<PageState> folderInfos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update floder set orderId=?, webID=? where name=? and userID=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (PageState bookInfo : folderInfos) {
                statement.clearBindings();
                statement.bindDouble(1, bookInfo.getLineSpacing());
                statement.bindString(2, bookInfo.getBackgroundColor());
                statement.bindString(3, bookInfo.getFontFamily());
                statement.bindString(4, bookInfo.getThemeName());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * Deletes one log row by id. Returns true when a row was removed.
     */
    public synchronized boolean deleteLog(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "id=?";
        String[] whereArgs = {String.valueOf(id)};
        int count = db.delete("log", whereClause, whereArgs);
        return count != 0;

    }


    /**
     * Inserts folders in one transaction without a column list. Position 1 stays NULL; positions 2
     * to 5 take name, order, user id and web id, which getFolders reads back from positions 1 to
     * 4. Returns the last new row id, or -1 when the list is empty or the first insert fails. The
     * catch block does not reset id, so a later failure returns the id last assigned while the
     * batch is rolled back.
     */
    public synchronized long insertFolders(ArrayList<PageState> folderInfos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        try {
            // 开启事务
            db.beginTransaction();
            String sql = "INSERT INTO floder VALUES(?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);
            for (PageState bookMetaInfo : folderInfos) {
                statement.clearBindings();
                statement.bindString(2, bookMetaInfo.getFontFamily());
                statement.bindDouble(3, bookMetaInfo.getLineSpacing());
                statement.bindString(4, bookMetaInfo.getThemeName());
                statement.bindString(5, bookMetaInfo.getBackgroundColor());

                id = statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return id;


    }


    /**
     * Matches folders by webID from getBackgroundColor and sets order, name and user id from
     * getLineSpacing, getFontFamily and getThemeName. The pairing is the same as in insertFolders,
     * and the whole list runs in one transaction.
     */
    public synchronized void updateFolderNamesByWebId(ArrayList<PageState> folderInfos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update floder set orderId=?, name=?, userID=? where webID=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (PageState bookInfo : folderInfos) {
                statement.clearBindings();
                statement.bindDouble(1, bookInfo.getLineSpacing());
                statement.bindString(2, bookInfo.getFontFamily());
                statement.bindString(3, bookInfo.getThemeName());
                statement.bindString(4, bookInfo.getBackgroundColor());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * Deletes every log row for this file id, across all users and control types.
     */
    public synchronized boolean deleteLogsByFileId(String fileId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "fileId=?";
        String[] whereArgs = {fileId};
        int count = db.delete("log", whereClause, whereArgs);
        return count != 0;

    }


    /**
     * 插入log信息
     *
     * @param entity
     * @return
     */
    public synchronized boolean insertLog(BookEntity entity) {
        // Writes one log row whose columns pair with the BookEntity getters as in getLogs, so
        // getLogs and getLogRecord read it back field for field. SQLiteDatabase.insert returns -1
        // on error rather than throwing, which is what the boolean reports.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fileId", entity.getTitle());
        cv.put("contrlType", entity.getAuthor());
        cv.put("isFile", entity.getCategory());
        cv.put("arg1", entity.getDescription());
        cv.put("arg2", entity.getLanguage());
        cv.put("time", entity.getPublisher());
        cv.put("userId", entity.getIsbn());
        cv.put("bookType", entity.getEdition());
        cv.put("orderDate", entity.getLastSyncTime());
        long insertId = db.insert("log", null, cv);
        return insertId != -1;

    }


    /**
     * Renames one folder by local id. Returns true when a row changed.
     */
    public synchronized boolean updateFolderName(long id, String folderName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("name", folderName);
        int count = db.update("floder", cv, "id=?", new String[]{String.valueOf(id)});
        return count != 0;

    }


    /**
     * 根据userId，fileId，contrlType删除log信息
     *
     * @param userId
     * @param fileId
     * @param contrlType
     * @return
     */
    public synchronized boolean deleteLogsByUserFileType(String userId, String fileId, String contrlType) {
        // All three values are bound, so none of them may be null.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "userId=? and fileId=? and contrlType=?";
        String[] whereArgs = {userId, fileId, contrlType};
        int count = db.delete("log", whereClause, whereArgs);
        return count != 0;


    }


    /**
     * Same insert as insertBooks with two differences: lastOpenTime is kept for every type, and
     * all three expiry columns are stored as "0". The catch block leaves id as last assigned, so
     * after a failure the returned value may be non-negative even though the rollback keeps no
     * rows.
     */
    public synchronized long insertBooksWithDefaultExpiry(ArrayList<BookMetaInfo> books) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        try {
            // 开启事务
            db.beginTransaction();
            String sql = "INSERT INTO book VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);
            for (BookMetaInfo bookMetaInfo : books) {
                statement.clearBindings();
                statement.bindString(2, bookMetaInfo.getBookPath());
                statement.bindString(3, bookMetaInfo.getBookName());
                statement.bindString(4, bookMetaInfo.getBookType());
                statement.bindString(5, bookMetaInfo.getBookIsCloud());
                statement.bindLong(6, bookMetaInfo.getBookFolderId());
                statement.bindString(7, bookMetaInfo.getBookUserId());
                statement.bindString(8, bookMetaInfo.getBookWebId());
                statement.bindDouble(9, bookMetaInfo.getBookOrderId());
                statement.bindString(11, bookMetaInfo.getBookStar());
                Logger2.log("slt", "slturl: " + bookMetaInfo.getBookSltUrl());
                if (bookMetaInfo.getBookSltUrl() == null) {
                    statement.bindString(12, "");
                } else {
                    statement.bindString(12, bookMetaInfo.getBookSltUrl());
                }
                statement.bindString(13, bookMetaInfo.getDownloadUrl());
                statement.bindLong(14, bookMetaInfo.getLastOpenTime());
                statement.bindString(15, bookMetaInfo.getPurchasedBookID());
                statement.bindString(16, bookMetaInfo.getPurchasedOrderID());
                statement.bindString(17, bookMetaInfo.getDirName());
                statement.bindString(18, bookMetaInfo.getFileExtension());
                statement.bindString(19, bookMetaInfo.getBookVersion());
                statement.bindString(20, bookMetaInfo.getBookFlag());
                statement.bindLong(21, bookMetaInfo.getDownloadState().getValue());
                statement.bindLong(22, bookMetaInfo.getProgress());
                statement.bindLong(23, bookMetaInfo.getFileSize());
                statement.bindLong(24, bookMetaInfo.getOrderDate());
                statement.bindLong(25, bookMetaInfo.getSyncState());
                statement.bindLong(26, bookMetaInfo.getBookPropertyType());
                statement.bindString(27, "0");
                statement.bindString(28, "0");
                statement.bindString(29, "0");

                statement.bindLong(30, bookMetaInfo.documentType);
                statement.bindString(31, bookMetaInfo.documentFirstCategory);
                statement.bindLong(32, bookMetaInfo.documentAmount);
                statement.bindString(33, bookMetaInfo.documentPayMode);
                statement.bindString(34, bookMetaInfo.xmlyId);
                statement.bindLong(35, bookMetaInfo.xmlyTracks);
                statement.bindLong(36, bookMetaInfo.documentIsPay ? 1 : 0);
                statement.bindLong(37, bookMetaInfo.documentIsPrivate ? 1 : 0);

                id = statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return id;
    }


    /**
     * Writes each folder's order by id. getLineSpacing is cast to long, so an order of 2.75 is
     * stored as 2, while updateFolderOrders and updateFolderNamesByWebId bind it as a double and
     * keep the fraction.
     */
    public synchronized void updateFolderOrderIds(ArrayList<PageState> modifyPagesInfos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update floder set orderId=? where id=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (PageState pageInfo : modifyPagesInfos) {
                statement.clearBindings();
                statement.bindLong(1, (long) pageInfo.getLineSpacing());
                statement.bindLong(2, pageInfo.getConfigId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * Maps a full book row to BookMetaInfo by column name, so it works with SELECT * and with the
     * explicit column lists of the shelf readers. Every column it reads must be present;
     * getColumnIndex gives -1 for a missing one, and the following get call fails. It does not set
     * type, isCloud, user id, purchase ids, upload state or source; callers add those themselves.
     */
    public final BookMetaInfo readBook(Cursor cursor) {
        BookMetaInfo bookMetaInfo = new BookMetaInfo();
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String path = cursor.getString(cursor.getColumnIndex("path"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int folderID = cursor.getInt(cursor.getColumnIndex("folderID"));
        float order = cursor.getFloat(cursor.getColumnIndex("orderID"));
        String webID = cursor.getString(cursor.getColumnIndex("webID"));
        String documentID = cursor.getString(cursor.getColumnIndex("documentID"));
        String bookStar = cursor.getString(cursor.getColumnIndex("bookStar"));
        String picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
        long lastOpenTime = cursor.getLong(cursor.getColumnIndex("lastOpenTime"));
        String format = cursor.getString(cursor.getColumnIndex("format"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        long orderDate = cursor.getLong(cursor.getColumnIndex("orderDate"));
        String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
        String isPushed = cursor.getString(cursor.getColumnIndex("isPushed"));
        int downloadState = cursor.getInt(cursor.getColumnIndex("downloadState"));
        int finished = cursor.getInt(cursor.getColumnIndex("finished"));
        int fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
        int bookPropertyType = cursor.getInt(cursor.getColumnIndex("bookPropertyType"));
        String expiryStart = cursor.getString(cursor.getColumnIndex("expiry_start"));
        String expiryEnd = cursor.getString(cursor.getColumnIndex("expiry_end"));
        String expiryCurrent = cursor.getString(cursor.getColumnIndex("expiry_current"));
        bookMetaInfo.setBookId(id);
        bookMetaInfo.setBookPath(path);
        bookMetaInfo.setBookName(name);
        bookMetaInfo.setBookFolderId(folderID);
        bookMetaInfo.setBookOrderId(order);
        bookMetaInfo.setBookWebId(webID);
        bookMetaInfo.setDirName(documentID);
        bookMetaInfo.setBookStar(bookStar);
        bookMetaInfo.setBookSltUrl(picUrl);
        bookMetaInfo.setLastOpenTime(lastOpenTime);
        // 没有format时根据路径确定格式
        if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("format")))) {
            // An empty or NULL format falls back to setExtensionFromName on the stored path. A row
            // with format NULL and path "/books/a.epub" therefore gets its extension from that
            // path instead of from the format column.
            bookMetaInfo.setExtensionFromName(cursor.getString(cursor.getColumnIndex("path")));
        } else {
            bookMetaInfo.setFileExtension(format);
        }
        bookMetaInfo.setFileSize(size);
        bookMetaInfo.setOrderDate(orderDate);
        bookMetaInfo.setBookVersion(visibility);
        bookMetaInfo.setBookFlag(isPushed);
        bookMetaInfo.setDownloadStateByCode(downloadState);
        bookMetaInfo.setProgress(finished);
        bookMetaInfo.setSyncState(fileType);
        bookMetaInfo.setBookPropertyType(bookPropertyType);
        // The expiry columns are passed on as stored text, either "0" or ciphertext, and the
        // BookMetaInfo setters take it from there.
        bookMetaInfo.setRemoteSizeFromString(expiryStart);
        bookMetaInfo.setLocalSizeText(expiryEnd);
        bookMetaInfo.setCacheSizeText(expiryCurrent);
        int document_type = cursor.getInt(cursor.getColumnIndex("document_type"));
        bookMetaInfo.documentType = document_type;
        bookMetaInfo.documentFirstCategory = cursor.getString(cursor.getColumnIndex("document_first_category"));
        bookMetaInfo.documentAmount = cursor.getInt(cursor.getColumnIndex("document_amount"));
        bookMetaInfo.documentPayMode = cursor.getString(cursor.getColumnIndex("document_pay_mode"));

        bookMetaInfo.xmlyId = cursor.getString(cursor.getColumnIndex("xmly_id"));
        bookMetaInfo.xmlyTracks = cursor.getLong(cursor.getColumnIndex("xmly_tracks"));

        // The flags are true only for integer 1; 0, NULL or any other value reads as false,
        // matching the 1 or 0 written by the insert and update methods.
        bookMetaInfo.documentIsPay = (1 == cursor.getLong(cursor.getColumnIndex("document_is_pay")));
        bookMetaInfo.documentIsPrivate = (1 == cursor.getLong(cursor.getColumnIndex("document_is_private")));

        String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
        bookMetaInfo.setDownloadUrl(downloadUrl);

        return bookMetaInfo;
    }


    /**
     * 插入用户
     *
     * @param userName
     * @param password
     * @param nickname
     * @return
     */
    public synchronized boolean insertUser(String userName, String password, String nickname) {
        // Adds a local user with an empty webID and state 0. uid, channel and cmobile_user_id come
        // from the application singleton at call time. Returns true when the insert produced a row
        // id.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("username", userName);
        cv.put("password", password);
        cv.put("webID", "");
        cv.put("state", 0);
        cv.put("nickname", nickname);

        cv.put("uid", DocinApplication.getInstance().uid);
        cv.put("channel", DocinApplication.getInstance().channel);
        cv.put("cmobile_user_id", DocinApplication.getInstance().getObletec_uid());
        long insertId = db.insert("user", null, cv);
        return insertId != -1;
    }


    /**
     * In one transaction, sets userID to `from` on each folder, matched by getConfigId.
     */
    public synchronized void updateFolderUserIds(ArrayList<PageState> folderInfos, long from) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update floder set userID=? where id=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (PageState bookInfo : folderInfos) {
                statement.clearBindings();
                statement.bindLong(1, from);
                statement.bindLong(2, bookInfo.getConfigId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * All ad click rows in table order. clickId is read as long and returned as text, the form
     * deleteAdStatistic binds back.
     */
    public ArrayList<AdClickInfo> getAdStatistics() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<AdClickInfo> entities = new ArrayList<AdClickInfo>();
        String sql = "SELECT * from AdStatisticsData";
        Cursor cursor = db.rawQuery(sql, null);
        AdClickInfo entity = null;
        while (cursor.moveToNext()) {
            entity = new AdClickInfo();
            long clickId = cursor.getLong(cursor.getColumnIndex("clickId"));
            long clickType = cursor.getLong(cursor.getColumnIndex("clickType"));
            String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            String adId = cursor.getString(cursor.getColumnIndex("adId"));
            long adPosition = cursor.getLong(cursor.getColumnIndex("adPosition"));
            entity.clickId = String.valueOf(clickId);
            entity.clickType = clickType;
            entity.timestamp = timestamp;
            entity.adId = adId;
            entity.adPosition = adPosition;
            entities.add(entity);

        }
        cursor.close();
        return entities;

    }


    /**
     * Stops at the first row for document and user and reads the id with getLong; -1 when none.
     * getBookIdByDocumentAndUserId keeps the last row instead and reads through getInt.
     */
    public long getBookIdByDocumentAndUser(String documentID, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE documentID=? AND userID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(documentID), String.valueOf(userId)});
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getLong(cursor.getColumnIndex("id"));
            break;

        }
        cursor.close();
        return id;

    }


    /**
     * Sets a folder's owner by local id. Returns true when a row changed.
     */
    public synchronized boolean updateFolderUser(long folderId, long userId) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("userID", userId);
        int count = db.update("floder", cv, "id=?", new String[]{String.valueOf(folderId)});
        return count != 0;

    }


    /**
     * 读取书架书籍：下载的书、本机书、云端书，合并后排序
     *
     * @param folderId
     * @param userId
     * @param key
     * @param isDaoGuide
     * @return
     */
    public ArrayList<BookMetaInfo> getAllBooks(String folderId, String userId, String key, boolean isDaoGuide) {
        // BookSorter.sortBooks decides the final order, so the ORDER BY clauses of the three
        // readers do not decide it. isDaoGuide is passed on as the flag that keeps hidden rows in
        // getLocalBooks and queryUploadBooks, while getDownloadBooks always drops them. Each
        // reader may write a download-state reset while building the list.
        ArrayList<BookMetaInfo> books = getDownloadBooks(folderId, userId, key);
        ArrayList<BookMetaInfo> localBooks = getLocalBooks(folderId, userId, key, isDaoGuide);
        books.addAll(localBooks);

        ArrayList<BookMetaInfo> uploadBooks = queryUploadBooks(folderId, userId, key, isDaoGuide);
        books.addAll(uploadBooks);

        BookSorter.sortBooks(books);
        return books;
    }


    /**
     * True when the user has any row with this web id; the first row decides.
     */
    public boolean hasBookByWebId(String webID, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE webID=? AND userID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(webID), String.valueOf(userId)});
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;
    }


    public synchronized boolean updateFolderWebId(long id, long webId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("webID", webId);
        int count = db.update("floder", cv, "id=?", new String[]{String.valueOf(id)});
        return count != 0;

    }


    /**
     * Counts visible books in every folder owned by the user or stored under '-1'.
     */
    public int countVisibleBooks(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE (userID=?" + " OR userID='-1')" + " AND visibility='1'";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * True when no row of this user has this path. COLLATE NOCASE makes the path comparison ignore
     * the case of ASCII letters, so "/sdcard/A.TXT" is found when "/sdcard/a.txt" is stored.
     */
    public boolean isPathNotExists(final String filePath, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE userID=? AND path=? COLLATE NOCASE";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), filePath});
        boolean b = true;
        while (cursor.moveToNext()) {
            b = false;
            break;
        }
        cursor.close();
        return b;
    }


    /**
     * Sets web id and order of one folder by local id in a single UPDATE.
     */
    public synchronized boolean updateFolderWebIdAndOrder(long id, String webId, String orderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("webID", webId);
        cv.put("orderId", orderId);
        int count = db.update("floder", cv, "id=?", new String[]{String.valueOf(id)});
        return count != 0;

    }


    /**
     * Cloud-side and purchased books for a shelf view, newest order first. "-2" selects all of the
     * user's rows, "-1" only starred ones, and any other value that folder's rows. Each branch
     * keeps types '2', '5', '11', '12', '13', '14' plus type '1' marked cloud. When bool is true,
     * rows with visibility '0' are kept.
     */
    public ArrayList<BookMetaInfo> queryUploadBooks(String currentPageFolderId, String userId, String guestID, boolean bool) {
        ArrayList<BookMetaInfo> bookMetaInfos = new ArrayList<BookMetaInfo>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        if ("-2".equals(currentPageFolderId)) {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE userID=?" + " AND (type in ('2', '5', '11', '12', '13', '14') OR (isCloud='1' AND type='1')) "
                    + "ORDER BY orderID desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        } else if ("-1".equals(currentPageFolderId)) {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE bookStar=1 AND userID=?" + " AND (type in ('2', '5', '11', '12', '13', '14') OR (isCloud='1' AND type='1')) "
                    + "ORDER BY orderID desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        } else {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE folderID=? AND userID=?"
                    + " AND (type in ('2', '5', '11', '12', '13', '14') OR (isCloud='1' AND type='1')) "
                    + " ORDER BY orderID desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(currentPageFolderId), String.valueOf(userId)});
        }
        while (cursor.moveToNext()) {
            String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
            if (!bool && "0".equals(visibility)) {
                continue;
            }
            BookMetaInfo bookMetaInfo = readBook(cursor);

            String type = cursor.getString(cursor.getColumnIndex("type"));
            bookMetaInfo.setBookType(type);
            String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
            bookMetaInfo.setBookIsCloud(isCloud);
            String userID = cursor.getString(cursor.getColumnIndex("userID"));
            bookMetaInfo.setBookUserId(userID);

            //书架上文件是否可上传的标识
            //1.点击可上传   2.不可上传
            if ("1".equals(type) && "0".equals(isCloud)) {
                // Only a type '1' row with isCloud '0' gets the clickable upload state; every
                // other row is marked not allowed.
                bookMetaInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
            } else {
                bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
            }


            //书籍来源标识
            if ("0".equals(isCloud)) {

                // A source is assigned only to rows stored with isCloud '0', chosen by type; other
                // rows keep BookMetaInfo's default.
                if ("2".equals(type) || "5".equals(type)) {
                    bookMetaInfo.setSource(BookShelfData.Source.DOCIN);
                } else if ("3".equals(type)) {
                    bookMetaInfo.setSource(BookShelfData.Source.OTHERS);
                } else if ("6".equals(type)) {
                    bookMetaInfo.setSource(BookShelfData.Source.THIRD);
                }
            }


            if ("2".equals(type) || "11".equals(type) || "12".equals(type)) {
                // Purchase ids are copied only for types '2', '11' and '12', since readBook does
                // not load them.
                String purchasedID = cursor.getString(cursor.getColumnIndex("purchasedID"));
                bookMetaInfo.setPurchasedBookID(purchasedID);
                String purchasedOrderID = cursor.getString(cursor.getColumnIndex("purchasedOrderID"));
                bookMetaInfo.setPurchasedOrderID(purchasedOrderID);
            }
            long lasttime = cursor.getLong(cursor.getColumnIndex("lastOpenTime"));
            // Here only a cloud row that was never opened is marked new; getLocalBooks and
            // getDownloadBooks mark any row with lastOpenTime 0.
            if (lasttime == 0 && "1".equals(isCloud)) {
                bookMetaInfo.setNew(true);
            } else {
                bookMetaInfo.setNew(false);
            }
            File file = new File(bookMetaInfo.getBookPath());
            // If the file exists, its real length replaces the stored size. If it is missing and
            // the stored state is DOWNLOAD_FINISH, the state is set to DOWNLOAD_NO in memory and
            // in the table, so later reads start from the reset. Other states with a missing file
            // are left alone.
            if (file.exists()) {
                bookMetaInfo.setFileSize(file.length());
            } else if (bookMetaInfo.getDownloadState() == DownloadListener.DownloadStatus.DOWNLOAD_FINISH) {
                bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                //设置下载状态
                if (0 != bookMetaInfo.documentType && "200000".equals(bookMetaInfo.documentFirstCategory)) {
                    updateDownloadStateByDocument(userId, bookMetaInfo.getDirName(), DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                }
                else {
                    updateDownloadStateByWebId(userId, bookMetaInfo.getBookWebId(), DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                }
            }
            bookMetaInfos.add(bookMetaInfo);
        }
        cursor.close();
        return bookMetaInfos;
    }


    /**
     * Decides expiry for a document and user from the three encrypted columns. Each column is zero
     * when stored as "0" or empty, otherwise it is decrypted and parsed. If the decrypted text is
     * not a decimal number, Long.parseLong throws to the caller. No matching row gives false.
     */
    public boolean isExpired(String signOnField1, String docment) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT expiry_start, expiry_end, expiry_current FROM book WHERE documentID=? AND userID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(docment), String.valueOf(signOnField1)});
        boolean b = false;
        while (cursor.moveToNext()) {
            String expiry_start = cursor.getString(cursor.getColumnIndex("expiry_start"));
            String expiry_end = cursor.getString(cursor.getColumnIndex("expiry_end"));
            String expiry_current = cursor.getString(cursor.getColumnIndex("expiry_current"));
            long start = TextUtils.isEmpty(expiry_start) || "0".equals(expiry_start) ? 0 : Long.parseLong(CloudSettings.desKey.decrypt(expiry_start));
            long end = TextUtils.isEmpty(expiry_end) || "0".equals(expiry_end) ? 0 : Long.parseLong(CloudSettings.desKey.decrypt(expiry_end));
            long current = TextUtils.isEmpty(expiry_current) || "0".equals(expiry_current) ? 0 : Long.parseLong(CloudSettings.desKey.decrypt(expiry_current));
            // A book counts as expired when now is before current, after end, or current is before
            // start. With start 100, current 150 and end 200, a now of 180 is not expired and 250
            // is. All three stored as "0" give end 0, so any present time is past it and the book
            // reads as expired.
            long now = System.currentTimeMillis();
            // 以最后一条记录的结果为准
            b = now < current || now > end || current < start;
        }
        cursor.close();
        return b;


    }


    /**
     * In one transaction, for each page, moves local books (types '1', '101', '15', '3', '6', '7'
     * with isCloud '0') from folder getConfigId into folder getLineSpacing and gives them user
     * `from`. Both folder values are bound as doubles.
     */
    public synchronized void updateFolderUserAndId(ArrayList<PageState> pages, long from) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "UPDATE book SET userID=?, folderID=? WHERE type in ('1', '101', '15', '3', '6', '7') AND isCloud=? AND folderID=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (PageState page : pages) {
                statement.clearBindings();
                statement.bindLong(1, from);
                statement.bindDouble(2, page.getLineSpacing());
                statement.bindString(3, "0");
                statement.bindDouble(4, page.getConfigId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }


    /**
     * Download-type books, types '3', '6' and '7', with the same "-2", "-1" and folder selection
     * as queryUploadBooks. The "-1" branch also requires isCloud '0'. The folder branch matches on
     * folder only, not on user. Hidden rows are always skipped, and every row with lastOpenTime 0
     * is marked new.
     */
    public ArrayList<BookMetaInfo> getDownloadBooks(String folderId, String userId, String key) {
        ArrayList<BookMetaInfo> bookMetaInfos = new ArrayList<BookMetaInfo>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        if ("-2".equals(folderId)) {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE userID=?" + " AND type IN ('3', '6', '7') "
                    + "ORDER BY orderID";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        } else if ("-1".equals(folderId)) {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE bookStar=1 AND userID=?" + " AND type IN ('3', '6', '7') AND isCloud='0' "
                    + "ORDER BY orderID";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        } else {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE type IN ('3', '6', '7') AND folderID=?"
                    + " ORDER BY orderID";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(folderId)});
        }
        while (cursor.moveToNext()) {
            String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
            if ("0".equals(visibility)) {
                continue;
            }

            BookMetaInfo bookMetaInfo = readBook(cursor);

            String type = cursor.getString(cursor.getColumnIndex("type"));
            bookMetaInfo.setBookType(type);
            String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
            bookMetaInfo.setBookIsCloud(isCloud);
            long lasttime = cursor.getLong(cursor.getColumnIndex("lastOpenTime"));
            if (lasttime == 0) {
                bookMetaInfo.setNew(true);
            } else {
                bookMetaInfo.setNew(false);
            }
            String userID = cursor.getString(cursor.getColumnIndex("userID"));
            bookMetaInfo.setBookUserId(userID);
            String id = cursor.getLong(cursor.getColumnIndex("id")) + "";
            // The upload check looks for an entry named by the local id under
            // CloudSettings.userDownloadDir; for example, id 42 gives that directory, a separator
            // and "42".
            String downloadContentPath = CloudSettings.userDownloadDir + File.separator + id;
            File downloadContentFile = new File(downloadContentPath);



            //书架上文件是否可上传的标识
            //1.点击可上传   2.不可上传
            if(downloadContentFile.exists()) {
                // With that entry present, types '6' and '7' become uploadable only while isCloud
                // is '0'. Every other case is set to not allowed, and only the type '3' rule below
                // can change that.
                if ("6".equals(type) ||
                        "7".equals(type)) {
                    if ("0".equals(isCloud)) {
                        bookMetaInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
                    } else {
                        bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
                    }

                } else {
                    bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
                }
            }
            else{
                bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
            }


            //其他(本机数据)书籍文件是否可上传的标识
            if ("3".equals(type) &&
                    (new File(bookMetaInfo.getBookPath()).exists()) &&
                    "0".equals(isCloud)) {
                // A type '3' book with isCloud '0' whose own file exists is made uploadable,
                // overriding whatever the entry check decided.
                Logger2.log("thirdup", bookMetaInfo.getBookName() + " CLICK_TO_UPLOAD");
                bookMetaInfo.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
            }

            //书籍来源标识
            if ("0".equals(isCloud)) {
                // A source is set only for rows stored with isCloud '0', chosen by type.
                if ("2".equals(type)) {
                    bookMetaInfo.setSource(BookShelfData.Source.DOCIN);
                } else if ("3".equals(type)) {
                    bookMetaInfo.setSource(BookShelfData.Source.OTHERS);
                } else if ("6".equals(type)) {
                    bookMetaInfo.setSource(BookShelfData.Source.THIRD);
                }
            }


            File file = new File(bookMetaInfo.getBookPath());
            // Same repair as in queryUploadBooks: the real length replaces the stored size when
            // the file exists, and a finished download whose file is gone is reset to DOWNLOAD_NO
            // in memory and in the table.
            if (file.exists()) {
                bookMetaInfo.setFileSize(file.length());
            } else if (bookMetaInfo.getDownloadState() == DownloadListener.DownloadStatus.DOWNLOAD_FINISH) {
                bookMetaInfo.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                if (0 != bookMetaInfo.documentType && "200000".equals(bookMetaInfo.documentFirstCategory)) {
                    updateDownloadStateByDocument(userId, bookMetaInfo.getDirName(), DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                }
                else {
                    updateDownloadStateByWebId(userId, bookMetaInfo.getBookWebId(), DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                }
            }
            bookMetaInfos.add(bookMetaInfo);
        }
        cursor.close();
        return bookMetaInfos;
    }


    /**
     * True when the user has any row with this document id; the first row decides.
     */
    public boolean hasBookByDocument(String documentID, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE documentID=? AND userID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(documentID), String.valueOf(userId)});
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;
    }


    /**
     * Rewrites arg1, arg2 and time of one log row by id, leaving its file id, type and user
     * unchanged.
     */
    public synchronized boolean updateLog(long id, String arg1, String arg2, String time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("arg1", arg1);
        cv.put("arg2", arg2);
        cv.put("time", time);
        int count = db.update("log", cv, "id=?", new String[]{String.valueOf(id)});
        return count != 0;

    }


    /**
     * Reads every event back and parses each row's extraInfo text into a JSONObject. A row whose
     * text is not valid JSON is skipped after the trace is printed, so the list can be shorter
     * than the table.
     */
    public ArrayList<ActionRecord> getEvents() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<ActionRecord> entities = new ArrayList<ActionRecord>();
        String sql = "SELECT * from EventData";
        Cursor cursor = db.rawQuery(sql, null);
        ActionRecord entity = null;
        while (cursor.moveToNext()) {
            try {
                entity = new ActionRecord();

                String type = cursor.getString(cursor.getColumnIndex("type"));
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                entity.setType(type);
                entity.setUid(uid);
                String extra_info = cursor.getString(cursor.getColumnIndex("extraInfo"));
                entity.setExtra_info(new JSONObject(extra_info));

                entities.add(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        cursor.close();
        return entities;

    }


    /**
     * True when the user has a folder with this web id; the first row decides.
     */
    public boolean hasFolderByWebId(String otherFolderWebId, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM floder WHERE webID=? AND userID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(otherFolderWebId), String.valueOf(userId)});
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;
    }


    /**
     * In one transaction, each entity's getIsbn becomes the new user id of the log row whose id is
     * getBookId, matching the getLogs pairing. A null getIsbn makes bindString throw and rolls
     * back the batch.
     */
    public synchronized void updateLogUserIds(ArrayList<BookEntity> localLogs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // 开启事务
            db.beginTransaction();

            String sql = "update log set userId=? where id=?";
            SQLiteStatement statement = db.compileStatement(sql);
            for (BookEntity bookInfo : localLogs) {
                statement.clearBindings();
                statement.bindString(1, bookInfo.getIsbn());
                statement.bindLong(2, bookInfo.getBookId());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * Local books (types '1', '101', '15' with isCloud '0') for a shelf view, with the same "-2",
     * "-1" and folder selection as the other readers. The folder branch does not filter by user.
     * bool keeps hidden rows, type '1' rows are marked uploadable, and any row with lastOpenTime 0
     * is marked new.
     */
    public ArrayList<BookMetaInfo> getLocalBooks(String currentPageFolderId, String userId, String key, boolean bool) {
        ArrayList<BookMetaInfo> metas = new ArrayList<BookMetaInfo>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        if ("-2".equals(currentPageFolderId)) {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE userID=?"
                    + " AND type in ('1', '101', '15')"
                    + " AND isCloud='0' ORDER BY orderID";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        } else if ("-1".equals(currentPageFolderId)) {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE bookStar=1 AND userID=?"
                    + " AND type in ('1', '101', '15')"
                    + " AND isCloud='0' ORDER BY orderID";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        } else {
            String sql = "SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks,document_is_pay,document_is_private FROM book WHERE type in ('1', '101', '15') AND isCloud=0 AND folderID=?"
                    + " ORDER BY orderID";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(currentPageFolderId)});
        }
        while (cursor.moveToNext()) {
            String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
            if (!bool && "0".equals(visibility)) {
                continue;
            }
            BookMetaInfo entity = readBook(cursor);


            String type = cursor.getString(cursor.getColumnIndex("type"));
            entity.setBookType(type);
            String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
            entity.setBookIsCloud(isCloud);
            long lasttime = cursor.getLong(cursor.getColumnIndex("lastOpenTime"));
            if (lasttime == 0) {
                entity.setNew(true);
            } else {
                entity.setNew(false);
            }
            String userID = cursor.getString(cursor.getColumnIndex("userID"));
            entity.setBookUserId(userID);


            //书架上文件是否可上传的标识
            //1.点击可上传   2.不可上传
            if ("1".equals(type) && "0".equals(isCloud)) {
                entity.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
            } else {
                entity.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
            }


            //书籍来源标识
            if ("0".equals(isCloud)) {

                if ("2".equals(type)) {
                    entity.setSource(BookShelfData.Source.DOCIN);
                } else if ("3".equals(type)) {
                    entity.setSource(BookShelfData.Source.OTHERS);
                } else if ("6".equals(type)) {
                    entity.setSource(BookShelfData.Source.THIRD);
                }
            }


            if ("2".equals(type) || "11".equals(type) || "12".equals(type)) {
                String purchasedID = cursor.getString(cursor.getColumnIndex("purchasedID"));
                entity.setPurchasedBookID(purchasedID);
                String purchasedOrderID = cursor.getString(cursor.getColumnIndex("purchasedOrderID"));
                entity.setPurchasedOrderID(purchasedOrderID);
            }

            File file = new File(entity.getBookPath());
            // Same file-length and download-state repair as the other shelf readers, written
            // through the document or web-id update.
            if (file.exists()) {
                entity.setFileSize(file.length());
            } else if (entity.getDownloadState() == DownloadListener.DownloadStatus.DOWNLOAD_FINISH) {
                entity.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());

                if (0 != entity.documentType && "200000".equals(entity.documentFirstCategory)) {
                    updateDownloadStateByDocument(userId, entity.getDirName(), DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                }
                else {
                    updateDownloadStateByWebId(userId, entity.getBookWebId(), DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
                }

            }

            metas.add(entity);
        }
        cursor.close();
        return metas;
    }


    /**
     * True when the user already has a folder with this exact name; the first row decides.
     */
    public boolean hasFolderByName(String folderName, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM floder WHERE name= ? AND userID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(folderName), String.valueOf(userId)});
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;
    }


    /**
     * Every log row whose userId equals the first argument is rewritten to carry the second one,
     * guestID.
     */
    public synchronized boolean updateLogUserId(String userId, String guestID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userId", guestID);
        int count = db.update("log", cv, "userId=?", new String[]{userId});
        return count != 0;

    }


    /**
     * documentID of the row with this local id; null both when no row exists and when the column
     * holds NULL.
     */
    public String getDocumentIdById(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT documentID FROM book WHERE id=" + id;
        Cursor cursor = db.rawQuery(sql, null);
        String documentId = null;
        while (cursor.moveToNext()) {
            documentId = cursor.getString(0);
            break;
        }
        cursor.close();
        return documentId;
    }


    /**
     * 该文件夹中是否有书
     *
     * @param guestUID
     * @param folderId
     * @return
     */
    public synchronized boolean hasBookInFolder(long guestUID, long folderId) {
        // Both ids are concatenated as numbers. Any book of that user in the folder counts,
        // visible or hidden.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE userID=" + guestUID + " AND folderID=" + folderId;
        Cursor cursor = db.rawQuery(sql, null);
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;
    }


    /**
     * Updates password, nickname and the application's current identifiers for the user with this
     * name. channel is written even when empty, unlike in updateUserCredentials.
     */
    public synchronized boolean updateUserProfile(String userName, String password, String nickname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        cv.put("nickname", nickname);

        cv.put("uid", DocinApplication.getInstance().uid);
        cv.put("channel", DocinApplication.getInstance().channel);
        cv.put("cmobile_user_id", DocinApplication.getInstance().getObletec_uid());

        int count = db.update("user", cv, "username=?", new String[]{userName});
        return count != 0;

    }


    /**
     * Folder of the last row with this document id across all users; 0 when none.
     */
    public int getFolderIdByDocument(String docId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT folderID FROM book WHERE documentID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(docId)});
        int folderId = 0;
        while (cursor.moveToNext()) {
            folderId = cursor.getInt(0);
        }
        cursor.close();
        return folderId;
    }


    /**
     * True when any log row for this file id has contrlType "createfolder". Rows with an empty
     * type are skipped, and the scan continues past a match.
     */
    public boolean hasCreateFolderLog(long webId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT contrlType FROM log WHERE fileId=" + webId;
        Cursor cursor = db.rawQuery(sql, null);
        boolean b = false;
        while (cursor.moveToNext()) {
            String type = cursor.getString(0);
            if (TextUtils.isEmpty(type)) {
                continue;
            }
            if ("createfolder".equals(cursor.getString(0))) {
                b = true;
            }

        }
        cursor.close();
        return b;
    }


    /**
     * Updates by uid. channel is written only when the application's channel is non-empty;
     * otherwise the stored value stays.
     */
    public synchronized boolean updateUserCredentials(String uid, String username, String password, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("username", username);
        cv.put("password", password);
        cv.put("nickname", name);
        if (!TextUtils.isEmpty(DocinApplication.getInstance().channel)) {
            cv.put("channel", DocinApplication.getInstance().channel);
        }
        int count = db.update("user", cv, "uid=?", new String[]{uid});
        return count != 0;

    }


    /**
     * Matches webID against the value passed as docId and returns the folder of the last matching
     * row, or 0 when none.
     */
    public int getFolderIdByWebIdInt(String docId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT folderID FROM book WHERE webID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(docId)});
        int folderId = 0;
        while (cursor.moveToNext()) {
            folderId = cursor.getInt(0);
        }
        cursor.close();
        return folderId;
    }

    /**
     * True when a folder with this name exists for the user; same query as hasFolderByName.
     */
    public boolean hasFolderByNameAndUser(String folderName, String userID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM floder WHERE name=? AND userID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(folderName), String.valueOf(userID)});
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;

    }


    /**
     * Writes the state text for the user with this name; getUserByState later selects users by
     * this value.
     */
    public synchronized boolean updateUserState(String userName, String string) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("state", string);
        int count = db.update("user", cv, "username=?", new String[]{String.valueOf(userName)});
        return count != 0;

    }


    /**
     * Id of the last row with this document id across all users, read through getInt; -1 when
     * none.
     */
    public long getBookIdByDocumentId(String docId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE documentID = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{docId});
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Log rows stored under user -1, each returned with only its id set. After setting getIsbn on
     * them, callers can pass them to updateLogUserIds.
     */
    public ArrayList<BookEntity> getLogsOfUnsyncedUser() {
        ArrayList<BookEntity> entities = new ArrayList<BookEntity>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM log WHERE userId=-1";
        Cursor cursor = db.rawQuery(sql, null);
        BookEntity entity = null;
        while (cursor.moveToNext()) {
            entity = new BookEntity();
            entity.setBookId(cursor.getLong(0));
            entities.add(entity);
        }
        cursor.close();
        return entities;
    }

    /**
     * uid-keyed form of updateUserState.
     */
    public synchronized boolean updateUserStateByUid(String uid, String string) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("state", string);
        int count = db.update("user", cv, "uid=?", new String[]{String.valueOf(uid)});
        return count != 0;

    }


    /**
     * Id of the last row for this document and user, read through getInt; -1 when none.
     */
    public long getBookIdByDocumentAndUserId(String docId, String longSignOnField1) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE documentID=? and userID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(docId), String.valueOf(longSignOnField1)});
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }


    /**
     * True when the user has any row with this purchased id; the first row decides.
     */
    public boolean hasBookByPurchasedId(String purchasedID, String signOnField1) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE purchasedID=? AND userID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(purchasedID), String.valueOf(signOnField1)});
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;

    }


    /**
     * Stores the cmobile_user_id for the user with this uid. getUserByState and getUserByName read
     * it back from column 8.
     */
    public synchronized boolean updateCmobileUserId(String uid, String obletec_uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("cmobile_user_id", obletec_uid);
        int count = db.update("user", cv, "uid=?", new String[]{uid});
        return count != 0;

    }


    /**
     * Id of the last row with this web id across all users; -1 when none.
     */
    public long getBookIdByWebIdRaw(String webId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM book WHERE webID = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{webId});
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }


    /**
     * True when any user row has this uid; the first row decides.
     */
    public boolean hasUserByUid(String guestUID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT id FROM user WHERE uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(guestUID)});
        boolean b = false;
        while (cursor.moveToNext()) {
            b = true;
            break;
        }
        cursor.close();
        return b;
    }


    /**
     * Finds users by name and keeps only rows whose password equals signOnField2 exactly, compared
     * in Java. equals is called on signOnField2, so it must be non-null. The column mapping is the
     * same as in getUserByState, the last match wins, and null means no match.
     */
    public BookFileEntity getUserByName(String signOnField1, String signOnField2) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "SELECT * FROM user WHERE username=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(signOnField1)});
        BookFileEntity entity = null;

        while (cursor.moveToNext()) {
            String password = cursor.getString(2);
            if (!signOnField2.equals(password)) {
                continue;
            }
            entity = new BookFileEntity();
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            String password1 = cursor.getString(2);
            String webId = cursor.getString(3);
            String state = cursor.getString(4);
            String nickname = cursor.getString(5);

            String uid = cursor.getString(6);
            String channel = cursor.getString(7);

            entity.setFileSize(id);
            entity.setFilePath(name);
            entity.setFileName(password1);
            entity.setMd5(webId);
            entity.setFileType(state);
            entity.setChecksum(nickname);

            entity.setUrl(uid);
            entity.setFileHash(channel);
            String cmobile_user_id = cursor.getString(8);
            if (!StringUtils2.isEmpty(cmobile_user_id)) {
                entity.setEtag(cmobile_user_id);
            }
        }
        cursor.close();
        return entity;
    }
}
