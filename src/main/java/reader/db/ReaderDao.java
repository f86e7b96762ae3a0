/*
 * Stores and reads a reader's per-book notes, bookmarks, reading progress and last-sync request
 * times in a local SQLite database, with most rows tagged by the current account's id. Lookups
 * build a SELECT, run it on the shared writable database, and pass the cursor to one of the row
 * readers, which map columns onto Note, Bookmark or ReadProgress objects with BookLocation
 * positions. Inserts write the local rowid back into the object's localId, and updates and deletes
 * of single notes or markers use that localId. The account id is recomputed through getAccountId
 * on every call, so each query sees whichever user is signed in at that moment.
 */
package reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.account.UserAccountManager;
import app.reader.data.BookLocation;
import app.reader.data.Bookmark;
import app.reader.data.Note;
import app.reader.data.ReadProgress;
import app.storage.NoteDatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.AppContext;

public class ReaderDao {

	/**
	 * Opened once in the constructor and shared by every method. No method here closes it.
	 */
	public SQLiteDatabase database;

	public ReaderDao() {
		// The helper is built from the application context. getWritableDatabase opens or creates
		// the database before any query can run.
		NoteDatabaseHelper helper = new NoteDatabaseHelper(AppContext.getContext());
		this.database = helper.getWritableDatabase();
	}

	// 根据 BookId 删除相关书籍各种数据
	public void deleteBookData(long bookId) {
		// Removes the book's rows from all four tables, but only for the current account. Each
		// statement calls getAccountId again, so each one signs in and checks the user anew.
		database.delete("bookNote", "bookId=? AND accountId=?", new String[] { bookId + "" , getAccountId() });
		database.delete("bookMarker", "bookId=? AND accountId=?", new String[] { bookId + "" , getAccountId() });
		database.delete("requestTime", "bookId=? AND accountId=?", new String[] { bookId + "" , getAccountId() });
		database.delete("bookRecord", "bookId=? AND accountId=?", new String[] { bookId + "" , getAccountId() });
	}

	// 删除笔记
	public boolean deleteNote(int noteId) {
		// Rows match on noteId alone, with no accountId condition. The result is true when at
		// least one row was removed.
		String sql = "bookNote WHERE noteId = " + noteId;
		int count = database.delete(sql, null, null);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	// 根据书籍id得到该书籍本地书签
	public List<Bookmark> getMarkersByBookId(long bookId) {
		// The numeric bookId is joined into the SQL text, and the account id is bound as an
		// argument. isDelete = 0 leaves out markers that are flagged as deleted.
		String sql = "SELECT * FROM bookMarker WHERE bookId = " + bookId
				+ " AND isDelete =0" + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		return readMarkers(cursor);
	}

	// 根据Cursor返回书签list
	public final List<Bookmark> readMarkers(Cursor cursor) {
		// Reads every remaining row and then closes the cursor, so callers must not use the cursor
		// afterwards. With no rows the list is empty, not null.
		List<Bookmark> markers = new ArrayList<Bookmark>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Bookmark marker = new Bookmark();
				marker.localId = cursor.getInt(cursor.getColumnIndex("markerId"));
				marker.bookId = cursor.getLong(cursor.getColumnIndex("bookId"));
				marker.serverId = cursor.getLong(cursor.getColumnIndex("serverId"));
				marker.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
				marker.modifyTime = cursor.getLong(cursor.getColumnIndex("modifyTime"));
				marker.deleted = cursor.getInt(cursor.getColumnIndex("isDelete"));
				marker.content = cursor.getString(cursor.getColumnIndex("stringContent"));
				marker.locationInfo = cursor.getString(cursor.getColumnIndex("locationInfo"));
				marker.syncFlag = cursor.getInt(cursor.getColumnIndex("isNeedUpLoad"));

				// The single marker position comes from the three index columns. insertMarker and
				// updateMarker write the same three columns.
				BookLocation startLocation = new BookLocation();
				startLocation.chapterIndex = cursor.getInt(cursor.getColumnIndex("chapterIndex"));
				startLocation.paragraphIndexInChapter = cursor.getInt(cursor.getColumnIndex("paragraphIndex"));
				startLocation.stringIndexInParagraph = cursor.getInt(cursor.getColumnIndex("stringIndex"));

				marker.location = startLocation;
				markers.add(marker);
			}
		}
		cursor.close();
		return markers;
	}

	// 根据书签id得到书签
	public List<Bookmark> getMarkerById(int markerId) {
		// A list is returned even though markerId is the row key. It holds one marker, or none
		// when the id belongs to another account.
		String sql = "SELECT * FROM bookMarker WHERE markerId = " + markerId + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		return readMarkers(cursor);
	}

	// 根据serverId得到书签
	public List<Bookmark> getMarkerByServerId(long serverId) {
		String sql = "SELECT * FROM bookMarker WHERE serverId = " + serverId + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		return readMarkers(cursor);
	}

	/**
	 * readNotes leaves its cursor open, so each note lookup closes it itself after reading.
	 */
	public List<Note> getNoteById(long noteId) {
		String sql = "SELECT * FROM bookNote WHERE noteId = " + noteId + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		List<Note> notes = readNotes(cursor);
		cursor.close();
		return notes;
	}

	public List<Note> getNoteByServerId(long serverId) {
		String sql = "SELECT * FROM bookNote WHERE serverId = " + serverId + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		List<Note> notes = readNotes(cursor);
		cursor.close();
		return notes;
	}

	// 根据书籍id得到笔记
	public List<Note> getNotesByBookId(long bookId) {
		// Unlike getMarkersByBookId, there is no isDelete filter here, so notes flagged as deleted
		// are returned too.
		String sql = "SELECT * FROM bookNote WHERE bookId = " + bookId + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		List<Note> notes = readNotes(cursor);
		cursor.close();
		return notes;
	}

	public ReadProgress getRecordByBookId(long bookId) {
		// At most one progress row is expected per book and account, because saveRecord deletes
		// the old row before inserting.
		String sql = "SELECT * FROM bookRecord WHERE bookId = " + bookId  + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		return readRecord(cursor);
	}

	public final ReadProgress readRecord(Cursor cursor) {
		ReadProgress record = null;
		// Only the first row is read. The result is null when there is no matching row, so callers
		// must check for null.
		if (cursor != null && cursor.moveToNext()) {
			record = new ReadProgress();
			record.localId = cursor.getInt(cursor.getColumnIndex("recordId"));
			record.bookId = cursor.getLong(cursor.getColumnIndex("bookId"));
			record.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
			record.modifyTime = cursor.getLong(cursor.getColumnIndex("modifyTime"));
			record.deleted = cursor.getInt(cursor.getColumnIndex("isDelete"));
			record.syncFlag = cursor.getInt(cursor.getColumnIndex("isNeedUpLoad"));
			record.serverId= cursor.getLong(cursor.getColumnIndex("serverId"));
			record.locationInfo = cursor.getString(cursor.getColumnIndex("locationInfo"));
			record.chapterTitle = cursor.getString(cursor.getColumnIndex("chapterTitle"));

			BookLocation startLocation = new BookLocation();
			startLocation.chapterIndex = cursor.getInt(cursor.getColumnIndex("chapterIndex"));
			startLocation.paragraphIndexInChapter = cursor.getInt(cursor.getColumnIndex("paragraphIndex"));
			startLocation.stringIndexInParagraph = cursor.getInt(cursor.getColumnIndex("stringIndex"));

			record.location = startLocation;
		}
		cursor.close();
		return record;
	}

	public String getLastRequestTime(long bookId, int requestType) {
		// Takes the largest stored request time for this book, request type and account. The times
		// are stored by insertRequestTime as epoch milliseconds.
		String sql = "SELECT MAX(requestTime) FROM requestTime WHERE bookId = " + bookId+ " AND requestType = " + requestType
				+ " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		// This pattern is the same one insertRequestTime parses, so a stored time comes back as
		// the same string to the second.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = null;
		if (cursor.moveToNext()) {
			// The column is read by its literal expression name, MAX(requestTime). Renaming or
			// aliasing the expression would require changing this lookup to match.
			time = format.format(new Date(cursor.getLong(cursor.getColumnIndex("MAX(requestTime)"))));
		} else {
			// When no row is returned, the result is epoch zero formatted in the device's default
			// time zone.
			time = format.format(new Date(0));
		}
		cursor.close();
		return time;
	}

	public final List<Note> readNotes(Cursor cursor) {
		// Unlike readMarkers, this reader does not close the cursor, which is why every caller
		// closes it.
		List<Note> notes = new ArrayList<Note>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Note note = new Note();
				note.localId = cursor.getInt(cursor.getColumnIndex("noteId"));
				note.content = cursor.getString(cursor.getColumnIndex("stringContent"));
				note.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
				note.lineColor = cursor.getInt(cursor.getColumnIndex("underLineColor"));
				note.noteText = cursor.getString(cursor.getColumnIndex("noteContent"));
				note.serverId = cursor.getInt(cursor.getColumnIndex("serverId"));
				note.deleted = cursor.getInt(cursor.getColumnIndex("isDelete"));
				note.modifyTime = cursor.getLong(cursor.getColumnIndex("modifyTime"));
				note.chapterTitle = cursor.getString(cursor.getColumnIndex("chapterTitle"));
				note.syncFlag = cursor.getInt(cursor.getColumnIndex("isNeedUpLoad"));
				BookLocation startLocation = new BookLocation();
				// A note covers a range, so it has separate start and end positions, each with
				// chapter, paragraph and string indexes.
				startLocation.chapterIndex = cursor.getInt(cursor.getColumnIndex("startChapter"));
				startLocation.paragraphIndexInChapter = cursor.getInt(cursor.getColumnIndex("startParagraph"));
				startLocation.stringIndexInParagraph = cursor.getInt(cursor.getColumnIndex("startString"));
				note.startLocation = startLocation;
				BookLocation endLocation = new BookLocation();
				endLocation.chapterIndex = cursor.getInt(cursor.getColumnIndex("endChapter"));
				endLocation.paragraphIndexInChapter = cursor.getInt(cursor.getColumnIndex("endParagraph"));
				endLocation.stringIndexInParagraph = cursor.getInt(cursor.getColumnIndex("endString"));
				note.endLocation = endLocation;
				notes.add(note);
			}
		}
		return notes;
	}

	// 得到书籍需要上传到服务器的书签
	public List<Bookmark> getMarkersToUpload(long bookId) {
		// Selects markers whose isNeedUpLoad flag is 1. Deleted markers are not excluded, so
		// flagged deletions are included as well.
		String sql = "SELECT * FROM bookMarker WHERE bookId = " + bookId
				+ " AND isNeedUpLoad =1" + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		return readMarkers(cursor);
	}

	// 得到书籍需要上传到服务器的笔记
	public List<Note> getNotesToUpload(long bookId) {
		// The same upload filter as for markers, applied to notes. The caller closes the cursor
		// because readNotes leaves it open.
		String sql = "SELECT * FROM bookNote WHERE bookId = " + bookId + " AND isNeedUpLoad =1" + " AND accountId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		List<Note> notes = readNotes(cursor);
		cursor.close();
		return notes;
	}

	/**
	 * Builds a new UserAccountManager from the last activity on every call. When syncUserInfo
	 * fails, every read and write falls back to the account id "-1".
	 */
	public final String getAccountId() {
		UserAccountManager uaManager = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
		String accountId = "-1";
		if (uaManager.syncUserInfo()) {
			accountId = uaManager.userAddress;
		}
		return accountId;
	}

	public void insertMarker(long bookId, Bookmark marker) {
		// A marker at the same position in the same book, not deleted, for this account, makes
		// this call do nothing. In that case marker.localId is left as it was.
		boolean exists = markerExists(bookId, marker);
		if (exists) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("bookId", bookId);
		values.put("serverId", marker.serverId);
		values.put("accountId", getAccountId());
		values.put("createTime", marker.createTime);
		values.put("modifyTime", marker.modifyTime);
		values.put("isDelete", marker.deleted);
		values.put("isNeedUpLoad", marker.syncFlag);
		values.put("stringContent", marker.content);
		values.put("locationInfo", marker.locationInfo);
		values.put("chapterIndex", marker.location.chapterIndex);
		values.put("paragraphIndex", marker.location.paragraphIndexInChapter);
		values.put("stringIndex", marker.location.stringIndexInParagraph);

		// SQLiteDatabase.insert returns -1 on failure, so localId becomes -1 in that case. The
		// long rowid is cast down to int.
		long rowId = database.insert("bookMarker", null, values);
		marker.localId = (int) rowId;
	}

	public void insertNote(long bookId, Note note) {

		// There is no duplicate check for notes, so inserting the same range twice stores two
		// rows.
		ContentValues values = new ContentValues();
		values.put("bookId", bookId);
		values.put("startChapter", note.startLocation.chapterIndex);
		values.put("startParagraph", note.startLocation.paragraphIndexInChapter);
		values.put("startString", note.startLocation.stringIndexInParagraph);
		values.put("endChapter", note.endLocation.chapterIndex);
		values.put("endParagraph", note.endLocation.paragraphIndexInChapter);
		values.put("endString", note.endLocation.stringIndexInParagraph);
		values.put("createTime", note.createTime);
		values.put("underLineColor", note.lineColor);
		values.put("noteContent", note.noteText);
		values.put("stringContent", note.content);
		values.put("serverId", note.serverId);
		values.put("isDelete", note.deleted);
		values.put("modifyTime", note.modifyTime);
		values.put("chapterTitle", note.chapterTitle);
		values.put("isNeedUpLoad", note.syncFlag);
		values.put("accountId", getAccountId());

		long rowId = database.insert("bookNote", null, values);
		note.localId = (int) rowId;
	}

	// 保存阅读记录
	public void saveRecord(ReadProgress record) {
		// The current account's bookRecord row with this bookId is deleted first, so saving
		// replaces the progress row rather than adding a second one. The new row gets the current
		// account and its rowid becomes record.localId.
		database.delete("bookRecord", "bookId=? AND accountId=?", new String[] { record.bookId + "", getAccountId() });
		ContentValues values = new ContentValues();
		values.put("accountId", getAccountId());
		values.put("bookId", record.bookId);
		values.put("createTime", record.createTime);
		values.put("modifyTime", record.modifyTime);
		values.put("isDelete", record.deleted);
		values.put("isNeedUpLoad", record.syncFlag);
		values.put("serverId", record.serverId);
		values.put("locationInfo", record.locationInfo);
		values.put("chapterIndex", record.location.chapterIndex);
		values.put("paragraphIndex", record.location.paragraphIndexInChapter);
		values.put("stringIndex", record.location.stringIndexInParagraph);
		values.put("chapterTitle", record.chapterTitle);

		long rowId = database.insert("bookRecord", null, values);
		record.localId = (int) rowId;
	}

	/**
	 * Stores a sync request time for later lookup by getLastRequestTime. The string must match
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public void insertRequestTime(long bookId, String requestTime, int requestType) {
		ContentValues values = new ContentValues();
		values.put("bookId", bookId);
		values.put("requestType", requestType);
		values.put("accountId", getAccountId());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Parsing comes before the insert inside the try block. A string that does not match
			// the pattern throws ParseException, and the stack trace is printed. In that case no
			// row is written.
			values.put("requestTime", format.parse(requestTime).getTime());
			database.insert("requestTime", null, values);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 检查该书签是否添加过
	public final boolean markerExists(long bookId, Bookmark marker) {
		// The match uses bookId and the three position indexes, for the current account's
		// markers that are not deleted.
		String sql = "SELECT * FROM bookMarker WHERE chapterIndex = " + marker.location.chapterIndex
				+ " AND " + "paragraphIndex =" + marker.location.paragraphIndexInChapter
				+ " AND " + "stringIndex = " + marker.location.stringIndexInParagraph
				+ " AND bookId = " + bookId + " AND isDelete =0" + " AND accountId = ?";
		// readMarkers closes this cursor, and an empty list means no match. readMarkers always
		// returns a list, so it is never null.
		Cursor cursor = database.rawQuery(sql, new String[] { getAccountId() });
		List<Bookmark> markers = readMarkers(cursor);
		if (markers != null && markers.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean updateMarker(Bookmark marker) {
		// createTime and accountId are not in these values, so an update keeps the original
		// creation time and owner.
		ContentValues values = new ContentValues();
		values.put("bookId", marker.bookId);
		values.put("serverId", marker.serverId);
		values.put("modifyTime", marker.modifyTime);
		values.put("isDelete", marker.deleted);
		values.put("isNeedUpLoad", marker.syncFlag);
		values.put("stringContent", marker.content);
		values.put("locationInfo", marker.locationInfo);
		values.put("chapterIndex", marker.location.chapterIndex);
		values.put("paragraphIndex", marker.location.paragraphIndexInChapter);
		values.put("stringIndex", marker.location.stringIndexInParagraph);
		// The row is chosen only by localId, so a marker that was never inserted, or whose insert
		// failed, updates nothing and returns false.
		int rowAffected = database.update("bookMarker", values, "markerId=?", new String[] { marker.localId+ "" });
		if (rowAffected > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean updateNote(Note note) {
		// bookId, createTime and accountId are left untouched. Everything the reader can change
		// about a note is rewritten.
		ContentValues values = new ContentValues();
		values.put("noteContent", note.noteText);
		values.put("startChapter", note.startLocation.chapterIndex);
		values.put("startParagraph", note.startLocation.paragraphIndexInChapter);
		values.put("startString", note.startLocation.stringIndexInParagraph);
		values.put("endChapter", note.endLocation.chapterIndex);
		values.put("endParagraph", note.endLocation.paragraphIndexInChapter);
		values.put("endString", note.endLocation.stringIndexInParagraph);
		values.put("modifyTime", note.modifyTime);
		values.put("stringContent", note.content);
		values.put("isDelete", note.deleted);
		values.put("serverId", note.serverId);
		values.put("chapterTitle", note.chapterTitle);
		values.put("isNeedUpLoad", note.syncFlag);
		values.put("underLineColor", note.lineColor);
		// Matches on noteId only. The result is false when no row has that id.
		int rowAffected = database.update("bookNote", values, "noteId =?",new String[] { note.localId + "" });
		if (rowAffected > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean deleteMarker(int markerId) {
		// This removes the row outright, unlike setting isDelete through updateMarker. A marker
		// removed this way can no longer be picked up by getMarkersToUpload.
		int rowAffected = database.delete("bookMarker", "markerId=?", new String[] { markerId+ "" });
		if (rowAffected > 0) {
			return true;
		} else {
			return false;
		}
	}

}
