/*
 * Stores a book's highlights, bookmarks, reading progress and sync request times in local SQLite
 * tables, each row tagged with the current account's id. Each method builds ContentValues or a
 * SELECT, runs it on the one writable database opened in the constructor, and maps cursor rows
 * back into Highlight, Bookmark or ReadProgress objects through the private read helpers. Reads
 * and bulk deletes filter on the value from currentAccountId(), so a signed-out user sees only
 * rows saved under "-1". Inserts write the new row id back into the passed object's localId, and
 * later updates and deletes key on that id.
 */
package com.pelvetor.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvetor.bookreader.book.ReadPosition;
import com.pelvetor.bookreader.book.Bookmark;
import com.pelvetor.bookreader.book.Highlight;
import com.pelvetor.bookreader.book.ReadProgress;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.db.BookNoteDbHelper;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookNoteDao {
    /**
     * Opened once per instance and shared by every method; nothing in this class closes it.
     */
    private SQLiteDatabase database;

    public BookNoteDao() {
        database = new BookNoteDbHelper(DocinApplication.getContext()).getWritableDatabase();
    }
    /**
     * Computes the account tag for both writes and queries: the logged-in account's level field,
     * otherwise "-1". Queries append this value unquoted after "accountId = ", so it has to read
     * as a literal that matches what was stored.
     */
    private String currentAccountId(){
        CloudAccount account = new CloudAccount(DocinApplication.getInstance().getLastActivity());
        return account.isLoggedIn() ? account.level : "-1";
    }

    /**
     * Writes every field of the highlight, including both ends of its range and the current
     * account tag, as one new bookNote row; startPosition and stopPosition must be non-null.
     */
    public void insertNote(long bookId, Highlight Highlight) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        values.put("startChapter", Highlight.startPosition.chapterIndex);
        values.put("startParagraph", Highlight.startPosition.paragraphIndexInChapter);
        values.put("startString", Highlight.startPosition.stringIndexInParagraph);
        values.put("endChapter", Highlight.stopPosition.chapterIndex);
        values.put("endParagraph", Highlight.stopPosition.paragraphIndexInChapter);
        values.put("endString", Highlight.stopPosition.stringIndexInParagraph);
        values.put("createTime", Highlight.createTime);
        values.put("underLineColor", Highlight.lineColor);
        values.put("noteContent", Highlight.note);
        values.put("stringContent", Highlight.content);
        values.put("serverId", Highlight.serverId);
        values.put("isDelete", Highlight.deleted);
        values.put("modifyTime", Highlight.modifyTime);
        values.put("chapterTitle", Highlight.chapterTitle);
        values.put("isNeedUpLoad", Highlight.isNew);
        values.put("accountId",currentAccountId());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the cast keeps only
        // the low 32 bits; this id is what updateNote later matches on noteId.
        Highlight.localId = (int) database.insert("bookNote", null, values);
    }

    /**
     * Returns all highlights of the book for the current account, including rows flagged deleted,
     * as the query has no isDelete filter.
     */
    public List<Highlight> queryNotesByBook(long bookId) {
        String query = "SELECT * FROM bookNote WHERE bookId = " + bookId + " AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        List<Highlight> Highlights = readNotes(cur);
        cur.close();
        return Highlights;
    }
    public List<Highlight> queryNotesByServerId(long serverId) {
        String query = "SELECT * FROM bookNote WHERE serverId = " + serverId+ " AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        List<Highlight> Highlights = readNotes(cur);
        cur.close();
        return Highlights;
    }
    public List<Highlight> queryNoteById(long noteId) {
        String query = "SELECT * FROM bookNote WHERE noteId = " + noteId+ " AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        List<Highlight> Highlights = readNotes(cur);
        cur.close();
        return Highlights;
    }

    /**
     * The WHERE clause rides on the table-name argument, so delete receives no separate clause;
     * rows match on noteId alone, whatever their account.
     */
    public boolean deleteNote(int noteId) {
        String tableString = "bookNote" +" WHERE noteId = " + noteId;
        int result = database.delete(tableString, null, null);
        return result > 0;
    }

    /**
     * Picks only rows flagged isNeedUpLoad = 1, i.e. highlights whose isNew was 1 when last
     * inserted or updated.
     */
    public List<Highlight> queryNotesNeedUpload(long bookId) {
        String query = "SELECT * FROM bookNote WHERE bookId = " + bookId + " AND isNeedUpLoad =" + 1 + " AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        List<Highlight> Highlights = readNotes(cur);
        cur.close();
        return Highlights;
    }

    /**
     * Maps every remaining row to a new Highlight, rebuilding the start and stop ReadPosition from
     * their three index columns each; a null cursor yields an empty list. The caller still owns
     * and closes the cursor.
     */
    private List<Highlight> readNotes(Cursor cur) {
        List<Highlight> Highlights = new ArrayList<Highlight>();
        if (cur != null) {
            while (cur.moveToNext()) {
                Highlight Highlight = new Highlight();
                Highlight.localId = cur.getInt(cur.getColumnIndex("noteId"));
                Highlight.content = cur.getString(cur.getColumnIndex("stringContent"));
                Highlight.createTime = cur.getLong(cur.getColumnIndex("createTime"));
                Highlight.lineColor = cur.getInt(cur.getColumnIndex("underLineColor"));
                Highlight.note = cur.getString(cur.getColumnIndex("noteContent"));
                Highlight.serverId = cur.getInt(cur.getColumnIndex("serverId"));
                Highlight.deleted = cur.getInt(cur.getColumnIndex("isDelete"));
                Highlight.modifyTime = cur.getLong(cur.getColumnIndex("modifyTime"));
                Highlight.chapterTitle = cur.getString(cur.getColumnIndex("chapterTitle"));
                Highlight.isNew = cur.getInt(cur.getColumnIndex("isNeedUpLoad"));

                ReadPosition startPosition = new ReadPosition();
                startPosition.chapterIndex = cur.getInt(cur.getColumnIndex("startChapter"));
                startPosition.paragraphIndexInChapter = cur.getInt(cur.getColumnIndex("startParagraph"));
                startPosition.stringIndexInParagraph = cur.getInt(cur.getColumnIndex("startString"));
                Highlight.startPosition = startPosition;
                ReadPosition endPosition = new ReadPosition();
                endPosition.chapterIndex = cur.getInt(cur.getColumnIndex("endChapter"));
                endPosition.paragraphIndexInChapter = cur.getInt(cur.getColumnIndex("endParagraph"));
                endPosition.stringIndexInParagraph = cur.getInt(cur.getColumnIndex("endString"));
                Highlight.stopPosition = endPosition;
                Highlights.add(Highlight);
            }
        }
        return Highlights;
    }

    /**
     * Rewrites the content, range, flags and times of the row whose noteId equals localId, leaving
     * bookId, createTime and accountId as first inserted; returns true when at least one row
     * changed.
     */
    public boolean updateNote(Highlight Highlight) {
        ContentValues values = new ContentValues();
        values.put("noteContent", Highlight.note);
        values.put("startChapter", Highlight.startPosition.chapterIndex);
        values.put("startParagraph", Highlight.startPosition.paragraphIndexInChapter);
        values.put("startString", Highlight.startPosition.stringIndexInParagraph);
        values.put("endChapter", Highlight.stopPosition.chapterIndex);
        values.put("endParagraph", Highlight.stopPosition.paragraphIndexInChapter);
        values.put("endString", Highlight.stopPosition.stringIndexInParagraph);
        values.put("modifyTime", Highlight.modifyTime);
        values.put("stringContent", Highlight.content);
        values.put("isDelete", Highlight.deleted);
        values.put("serverId", Highlight.serverId);
        values.put("chapterTitle", Highlight.chapterTitle);
        values.put("isNeedUpLoad", Highlight.isNew);
        values.put("underLineColor", Highlight.lineColor);
        int result = database.update("bookNote", values, "noteId =?", new String[]{Highlight.localId + ""});
        return result > 0;
    }

    /**
     * Records one request time per call; rows accumulate, and getLastRequestTime takes the maximum
     * for a book and type.
     */
    public void insertRequestTime(long bookId, String timeString, int requestType) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        values.put("requestType", requestType);
        values.put("accountId",currentAccountId());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date timeDate = null;
        try {
            // The string must match "yyyy-MM-dd HH:mm:ss" in the device's default time zone; on a
            // ParseException nothing is inserted.
            timeDate = dateFormat.parse(timeString);
            values.put("requestTime", timeDate.getTime());
            database.insert("requestTime", null, values);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the newest stored request time for this book, type and account back into the same
     * "yyyy-MM-dd HH:mm:ss" text that insertRequestTime parses.
     */
    public String getLastRequestTime(long bookId, int requestType) {
        String query = "SELECT MAX(requestTime) FROM requestTime"+" WHERE bookId = " + bookId + " AND requestType = " + requestType + " AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String latestTime;
        // An aggregate without GROUP BY gives one row even when nothing matches, so this branch
        // runs in that case too and reads the NULL maximum; the else branch only covers a cursor
        // with no rows, formatting time zero.
        if(cur.moveToNext()){
            latestTime = dateFormat.format(new Date(cur.getLong(cur.getColumnIndex("MAX(requestTime)"))));
        }else{
            latestTime = dateFormat.format(new Date(0));
        }
        cur.close();
        return latestTime;
    }

    /**
     * Unlike the highlight queries, this leaves out markers flagged isDelete, so soft-deleted
     * bookmarks stay hidden.
     */
    public List<Bookmark> queryMarkersByBook(long bookId) {
        String query = "SELECT * FROM bookMarker WHERE bookId = " + bookId + " AND isDelete =" + 0 + " AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        return readMarkers(cur);
    }
    /**
     * Deleted markers are included here if still flagged for upload, so a deletion can be sent
     * too.
     */
    public List<Bookmark> queryMarkersNeedUpload(long bookId) {
        String query = "SELECT * FROM bookMarker WHERE bookId = " + bookId + " AND isNeedUpLoad =" + 1 + " AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        return readMarkers(cur);
    }

    // Insert a new marker
    public void insertMarker(long bookId, Bookmark marker) {
        // Nothing is inserted when a marker already sits at the same position in this book. In
        // that case marker.localId is left unchanged.
        if(!markerExists(bookId, marker)){
            ContentValues values = new ContentValues();
            values.put("bookId", bookId);
            values.put("serverId", marker.serverId);
            values.put("accountId",currentAccountId());
            values.put("createTime", marker.createTime);
            values.put("modifyTime", marker.modifyTime);
            values.put("isDelete", marker.deleted);
            values.put("isNeedUpLoad", marker.isNew);
            values.put("stringContent", marker.content);
            values.put("locationInfo", marker.locationInfo);
            values.put("chapterIndex", marker.position.chapterIndex);
            values.put("paragraphIndex",marker.position.paragraphIndexInChapter);
            values.put("stringIndex", marker.position.stringIndexInParagraph);
            marker.localId = (int) database.insert("bookMarker", null, values);
        }
    }
    /**
     * Matches on the three position indexes among the current account's markers of this book
     * that are not deleted.
     */
    private boolean markerExists(long bookId, Bookmark marker){
        // Position indexes are concatenated into the SQL while bookId and accountId go in as bound
        // arguments.
        String query = "SELECT * FROM bookMarker WHERE chapterIndex = " + marker.position.chapterIndex + " AND paragraphIndex ="
                + marker.position.paragraphIndexInChapter + " AND stringIndex = "+marker.position.stringIndexInParagraph
                + " AND bookId = ? AND isDelete = 0 AND accountId = ?";
        Cursor cur = database.rawQuery(query, new String[]{bookId + "", currentAccountId()});
        List<Bookmark> markers = readMarkers(cur);
        // readMarkers has already closed the cursor, so only the list size decides the answer.
        if (markers!=null&&markers.size()>0){
            return true;
        }
        return false;
    }
    /**
     * Updates the row whose markerId equals localId; createTime and accountId are left unchanged.
     */
    public boolean updateMarker(Bookmark marker) {
        ContentValues values = new ContentValues();
        // bookId is written from syncTime, which readMarkers fills from the bookId column, so a
        // marker read back from this class keeps its book on update.
        values.put("bookId", marker.syncTime);
        values.put("serverId", marker.serverId);
        values.put("modifyTime", marker.modifyTime);
        values.put("isDelete", marker.deleted);
        values.put("isNeedUpLoad", marker.isNew);
        values.put("stringContent", marker.content);
        values.put("locationInfo", marker.locationInfo);
        values.put("chapterIndex", marker.position.chapterIndex);
        values.put("paragraphIndex",marker.position.paragraphIndexInChapter);
        values.put("stringIndex", marker.position.stringIndexInParagraph);
        int result = database.update("bookMarker", values, "markerId=?", new String[]{marker.localId + ""});
        return result > 0;
    }

    /**
     * Hard-deletes by local id alone, with no account filter.
     */
    public boolean deleteMarker(int markerId) {
        int result = database.delete("bookMarker","markerId=?", new String[]{markerId + ""});
        return result > 0;
    }

    /**
     * Returns the matching marker, scoped to the current account, as a list.
     */
    public List<Bookmark> queryMarkerById(int localId) {
        String query = "SELECT * FROM bookMarker WHERE markerId = " + localId + " AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        return readMarkers(cur);
    }

    public List<Bookmark> queryMarkersByServerId(long serverId) {
        String query = "SELECT * FROM bookMarker WHERE serverId = " + serverId+" AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        return readMarkers(cur);
    }

    /**
     * Builds one Bookmark per row and closes the cursor itself, so callers must not use it
     * afterwards.
     */
    private List<Bookmark> readMarkers(Cursor cur) {
        List<Bookmark> Bookmarks = null;
        if (cur != null) {
            Bookmarks = new ArrayList<Bookmark>();
            while (cur.moveToNext()) {
                Bookmark Bookmark = new Bookmark();
                Bookmark.localId = cur.getInt(cur.getColumnIndex("markerId"));
                // syncTime carries the bookId column here, and updateMarker writes it back into
                // bookId.
                Bookmark.syncTime = cur.getLong(cur.getColumnIndex("bookId"));
                Bookmark.serverId = cur.getLong(cur.getColumnIndex("serverId"));
                Bookmark.createTime = cur.getLong(cur.getColumnIndex("createTime"));
                Bookmark.modifyTime = cur.getLong(cur.getColumnIndex("modifyTime"));
                Bookmark.deleted = cur.getInt(cur.getColumnIndex("isDelete"));
                Bookmark.content = cur.getString(cur.getColumnIndex("stringContent"));
                Bookmark.locationInfo = cur.getString(cur.getColumnIndex("locationInfo"));
                Bookmark.isNew = cur.getInt(cur.getColumnIndex("isNeedUpLoad"));

                ReadPosition position = new ReadPosition();
                position.chapterIndex = cur.getInt(cur.getColumnIndex("chapterIndex"));
                position.paragraphIndexInChapter = cur.getInt(cur.getColumnIndex("paragraphIndex"));
                position.stringIndexInParagraph = cur.getInt(cur.getColumnIndex("stringIndex"));
                Bookmark.position = position;
                Bookmarks.add(Bookmark);
            }
        }
        cur.close();
        return Bookmarks;
    }


    /**
     * Returns the first matching progress row for this account, or null when there is none;
     * readRecord closes the cursor.
     */
    public ReadProgress queryRecordByBook(long bookId) {
        String query = "SELECT * FROM bookRecord WHERE bookId = " + bookId +" AND accountId = "+currentAccountId();
        Cursor cur = database.rawQuery(query, null);
        ReadProgress record = readRecord(cur);
        return record;
    }

    /**
     * Reads only the first row of the cursor.
     */
    private ReadProgress readRecord(Cursor cur) {
        ReadProgress record = null;
        if (cur != null) {
            if (cur.moveToNext()) {
                record= new ReadProgress();
                record.localId = cur.getInt(cur.getColumnIndex("recordId"));
                record.bookId = cur.getLong(cur.getColumnIndex("bookId"));
                record.createTime = cur.getLong(cur.getColumnIndex("createTime"));
                record.modifyTime = cur.getLong(cur.getColumnIndex("modifyTime"));
                record.deleted = cur.getInt(cur.getColumnIndex("isDelete"));
                record.isNew = cur.getInt(cur.getColumnIndex("isNeedUpLoad"));
                record.serverId = cur.getLong(cur.getColumnIndex("serverId"));
                record.locationInfo = cur.getString(cur.getColumnIndex("locationInfo"));
                record.chapterTitle = cur.getString(cur.getColumnIndex("chapterTitle"));

                ReadPosition position = new ReadPosition();
                position.chapterIndex = cur.getInt(cur.getColumnIndex("chapterIndex"));
                position.paragraphIndexInChapter = cur.getInt(cur.getColumnIndex("paragraphIndex"));
                position.stringIndexInParagraph = cur.getInt(cur.getColumnIndex("stringIndex"));
                record.position = position;
            }
        }
        cur.close();
        return record;
    }

    /**
     * Replaces the book's progress with this record in two steps: delete, then insert under the
     * current account. record.position must be non-null.
     */
    public void saveRecord(ReadProgress record) {
        // The delete matches bookId only, so rows for that book under any account are removed
        // before the insert.
        database.delete("bookRecord","bookId=?", new String[]{record.bookId + ""});
        ContentValues values = new ContentValues();
        values.put("accountId",currentAccountId());
        values.put("bookId", record.bookId);
        values.put("createTime", record.createTime);
        values.put("modifyTime", record.modifyTime);
        values.put("isDelete", record.deleted);
        values.put("isNeedUpLoad", record.isNew);
        values.put("serverId", record.serverId);
        values.put("locationInfo", record.locationInfo);
        values.put("chapterIndex", record.position.chapterIndex);
        values.put("paragraphIndex", record.position.paragraphIndexInChapter);
        values.put("stringIndex", record.position.stringIndexInParagraph);
        values.put("chapterTitle", record.chapterTitle);
        record.localId = (int) database.insert("bookRecord", null, values);
    }
    /**
     * Clears highlights, bookmarks, request times and progress for this book, only for the current
     * account; each call reads the account tag again.
     */
    public void deleteBookData(long bookId){
        database.delete("bookNote","bookId=? AND accountId=?", new String[]{bookId+"",currentAccountId()});
        database.delete("bookMarker","bookId=? AND accountId=?", new String[]{bookId+"",currentAccountId()});
        database.delete("requestTime","bookId=? AND accountId=?", new String[]{bookId+"",currentAccountId()});
        database.delete("bookRecord","bookId=? AND accountId=?", new String[]{bookId+"",currentAccountId()});
    }
}
