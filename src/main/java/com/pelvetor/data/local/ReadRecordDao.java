/*
 * Provides one shared access point to the "ReadRecord.db" database for reading locations,
 * bookmarks and a font list, each stored as a HashMap keyed by column name. A lazily created
 * singleton holds a FontDbHelper; each method fetches a database from it, runs its SQL and turns
 * rows into maps read by column position. saveReadLocation upserts on the bookID, accountID and
 * serverID triple, bulk deletes run inside one transaction with a reused compiled statement, and
 * deleting a single bookmark notifies observers of BOOKMARK_URI. close() drops both the helper and
 * the singleton, so the next getInstance() opens afresh.
 */
package com.pelvetor.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.pelvetor.comtools.Logger;
import com.pelvetor.db.FontDbHelper;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadRecordDao {

    /**
     * Observers registered on this URI are told when deleteBookmark removes a row.
     */
    public static Uri BOOKMARK_URI;
    private static ReadRecordDao instance = null;
    private Context context;
    private FontDbHelper dbHelper;

    static {
        BOOKMARK_URI = Uri.parse("content://com.pelvetor.bookmark");
    }

    private ReadRecordDao() {
        context = DocinApplication.getInstance();
        // Uses the application context, so the helper does not hold on to any Activity; the
        // trailing 6 is the schema version passed to the helper.
        dbHelper = new FontDbHelper(DocinApplication.getInstance(), "ReadRecord.db", null, 6);
    }

    /**
     * The check-then-create step is synchronized on the class. After close() clears the instance,
     * the next call builds a new one.
     */
    public static synchronized ReadRecordDao getInstance() {
        if (instance == null) {
            instance = new ReadRecordDao();
        }
        return instance;
    }

    /**
     * Clears the singleton even when closing the helper throws, so callers holding the old
     * instance must call getInstance() again.
     */
    public synchronized void close() {
        try {
            dbHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper = null;
            instance = null;
        }
    }

    /**
     * 保存阅读位置：已存在则更新，否则插入
     */
    public synchronized void saveReadLocation(HashMap<String, Object> localReadLocation) {
        if (localReadLocation != null) {
            Logger.log("xmly_db", "write: " + localReadLocation.toString());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // bookID, accountID and serverID must be present as Long values; a missing entry fails on
        // unboxing before any SQL runs.
        long bookID = (Long) localReadLocation.get("bookID");
        long accountID = (Long) localReadLocation.get("accountID");
        long serverID = (Long) localReadLocation.get("serverID");
        boolean isRecordExist;

        // The same triple identifies a row on both the existence check and the update that
        // follows.
        String query = "SELECT  id FROM readlocation WHERE bookID=" + bookID + " AND accountID=" + accountID + " AND serverID=" + serverID;
        Cursor cursor = db.rawQuery(query, null);
        isRecordExist = false;

        if (cursor.moveToNext()) {
            isRecordExist = true;
        }
        ContentValues values = new ContentValues();

        // An update keeps the stored createTime and key columns; only an insert writes createTime.
        if (isRecordExist) {
            values.put("isDelete", (Integer) localReadLocation.get("isDelete"));
            values.put("doNotNeedUpdate", (Integer) localReadLocation.get("doNotNeedUpdate"));
            values.put("modifyTime", (Long) localReadLocation.get("modifyTime"));
            values.put("readInfo", (String) localReadLocation.get("readInfo"));
            values.put("deviceInfo", (String) localReadLocation.get("deviceInfo"));
            db.update("readlocation", values, "bookID=? AND accountID=? AND serverID=?", new String[]{bookID + "", accountID + "", serverID + ""});

        } else {
            values.put("serverID", serverID);
            values.put("bookID", bookID);
            values.put("accountID", accountID);
            values.put("isDelete", (Integer) localReadLocation.get("isDelete"));
            values.put("doNotNeedUpdate", (Integer) localReadLocation.get("doNotNeedUpdate"));
            values.put("createTime", (Long) localReadLocation.get("createTime"));
            values.put("modifyTime", (Long) localReadLocation.get("modifyTime"));
            values.put("readInfo", (String) localReadLocation.get("readInfo"));
            values.put("deviceInfo", (String) localReadLocation.get("deviceInfo"));
            db.insert("readlocation", null, values);
        }
        cursor.close();
    }

    /**
     * 批量删除阅读记录
     */
    public synchronized void deleteReadLocations(ArrayList<BookMetaInfo> books) {
        // All per-book deletes share one transaction: an exception in any of them skips
        // setTransactionSuccessful, so endTransaction rolls back the whole batch.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement stat = null;
        try {
            db.beginTransaction();
            String sql = "delete from readlocation where bookID=?";
            stat = db.compileStatement(sql);
            for (BookMetaInfo book : books) {
                // One compiled statement is reused for each book, with its binding reset before
                // each run.
                stat.clearBindings();
                stat.bindLong(1, book.getBookId());
                stat.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stat != null) {
                stat.close();
            }
            db.endTransaction();
        }
    }
    /**
     * Same transaction pattern as deleteReadLocations, for one book.
     */
    public synchronized void deleteReadLocationsByBook(long bookId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement stat = null;
        try {
            db.beginTransaction();
            String sql = "delete from readlocation where bookID=?";
            stat = db.compileStatement(sql);
            stat.clearBindings();
            stat.bindLong(1, bookId);
            stat.execute();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stat != null) {
                stat.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Moves every reading-location row of the book to the given account; true when at least one
     * row changed.
     */
    public synchronized boolean updateReadLocationAccount(long bookID, String accountID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("accountID", accountID);
        int iRet = db.update("readlocation", values, "bookID=?", new String[]{String.valueOf(bookID)});
        if (iRet != 0) {
            return true;
        }
        return false;
    }

    /**
     * 根据bookID最后阅读位置
     */
    public HashMap<String, Object> getLastReadLocation(long bookID) {
        // Not synchronized, unlike the writers.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "SELECT * FROM readlocation WHERE bookID=" + bookID;
        Cursor cursor = db.rawQuery(query, null);
        HashMap<String, Object> localReadLocation = null;

        // Takes the last row the cursor returns. Columns are read by position 0 to 9, so the map
        // depends on the table's column order.
        if (cursor.moveToLast()) {
            localReadLocation = new HashMap<String, Object>();
            localReadLocation.put("ID", cursor.getInt(0));
            localReadLocation.put("serverID", cursor.getLong(1));
            localReadLocation.put("bookID", cursor.getLong(2));
            localReadLocation.put("accountID", cursor.getLong(3));
            localReadLocation.put("isDelete", cursor.getInt(4));
            localReadLocation.put("doNotNeedUpdate", cursor.getInt(5));
            localReadLocation.put("createTime", cursor.getLong(6));
            localReadLocation.put("modifyTime", cursor.getLong(7));
            localReadLocation.put("readInfo", cursor.getString(8));
            localReadLocation.put("deviceInfo", cursor.getString(9));
            Logger.log("xmly_db", "read: " + localReadLocation.toString());
        }
        cursor.close();
        return localReadLocation;
    }

    /**
     * 根据id删除书签
     */
    public synchronized boolean deleteBookmark(int ID) {
        // Observers are notified only when exactly one row was removed; zero rows gives false with
        // no notification.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int iRet = db.delete("bookmark", "id=?", new String[]{ID + ""});
        if (iRet == 1) {
            context.getContentResolver().notifyChange(BOOKMARK_URI, null);
            return true;
        }
        return false;
    }

    /**
     * 批量删除书签
     */
    public synchronized void deleteBookmarks(ArrayList<BookMetaInfo> books) {
        // Deletes every bookmark of each listed book in one transaction, rolled back as a whole if
        // any delete throws.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement stat = null;
        try {
            db.beginTransaction();
            String sql = "delete from bookmark where bookID=?";
            stat = db.compileStatement(sql);
            for (BookMetaInfo book : books) {
                stat.clearBindings();
                stat.bindLong(1, book.getBookId());
                stat.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stat != null) {
                stat.close();
            }
            db.endTransaction();
        }
    }

    /**
     * 修改accountID
     */
    public synchronized boolean updateBookmarkAccount(long bookID, String accountID) {
        // Reassigns every bookmark of the book to the given account; true when at least one row
        // changed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("accountID", accountID);
        int iRet = db.update("bookmark", values, "bookID=?", new String[]{String.valueOf(bookID)});
        if (iRet != 0) {
            return true;
        }
        return false;
    }

    /**
     * 根据bookID查询所有的书签
     */
    public ArrayList<HashMap<String, Object>> getBookmarks(long bookID) {
        // Returns an empty list when the book has no bookmarks; columns 0 to 8 are read by
        // position.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<HashMap<String, Object>> bookmarks = new ArrayList<HashMap<String, Object>>();

        String query = "SELECT * FROM bookmark WHERE bookID=" + bookID;
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            HashMap<String, Object> bookmark = new HashMap<String, Object>();
            bookmark.put("ID", cursor.getInt(0));
            bookmark.put("serverID", cursor.getLong(1));
            bookmark.put("bookID", cursor.getLong(2));
            bookmark.put("accountID", cursor.getLong(3));
            bookmark.put("isDelete", cursor.getInt(4));
            bookmark.put("doNotNeedUpdate", cursor.getInt(5));
            bookmark.put("createTime", cursor.getLong(6));
            bookmark.put("modifyTime", cursor.getLong(7));
            bookmark.put("readInfo", cursor.getString(8));
            bookmarks.add(bookmark);
        }
        cursor.close();
        return bookmarks;
    }

    /**
     * 入库
     */
    public synchronized long insertFont(HashMap<String, Object> font) {
        long rowID;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fontName", (String) font.get("fontName"));
        cv.put("fontId", (String) font.get("fontId"));
        cv.put("fontSize", (Long) font.get("fontSize"));
        rowID = db.insert("fontlist", null, cv);
        // The helper's database is closed right after the insert; a later getWritableDatabase or
        // getReadableDatabase call opens it again.
        db.close();
        return rowID;
    }

    /**
     * 查询
     */
    public synchronized ArrayList<HashMap<String, Object>> getFontList() {
        // Each row's columns 0 to 3 map to ID, fontName, fontId and fontSize; this database is
        // also closed once the list is built.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<HashMap<String, Object>> fontList = new ArrayList<HashMap<String, Object>>();

        String query = "SELECT * FROM fontlist";
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            HashMap<String, Object> font = new HashMap<String, Object>();
            font.put("ID", cursor.getInt(0));
            font.put("fontName", cursor.getString(1));
            font.put("fontId", cursor.getString(2));
            font.put("fontSize", cursor.getLong(3));
            fontList.add(font);
        }
        cursor.close();
        db.close();
        return fontList;
    }

    /**
     * 清空表
     */
    public void clearFonts() {
        // Empties the table, then resets its id counter so new fonts are numbered from 1 again.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM fontlist;");
        resetFontSequence();
    }

    /**
     * 重置自增长字段
     */
    private void resetFontSequence() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // sqlite_sequence holds the last id of each AUTOINCREMENT table; setting it to 0 makes the
        // next fontlist insert get id 1.
        db.execSQL("update sqlite_sequence set seq=0 where name='fontlist'");
    }
}
