/*
 * Stores a reader app's bookmarks, last read positions, font list, per-user system messages and a
 * play-document queue in one SQLite database, reached through a lazily created shared instance.
 * Each method gets a database from the shared helper, runs one query or change, and turns rows
 * into HashMaps keyed by field name, UserMessage objects or a DocumentQueue. Row readers pick
 * columns by position, so they depend on each table's column order. Most writers are synchronized
 * on the instance, many close the database handle before returning, and the delete-by-book methods
 * run inside a transaction. close() drops the helper and the shared instance, so the next
 * getInstance() builds a fresh store.
 */
package reader.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.document.DocumentQueue;
import app.document.PlayDocument;
import app.model3.UserMessage;
import app.storage.FontMsgDatabaseHelper;
import util.Logger2;

public class ReadRecordStore {
    /**
     * Shared store created by getInstance() and reset to null by close().
     */
    public static ReadRecordStore instance = null;
    /**
     * Observers registered on this URI are told when deleteBookmark removes a row; no other method
     * here sends a notification.
     */
    public static Uri bookmarkUri = Uri.parse("content://com.pelvetor.bookmark");
    public FontMsgDatabaseHelper dbHelper = null;
    public Context context = null;
    /**
     * Opens against the application context, not a caller's context, with the file name
     * "ReadRecord.db" and 9 passed to the helper.
     */
    public ReadRecordStore() {
        context = DocinApplication.getInstance();
        dbHelper = new FontMsgDatabaseHelper(DocinApplication.getInstance(), "ReadRecord.db", null, 9);
    }
    /**
     * Lazy singleton, synchronized on the class so two threads cannot each build a store; after
     * close() the next call creates a new one.
     */
    public static synchronized ReadRecordStore getInstance() {
        if (instance == null) {
            instance = new ReadRecordStore();
        }
        return instance;
    }
    /**
     * The finally block nulls the helper and the shared instance even if closing throws; any
     * caller still holding this object then has a null dbHelper, so it must call getInstance()
     * again.
     */
    public synchronized void close() {
        try {
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper = null;
            instance = null;
        }
    }
    /**
     * Returns true and notifies bookmarkUri observers only when exactly one row was removed; zero
     * rows (unknown id) returns false without notifying.
     */
    public synchronized boolean deleteBookmark(int bookmarkID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleted = db.delete("bookmark", "id=?", new String[]{bookmarkID + ""});
        if (deleted == 1) {
            context.getContentResolver().notifyChange(bookmarkUri, null);
            return true;
        }
        return false;
    }
    /**
     * Builds one map per bookmark of the book, reading columns 0 to 8 by position; a book with no
     * bookmarks yields an empty list, never null.
     */
    public ArrayList<HashMap<String, Object>> getBookmarks(long _bookID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        @SuppressLint("UseSparseArrays") ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM bookmark WHERE bookID=" + _bookID, null);
        while (c.moveToNext()) {
            @SuppressLint("UseSparseArrays") HashMap<String, Object> map = new HashMap<>();
            map.put("ID", c.getInt(0));
            map.put("serverID", c.getLong(1));
            map.put("bookID", c.getLong(2));
            map.put("accountID", c.getLong(3));
            map.put("isDelete", c.getInt(4));
            map.put("doNotNeedUpdate", c.getInt(5));
            map.put("createTime", c.getLong(6));
            map.put("modifyTime", c.getLong(7));
            map.put("readInfo", c.getString(8));
            list.add(map);
        }
        c.close();
        return list;
    }
    /**
     * Rewrites accountID on every bookmark of the book; true when at least one row changed, false
     * when the book has none.
     */
    public synchronized boolean updateBookmarkAccount(long bookID, String accountID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("accountID", accountID);
        int rows = db.update("bookmark", values, "bookID=?", new String[]{bookID + ""});
        return rows != 0;
    }
    /**
     * fontSize is read back as a long, matching the Long that insertFont stores.
     */
    public synchronized ArrayList<HashMap<String, Object>> getFontList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        @SuppressLint("UseSparseArrays") ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM fontlist", null);
        while (c.moveToNext()) {
            @SuppressLint("UseSparseArrays") HashMap<String, Object> map = new HashMap<>();
            map.put("ID", c.getInt(0));
            map.put("fontName", c.getString(1));
            map.put("fontId", c.getString(2));
            map.put("fontSize", c.getLong(3));
            list.add(map);
        }
        c.close();
        db.close();
        return list;
    }
    /**
     * fontMap must hold a String under fontName and fontId and a Long under fontSize, or the casts
     * throw ClassCastException; missing keys store null. Returns the new row id, or -1 when the
     * insert fails.
     */
    public synchronized long insertFont(HashMap<String, Object> fontMap) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fontName", (String) fontMap.get("fontName"));
        values.put("fontId", (String) fontMap.get("fontId"));
        values.put("fontSize", (Long) fontMap.get("fontSize"));
        long rowId = db.insert("fontlist", null, values);
        db.close();
        return rowId;
    }
    /**
     * Delegates to clearTable, which also restarts the table's id sequence.
     */
    public void clearFontList() {
        clearTable("fontlist");
    }
    /**
     * moveToLast takes the final row the query returns, so if a book has several rows (one per
     * account and server pair) only that last one is used; no row gives null. The map has the
     * bookmark keys plus deviceInfo from column 9.
     */
    public HashMap<String, Object> getLastReadLocation(long bookID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        @SuppressLint("UseSparseArrays") HashMap<String, Object> map = null;
        Cursor c = db.rawQuery("SELECT * FROM readlocation WHERE bookID=" + bookID, null);
        if (c.moveToLast()) {
            map = new HashMap<>();
            map.put("ID", c.getInt(0));
            map.put("serverID", c.getLong(1));
            map.put("bookID", c.getLong(2));
            map.put("accountID", c.getLong(3));
            map.put("isDelete", c.getInt(4));
            map.put("doNotNeedUpdate", c.getInt(5));
            map.put("createTime", c.getLong(6));
            map.put("modifyTime", c.getLong(7));
            map.put("readInfo", c.getString(8));
            map.put("deviceInfo",c.getString(9));
            Logger2.log("xmly_db","read: "+map.toString());
        }
        c.close();
        return map;
    }
    /**
     * Rewrites accountID on every read-location row of the book; true when at least one row
     * changed.
     */
    public synchronized boolean updateReadLocationAccount(long bookID, String accountID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("accountID", accountID);
        int rows = db.update("readlocation", values, "bookID=?", new String[]{bookID + ""});
        return rows != 0;
    }
    /**
     * Upsert keyed on the (bookID, accountID, serverID) triple; a null readMap does nothing. Those
     * three values must be boxed Longs, since the (long) casts unbox them and throw
     * NullPointerException when missing or ClassCastException for an Integer.
     */
    public synchronized void saveReadLocation(HashMap<String, Object> readMap) {
        Cursor cursor = null;
        try {
            if (readMap != null) {
                Logger2.log("xmly_db","write: "+readMap.toString());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                long _bookID = (long) readMap.get("bookID");
                long _accountID = (long) readMap.get("accountID");
                long _serverID = (long) readMap.get("serverID");
                cursor = db.rawQuery("SELECT  id FROM readlocation WHERE bookID=" + _bookID + " AND accountID=" + _accountID + " AND serverID=" + _serverID, null);
                // Only the presence of a matching row matters here; its id column is never read.
                boolean exists = cursor.moveToNext();
                ContentValues values = new ContentValues();
                // The update path leaves createTime untouched, so a row keeps the time of its
                // first save while modifyTime, readInfo and the other fields take the new values.
                if (exists) {
                    values.put("isDelete", (Integer) readMap.get("isDelete"));
                    values.put("doNotNeedUpdate", (Integer) readMap.get("doNotNeedUpdate"));
                    values.put("modifyTime", (Long) readMap.get("modifyTime"));
                    values.put("readInfo", (String) readMap.get("readInfo"));
                    values.put("deviceInfo",(String) readMap.get("deviceInfo"));
                    db.update("readlocation", values, "bookID=? AND accountID=? AND serverID=?", new String[]{_bookID + "", _accountID + "", _serverID + ""});
                } else {
                    values.put("serverID", _serverID);
                    values.put("bookID", _bookID);
                    values.put("accountID", _accountID);
                    values.put("isDelete", (Integer) readMap.get("isDelete"));
                    values.put("doNotNeedUpdate", (Integer) readMap.get("doNotNeedUpdate"));
                    values.put("createTime", (Long) readMap.get("createTime"));
                    values.put("modifyTime", (Long) readMap.get("modifyTime"));
                    values.put("readInfo", (String) readMap.get("readInfo"));
                    values.put("deviceInfo",(String) readMap.get("deviceInfo"));
                    db.insert("readlocation", null, values);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a cast or query above throws.
            if (cursor != null) {
                cursor.close();
            }
        }

    }
    /**
     * Column 0 is skipped, and read is true only when column 9 holds exactly 1. String.valueOf on
     * a null userID binds the text "null", so it matches rows saved with that text.
     */
    public synchronized ArrayList<UserMessage> getSystemMessages(String userID) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        @SuppressLint("UseSparseArrays") ArrayList<UserMessage> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM system_msg WHERE userId=?", new String[]{String.valueOf(userID)});
        while (c.moveToNext()) {
            UserMessage message = new UserMessage();
            message.title = c.getString(1);
            message.content = c.getString(2);
            message.time = c.getString(3);
            message.userId = c.getString(4);
            message.msgId = c.getLong(5);
            message.msgType = c.getInt(6);
            message.imgUrl = c.getString(7);
            message.documentId = c.getString(8);
            message.read = c.getInt(9) == 1;
            list.add(message);
        }
        c.close();
        db.close();
        return list;
    }
    /**
     * Updates every row with this msgId, whatever the user; true when at least one row changed.
     */
    public synchronized boolean setSystemMsgRead(long msgId, boolean read) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read", read ? 1 : 0);
        int rows = db.update("system_msg", values, "msgId=?", new String[]{msgId + ""});
        boolean retn = rows != 0;
        db.close();
        return retn;
    }
    /**
     * Returns -1 without inserting when a row with the same userId and msgId already exists, so
     * repeated messages are stored once. The insert itself also returns -1 on failure, so -1 means
     * either case; otherwise the result is the new row id.
     */
    public synchronized long insertSystemMessage(UserMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT * FROM system_msg WHERE userId=? AND msgId="+ message.msgId, new String[]{String.valueOf(message.userId)});
        // The loop only records that at least one row matched; the row contents are never read.
        while (cursor.moveToNext()) {
            exists = true;
        }
        cursor.close();
        if(exists) {
            db.close();
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("title", message.title);
        values.put("content", message.content);
        values.put("time", message.time);
        values.put("userId", message.userId);
        values.put("msgId",  message.msgId);
        values.put("msgType", message.msgType);
        values.put("imgUrl", message.imgUrl);
        values.put("documentId", message.documentId);
        // The boolean is stored as 1 or 0, which getSystemMessages turns back into true only for
        // 1.
        values.put("read", message.read?1:0);
        long rowId = db.insert("system_msg", null, values);
        db.close();
        return rowId;
    }
    /**
     * Deletes all rows, then sets the table's sqlite_sequence entry to 0 so AUTOINCREMENT ids
     * start again at 1; a table with no sequence entry is simply not matched by the second
     * statement. Not synchronized, unlike most writers.
     */
    public final void clearTable(String tableName) {
        String sql = "DELETE FROM " + tableName + ";";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sql);
        sql = "update sqlite_sequence set seq=0 where name='" + tableName + "'";
        db.execSQL(sql);
    }
    /**
     * Reads columns 1 to 10 by position. current ends as the last pending row in query order,
     * since each later pending row overwrites it; the list is then reversed. Example: rows A, B, C
     * with A and C pending give documents C, B, A and current C.
     */
    public synchronized DocumentQueue getPlayList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DocumentQueue list = new DocumentQueue();
        Cursor c = db.rawQuery("SELECT * FROM PlayDocumentList", null);
        while (c.moveToNext()) {
            PlayDocument document = new PlayDocument();
            document.title = c.getString(1);
            document.docId = c.getString(2);
            document.pageCount = c.getInt(3);
            document.position = c.getInt(4);
            document.pending = c.getInt(5)==1;
            document.docType = c.getString(6);
            document.sid = c.getString(7);
            document.modifyTime = c.getLong(8);
            document.realDocumentId = c.getString(9);
            document.mode = c.getString(10);
            list.documents.add(document);
            if(document.pending) list.current = document;
        }
        Collections.reverse(list.documents);
        c.close();
        db.close();
        return list;
    }
    /**
     * Field names differ from columns: docId is documentId, pageCount is totalPage, position is
     * currentPage, pending is isPlaying, docType is format and mode is contentType. The boolean
     * pending is written as 1 or 0, which getPlayList reads back with == 1. Returns the row id or
     * -1 on failure.
     */
    public synchronized long insertPlayDocument(PlayDocument document) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", document.title);
        values.put("documentId", document.docId);
        values.put("totalPage", document.pageCount);
        values.put("currentPage", document.position);
        values.put("isPlaying", document.pending);
        values.put("format", document.docType);
        values.put("sid", document.sid);
        values.put("modifyTime", document.modifyTime);
        values.put("realDocumentId", document.realDocumentId);
        values.put("contentType", document.mode);
        long rowId = db.insert("PlayDocumentList", null, values);
        db.close();
        return rowId;
    }
    /**
     * Changes only realDocumentId, sid, totalPage and modifyTime on every row with this
     * documentId; title, position, playing flag, format and contentType stay as stored.
     */
    public synchronized boolean updatePlayDocument(PlayDocument document) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("realDocumentId", document.realDocumentId);
        values.put("sid", document.sid);
        values.put("totalPage", document.pageCount);
        values.put("modifyTime", document.modifyTime);
        int rows = db.update("PlayDocumentList", values, "documentId=?", new String[]{String.valueOf(document.docId)});
        boolean retn = rows != 0;
        db.close();
        return retn;
    }
    /**
     * Updates only the sync fields, modifyTime and sid, for the matching documentId; true when at
     * least one row changed.
     */
    public synchronized boolean updatePlayDocumentSync(String documentId, long modifyTime, String sid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("modifyTime", modifyTime);
        values.put("sid", sid);
        int rows = db.update("PlayDocumentList", values, "documentId=?", new String[]{String.valueOf(documentId)});
        boolean retn = rows != 0;
        db.close();
        return retn;
    }
    /**
     * Returns true only when exactly one row went; if the id appears twice, both rows are removed
     * but the result is false.
     */
    public synchronized boolean deletePlayDocument(String documentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = db.delete("PlayDocumentList", "documentId=?", new String[]{documentId});
        boolean retn = rows == 1;
        db.close();
        return retn;
    }
    /**
     * Also restarts the table's id sequence through clearTable.
     */
    public void clearPlayDocumentList() {
        clearTable("PlayDocumentList");
    }
    /**
     * Sets the flag that getPlayList uses to choose current; setting it on several documents
     * leaves the last one read as current.
     */
    public synchronized boolean setPlayingState(String documentId, boolean playingState) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isPlaying", playingState ? 1 : 0);
        int rows = db.update("PlayDocumentList", values, "documentId=?", new String[]{String.valueOf(documentId)});
        boolean retn = rows != 0;
        db.close();
        return retn;
    }
    /**
     * Clears the playing flag on every row; false only when the table is empty.
     */
    public synchronized boolean resetPlayingState() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isPlaying", 0);
        int rows = db.update("PlayDocumentList", values, null, null);
        boolean retn = rows != 0;
        db.close();
        return retn;
    }
    /**
     * Stores the page in the currentPage column, which getPlayList reads back as position.
     */
    public synchronized boolean updateCurrentPage(String documentId, int currentPage) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("currentPage", currentPage);
        int rows = db.update("PlayDocumentList", values, "documentId=?", new String[]{String.valueOf(documentId)});
        boolean retn = rows != 0;
        db.close();
        return retn;
    }
    /**
     * One compiled statement is rebound per book inside a single transaction. If any step throws,
     * the exception is printed and the transaction is never marked successful, so endTransaction
     * rolls back every delete in the batch. An empty list commits a transaction that does nothing.
     */
    public synchronized void deleteReadLocations(ArrayList<BookMetaInfo> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stat = db.compileStatement("delete from readlocation where bookID=?");
            for (BookMetaInfo docInfo : list) {
                // Clearing before binding keeps a value from the previous book from carrying over
                // into this execution.
                stat.clearBindings();
                stat.bindLong(1, docInfo.getBookId());
                stat.execute();
            }
            stat.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Same batch pattern as deleteReadLocations, for the bookmark table: all deletes commit
     * together or none do when an exception is caught.
     */
    public synchronized void deleteBookmarks(ArrayList<BookMetaInfo> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stat = db.compileStatement("delete from bookmark where bookID=?");
            for (BookMetaInfo docInfo : list) {
                stat.clearBindings();
                stat.bindLong(1, docInfo.getBookId());
                stat.execute();
            }
            stat.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Removes every read-location row of the book, across all accounts and servers, inside its own
     * transaction; a failure is printed and rolled back.
     */
    public synchronized void deleteReadLocation(long docID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement stat = db.compileStatement("delete from readlocation where bookID=?");
            stat.clearBindings();
            stat.bindLong(1, docID);
            stat.execute();
            stat.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
