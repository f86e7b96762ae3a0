/*
 * Keeps the reading app's local SQLite records behind one shared object. The records are users,
 * shelf books, folders (table floder), sync logs, per-book entries in the cursor table and queued
 * statistics events in EventData. Every method goes through the one DocinReaderDbHelper held in
 * dbHelper: getInstance creates it on first use, and close discards both helper and instance so
 * the next getInstance starts over. Writers are synchronized on the instance, so a method that
 * calls another synchronized method of this class re-enters the lock it already holds; many
 * readers take no lock. Book rows become BookMetaInfo objects in cursorToBook, and getShelfBooks
 * builds the shelf from three type-filtered queries that also reset the download state of books
 * whose files have vanished.
 */
package com.pelvetor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import util.AppContext;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.StringUtils;
import com.pelvetor.book.sync.BookInfo;
import com.pelvetor.book.sync.CloudNote;
import com.pelvetor.book.sync.NoteRecord;
import com.pelvetor.database.entity.CursorEntity;
import com.pelvetor.docinreaderx3.DocinApplication;
import download2.DownloadListener.DownloadStatus;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData.Source;
import com.pelvetor.newshelf.data.BookShelfData.UploadState;
import app.cover.PageState;
import com.pelvetor.newshelf.data.BookSorter;
import com.pelvetor.statistics.event.LocalEvent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShelfDatabase {

	/**
	 * Owns the open database. close sets it to null, so any later call on an object obtained
	 * before close throws NullPointerException; callers must fetch a fresh object from getInstance
	 * after closing.
	 */
	DocinReaderDbHelper dbHelper;
	/**
	 * Shared object; null until the first getInstance call and null again after close.
	 */
	private static ShelfDatabase instance = null;

	private ShelfDatabase() {
		// The application object from DocinApplication.getInstance() is the helper's context, so
		// it must exist before the first getInstance call.
		dbHelper = new DocinReaderDbHelper(DocinApplication.getInstance());
	}

	public synchronized void close() {
		dbHelper.close();
		// Clearing both the helper and the static instance makes the next getInstance build a new
		// helper rather than hand out an object whose helper is closed.
		dbHelper = null;
		instance = null;
	}

	public static ShelfDatabase getInstance() {
		// Created on first use; after close this branch runs again and opens a new helper.
		if (null == instance) {
			instance = new ShelfDatabase();
		}
		return instance;
	}

	/**
	 * Adds a user row with an empty webID and state 0. The uid, channel and cmobile_user_id
	 * columns are copied from the running DocinApplication, not taken from arguments. Returns
	 * false only when SQLiteDatabase.insert reports -1. No check for an existing row with the same
	 * username is made here; hasUser answers that separately.
	 */
	public synchronized boolean insertUser(String username, String password, String nick) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		values.put("webID", "");
		values.put("state", 0);
		values.put("nickname", nick);
		values.put("uid", DocinApplication.getInstance().uid);
		values.put("channel", DocinApplication.getInstance().channel);
		values.put("cmobile_user_id", DocinApplication.getInstance().getObletec_uid());
		return db.insert("user", null, values) != -1;
	}

	/**
	 * Overwrites password, nickname and the three application-derived columns on every row whose
	 * username matches. Returns true when at least one row changed; state and webID keep their
	 * stored values.
	 */
	public synchronized boolean updateUserByUsername(String username, String password, String nick) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("password", password);
		values.put("nickname", nick);
		values.put("uid", DocinApplication.getInstance().uid);
		values.put("channel", DocinApplication.getInstance().channel);
		values.put("cmobile_user_id", DocinApplication.getInstance().getObletec_uid());
		return db.update("user", values, "username=?", new String[] { username }) != 0;
	}

	/**
	 * Changes only cmobile_user_id, on rows whose uid matches; false when no row has that uid.
	 */
	public synchronized boolean updateObletecUserByUid(String uid, String cmobileUserId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("cmobile_user_id", cmobileUserId);
		return db.update("user", values, "uid=?", new String[] { uid }) != 0;
	}

	/**
	 * Rewrites username, password and nickname for the rows with this uid, and reports whether any
	 * row changed.
	 */
	public synchronized boolean updateUserInfoByUid(String uid, String username, String password, String nick) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		values.put("nickname", nick);
		// The channel is overwritten only when the application currently holds a non-empty one, so
		// an empty in-memory channel never clears a stored value.
		if (!TextUtils.isEmpty(DocinApplication.getInstance().channel))
			values.put("channel", DocinApplication.getInstance().channel);
		return db.update("user", values, "uid=?", new String[] { uid }) != 0;
	}

	/**
	 * Inserts all folders in one transaction with one compiled statement reused per folder.
	 * Returns the row id from the last executeInsert, or -1 for an empty list or when the first
	 * insert throws. Any exception is caught and printed; setTransactionSuccessful is then
	 * skipped, so endTransaction in finally rolls back every row of the batch.
	 */
	public synchronized long insertFolders(ArrayList<PageState> folders) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long ret = -1;
		try {
			db.beginTransaction();
			// Five placeholders, but position 1 is never bound, so after clearBindings it stays
			// NULL and the table fills that first column (getFolders reads column 0 back as the
			// id). bindString rejects null, so each folder needs a non-null name, userId and webId
			// or the whole batch aborts.
			SQLiteStatement stmt = db.compileStatement("INSERT INTO floder VALUES(?,?,?,?,?)");
			for (PageState folder : folders) {
				// clearBindings resets every position to NULL, so a value bound for the previous
				// folder never carries over into the next row.
				stmt.clearBindings();
				stmt.bindString(2, folder.getName());
				stmt.bindDouble(3, folder.getOrder());
				stmt.bindString(4, folder.getUserId());
				stmt.bindString(5, folder.getWebId());
				ret = stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Same transactional batch pattern as insertFolders, for complete BookMetaInfo rows; returns
	 * the last inserted row id or -1. Values are bound by position, so these indexes must follow
	 * the column order of the book table's 37 columns. Positions 1, 10, 36 and 37 are never bound
	 * and stay NULL.
	 */
	public synchronized long insertBooks(ArrayList<BookMetaInfo> books) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long ret = -1;
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("INSERT INTO book VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for (BookMetaInfo book : books) {
				stmt.clearBindings();
				// Each bindString needs a non-null value. A single null from these getters throws
				// IllegalArgumentException, which the catch below prints before the whole list is
				// rolled back.
				stmt.bindString(2, book.getBookPath());
				stmt.bindString(3, book.getBookName());
				stmt.bindString(4, book.getBookType());
				stmt.bindString(5, book.getBookIsCloud());
				stmt.bindLong(6, book.getBookFolderId());
				stmt.bindString(7, book.getBookUserId());
				stmt.bindString(8, book.getBookWebId());
				stmt.bindDouble(9, book.getBookOrderId());
				stmt.bindString(11, book.getBookStar());
				Logger.log("slt", "slturl: " + book.getBookSltUrl());
				// The thumbnail URL is the one string tolerated as null here; it is stored as an
				// empty string instead.
				if (book.getBookSltUrl() == null) {
					stmt.bindString(12, "");
				} else {
					stmt.bindString(12, book.getBookSltUrl());
				}
				stmt.bindString(13, book.getDownloadUrl());
				// Only types "11" and "15" keep their lastOpenTime; every other type is stored
				// with 0. Example: a type "1" book with lastOpenTime 1700 is inserted with 0, so
				// getLocalBooks flags it as new and getRecentBooks skips it until
				// updateLastOpenTime stores a real time.
				if ("11".equals(book.getBookType()) || "15".equals(book.getBookType())) {
					stmt.bindLong(14, book.getLastOpenTime());
				} else {
					stmt.bindLong(14, 0);
				}
				stmt.bindString(15, book.getPurchasedBookID());
				stmt.bindString(16, book.getPurchasedOrderID());
				stmt.bindString(17, book.getDirName());
				stmt.bindString(18, book.getFileExtension());
				stmt.bindString(19, book.getBookVersion());
				stmt.bindString(20, book.getBookFlag());
				// The download state enum is stored as its integer code; cursorToBook turns the
				// code back into a state with setDownloadStateByCode.
				stmt.bindLong(21, book.getDownloadState().getValue());
				stmt.bindLong(22, book.getProgress());
				stmt.bindLong(23, book.getFileSize());
				stmt.bindLong(24, book.getOrderDate());
				stmt.bindLong(25, book.getSyncState());
				stmt.bindLong(26, book.getBookPropertyType());
				// Zero is written as the literal "0"; any other value becomes a decimal string
				// passed through appKeyCipher.encrypt. isBookExpired relies on this split, reading
				// "0" and empty as 0 without decrypting. Example: 0 stores "0", while 1500 stores
				// encrypt("1500").
				stmt.bindString(27, (0 == book.getRemoteSize()) ? "0" : CloudSettings.appKeyCipher.encrypt(book.getRemoteSize() + ""));
				stmt.bindString(28, (0 == book.getLocalSize()) ? "0" : CloudSettings.appKeyCipher.encrypt(book.getLocalSize() + ""));
				stmt.bindString(29, (0 == book.getCacheSize()) ? "0" : CloudSettings.appKeyCipher.encrypt(book.getCacheSize() + ""));
                // These six values are public fields of BookMetaInfo; on the way back,
                // cursorToBook fills coverPath from the xmly_id column and lastReadTime from
                // xmly_tracks.
                stmt.bindLong(30, book.documentType);
                stmt.bindString(31, book.documentFirstCategory);
                stmt.bindLong(32, book.documentAmount);
                stmt.bindString(33, book.documentPayMode);
                stmt.bindString(34, book.coverPath);
                stmt.bindLong(35, book.lastReadTime);
				ret = stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return ret;
	}
	
	/**
	 * Variant of insertBooks with two differences: lastOpenTime is stored for every type, and the
	 * three encrypted columns always get "0". With start, end and current all 0, isBookExpired's
	 * condition now <= end fails for any current time. It therefore reports such rows as expired
	 * until updateBookExpiry or updateExpiry stores real values.
	 */
	public synchronized long insertBooksSimple(ArrayList<BookMetaInfo> books) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long ret = -1;
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("INSERT INTO book VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for (BookMetaInfo book : books) {
				stmt.clearBindings();
				stmt.bindString(2, book.getBookPath());
				stmt.bindString(3, book.getBookName());
				stmt.bindString(4, book.getBookType());
				stmt.bindString(5, book.getBookIsCloud());
				stmt.bindLong(6, book.getBookFolderId());
				stmt.bindString(7, book.getBookUserId());
				stmt.bindString(8, book.getBookWebId());
				stmt.bindDouble(9, book.getBookOrderId());
				stmt.bindString(11, book.getBookStar());
				Logger.log("slt", "slturl: " + book.getBookSltUrl());
				if (book.getBookSltUrl() == null) {
					stmt.bindString(12, "");
				} else {
					stmt.bindString(12, book.getBookSltUrl());
				}
				stmt.bindString(13, book.getDownloadUrl());
				stmt.bindLong(14, book.getLastOpenTime());
				stmt.bindString(15, book.getPurchasedBookID());
				stmt.bindString(16, book.getPurchasedOrderID());
				stmt.bindString(17, book.getDirName());
				stmt.bindString(18, book.getFileExtension());
				stmt.bindString(19, book.getBookVersion());
				stmt.bindString(20, book.getBookFlag());
				stmt.bindLong(21, book.getDownloadState().getValue());
				stmt.bindLong(22, book.getProgress());
				stmt.bindLong(23, book.getFileSize());
				stmt.bindLong(24, book.getOrderDate());
				stmt.bindLong(25, book.getSyncState());
				stmt.bindLong(26, book.getBookPropertyType());
				stmt.bindString(27, "0");
				stmt.bindString(28, "0");
				stmt.bindString(29, "0");
                stmt.bindLong(30, book.documentType);
                stmt.bindString(31, book.documentFirstCategory);
                stmt.bindLong(32, book.documentAmount);
                stmt.bindString(33, book.documentPayMode);
                stmt.bindString(34, book.coverPath);
                stmt.bindLong(35, book.lastReadTime);
				ret = stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Rewrites most columns of the row whose id equals book.getBookId(), storing getDirName in
	 * documentID. The document_type, document_first_category, document_amount, document_pay_mode
	 * and xmly columns are not written. Returns true when the id matched a row.
	 */
	public synchronized boolean updateBook(BookMetaInfo book) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("path", book.getBookPath());
		values.put("name", book.getBookName());
		values.put("type", book.getBookType());
		values.put("isCloud", book.getBookIsCloud());
		values.put("folderID", book.getBookFolderId());
		values.put("userID", book.getBookUserId());
		values.put("webID", book.getBookWebId());
		values.put("documentID", book.getDirName());
		values.put("orderID", book.getBookOrderId());
		values.put("bookStar", book.getBookStar());
		// A null thumbnail URL is stored as an empty string, as in insertBooks.
		if (book.getBookSltUrl() == null) {
			values.put("picUrl", "");
		} else {
			values.put("picUrl", book.getBookSltUrl());
		}
		values.put("downloadUrl", book.getDownloadUrl());
		values.put("lastOpenTime", book.getLastOpenTime());
		values.put("purchasedID", book.getPurchasedBookID());
		values.put("purchasedOrderID", book.getPurchasedOrderID());
		values.put("format", book.getFileExtension());
		values.put("visibility", book.getBookVersion());
		values.put("isPushed", book.getBookFlag());
		values.put("downloadState", book.getDownloadState().getValue());
		values.put("finished", book.getProgress());
		values.put("size", book.getFileSize());
		values.put("orderDate", book.getOrderDate());
		values.put("fileType", book.getSyncState());
		values.put("bookPropertyType", book.getBookPropertyType());

		// The three encrypted columns are written only for bookPropertyType 3; for any other value
		// the stored columns stay as they were. Example: a book with property type 1 and remote
		// size 500 keeps its old expiry_start.
		if (3 == book.getBookPropertyType()) {
			long sizeExpiryStart = book.getRemoteSize();
			long sizeExpiryEnd = book.getLocalSize();
			long sizeExpiryCurrent = book.getCacheSize();
			values.put("expiry_start", (0 == sizeExpiryStart) ? "0" : CloudSettings.appKeyCipher.encrypt(sizeExpiryStart + ""));
			values.put("expiry_end", (0 == sizeExpiryEnd) ? "0" : CloudSettings.appKeyCipher.encrypt(sizeExpiryEnd + ""));
			values.put("expiry_current", (0 == sizeExpiryCurrent) ? "0" : CloudSettings.appKeyCipher.encrypt(sizeExpiryCurrent + ""));
		}
		return db.update("book", values, "id=?", new String[] { String.valueOf(book.getBookId()) }) != 0;
	}
	
	/**
	 * Matches on the pair of userID and documentID, so every copy of that document for the user
	 * changes; true when any row changed.
	 */
	public synchronized boolean updateBookVisibility(String userId, String documentId, String visibility) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("visibility", visibility);
		return db.update("book", values, "userID=? and documentID=?", new String[] { userId, documentId }) != 0;
	}

	/**
	 * The coverPath argument is compared with xmly_id. cursorToBook fills BookMetaInfo.coverPath
	 * from that column, so passing book.coverPath reaches the same rows. Every row of the user
	 * with that xmly_id changes, not just one. deleteBooks calls this with "0" to hide a book
	 * instead of deleting it.
	 */
	public synchronized boolean updateBookVisibilityByXmly(
			String userId, String coverPath, String visibility) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("visibility", visibility);
		return db.update("book", values, "userID=? and xmly_id=?", new String[] {
				userId, coverPath }) != 0;
	}

	/**
	 * Sets orderDate on the user's rows for one documentID; updateBookOrderDateByXmly does the
	 * same keyed by xmly_id.
	 */
	public synchronized boolean updateBookOrderDate(String userId, String documentId, long orderDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("orderDate", orderDate);
		return db.update("book", values, "userID=? and documentID=?", new String[] { userId, documentId }) != 0;
	}
	
	public synchronized boolean updateBookOrderDateByXmly(String userId, String coverPath, long orderDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("orderDate", orderDate);
		return db.update("book", values, "userID=? and xmly_id=?", new String[] { userId, coverPath }) != 0;
	}
	
	/**
	 * Sets the isPushed flag, which cursorToBook later loads with setBookFlag.
	 */
	public synchronized boolean updateBookPushed(String userId, String documentId, String isPushed) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isPushed", isPushed);
		return db.update("book", values, "userID=? and documentID=?", new String[] { userId, documentId }) != 0;
	}

	/**
	 * Returns "1" when no row matches; with several matches the last row read wins. Unlike the
	 * writers, this method takes no lock.
	 */
	public String getBookVisibility(String userId, String documentId) {
		String ret = "1";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT visibility FROM book WHERE documentID=? AND userID=?",
				new String[] { String.valueOf(documentId), String.valueOf(userId) });
		while (cursor.moveToNext()) {
			ret = cursor.getString(cursor.getColumnIndex("visibility"));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Stores a NoteRecord into the log table. The mapping is: chapterTitle to fileId, content to
	 * contrlType, location to isFile, createdAt and updatedAt to arg1 and arg2, color to time, tag
	 * to userId, author to bookType and syncVersion to orderDate. getLogsByType and getLog reverse
	 * this mapping by column position.
	 */
	public synchronized boolean insertLog(NoteRecord log) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fileId", log.getChapterTitle());
		values.put("contrlType", log.getContent());
		values.put("isFile", log.getLocation());
		values.put("arg1", log.getCreatedAt());
		values.put("arg2", log.getUpdatedAt());
		values.put("time", log.getColor());
		values.put("userId", log.getTag());
		values.put("bookType", log.getAuthor());
		values.put("orderDate", log.getSyncVersion());
		return db.insert("log", null, values) != -1;
	}

	/**
	 * Builds the SQL literal by hand; doubling each single quote keeps a name such as a'b inside
	 * the literal. A null username throws NullPointerException from replaceAll.
	 */
	public boolean hasUser(String username) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM user WHERE username='" + username.replaceAll("'", "''") + "'", null);
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * String.valueOf turns a null uid into the text "null", so a null argument searches for that
	 * text rather than throwing. The same applies to every String.valueOf argument in this class.
	 */
	public boolean hasUserByUid(String uid) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM user WHERE uid=?", new String[] { String.valueOf(uid) });
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * True as soon as one row of the user carries this documentID; duplicates are not counted.
	 */
	public boolean hasBook(String documentId, String userId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE documentID=? AND userID=?",
				new String[] { String.valueOf(documentId), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Same existence test keyed on purchasedID instead of documentID.
	 */
	public boolean hasPurchasedBook(String purchasedID, String userId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE purchasedID=? AND userID=?",
				new String[] { String.valueOf(purchasedID), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	// 不为空表示book在数据库中存在
	public String getBookWebId(String documentId, String userId) {
		// Returns "" when no row matches, otherwise the first row's webID; a matching row whose
		// webID is NULL yields null.
		String ret = "";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT webID FROM book WHERE documentID=? AND userID=?",
				new String[] { String.valueOf(documentId), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * This time drives the new flag in getLocalBooks and the order of both getRecentBooks and
	 * getLatestBook.
	 */
	public synchronized boolean updateLastOpenTime(long time, long id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lastOpenTime", time);
		return db.update("book", values, "id=?", new String[] { String.valueOf(id) }) != 0;
	}

	/**
	 * True when the user already has a folder of this exact name; hasFolderNamed runs the same
	 * query.
	 */
	public boolean hasFolder(String name, String userId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM floder WHERE name=? AND userID=?",
				new String[] { String.valueOf(name), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Selects every user row with this username and keeps the last one whose uid column equals
	 * uid; returns null when none does. uid must not be null, because equals is called on it. The
	 * columns travel through CloudNote setters: username to title, uid to description, password to
	 * author, nickname to publisher, channel to thumbnail, cmobile_user_id to url and state to
	 * isbn.
	 */
	public CloudNote getUser(String target, String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String uid_sql = uid;
		CloudNote cloudNote = null;
		Cursor c = db.rawQuery("SELECT * FROM user WHERE username=?", new String[] { String.valueOf(target) });

		// 取 uid 匹配的最后一条记录
		while (c.moveToNext()) {
			if (uid_sql.equals(c.getString(c.getColumnIndex("uid")))) {
				cloudNote = new CloudNote();

				// Column 0 is read as the id; every other column is looked up by name.
				long id = c.getLong(0);
				String username = c.getString(c.getColumnIndex("username"));
				String uid_db = c.getString(c.getColumnIndex("uid"));
				String password = c.getString(c.getColumnIndex("password"));
				String nickname = c.getString(c.getColumnIndex("nickname"));
				String channel = c.getString(c.getColumnIndex("channel"));
				String cmobile_user_id = c.getString(c.getColumnIndex("cmobile_user_id"));
				String state = c.getString(c.getColumnIndex("state"));

				cloudNote.setId(id);
				cloudNote.setTitle(username);
				cloudNote.setDescription(uid_db);
				cloudNote.setAuthor(password);
				cloudNote.setPublisher(nickname);
				cloudNote.setThumbnail(channel);
				cloudNote.setUrl(cmobile_user_id);
				cloudNote.setIsbn(state);
				String bookcash = c.getString(c.getColumnIndex("cmobile_user_id"));
				if (!StringUtils.isNullOrEmpty(bookcash)) {
					cloudNote.setUrl(bookcash);
				}
			}
		}

		c.close();
		return cloudNote;
	}

	/**
	 * Uses the same CloudNote mapping as getUser, for rows whose state equals the argument. It
	 * reads from the readable database; with several matches the last row read is returned, and
	 * null with none.
	 */
	public synchronized CloudNote getUserByState(int state) {
		CloudNote ret = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from user where state=?", new String[] { String.valueOf(state) });
		while (cursor.moveToNext()) {
			ret = new CloudNote();
			long id = cursor.getLong(0);
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String channel = cursor.getString(cursor.getColumnIndex("channel"));
			String cmobile_user_id = cursor.getString(cursor.getColumnIndex("cmobile_user_id"));
			String user_state = cursor.getString(cursor.getColumnIndex("state"));

			ret.setId(id);
			ret.setTitle(username);
			ret.setDescription(uid);
			ret.setAuthor(password);
			ret.setPublisher(nickname);
			ret.setThumbnail(channel);
			ret.setUrl(cmobile_user_id);
			ret.setIsbn(user_state);
			String bookcash = cursor.getString(cursor.getColumnIndex("cmobile_user_id"));
			if (!StringUtils.isNullOrEmpty(bookcash)) {
				ret.setUrl(bookcash);
			}
		}
		cursor.close();
		return ret;
	}

	/**
	 * LIMIT 4 is applied in SQL before rows with lastOpenTime 0 are skipped and missing files are
	 * dropped, so the result holds at most four books and can hold fewer. Example: four visible
	 * rows with times 900, 500, 0 and 0 yield at most two books.
	 */
	public synchronized ArrayList<BookMetaInfo> getRecentBooks(String userId) {
		ArrayList<BookMetaInfo> ret = new ArrayList<BookMetaInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM book WHERE userID=?"
				+ " AND visibility='1' ORDER BY lastOpenTime DESC LIMIT 4", new String[] { String.valueOf(userId) });
		while (cursor.moveToNext()) {
			if (cursor.getLong(cursor.getColumnIndex("lastOpenTime")) == 0) {
				continue;
			}
			BookMetaInfo book = cursorToBook(cursor);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			book.setBookType(type);
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			book.setBookIsCloud(isCloud);
			// Forced to "1"; the query already admits only rows with visibility '1'.
			book.setBookVersion("1");
			book.setPurchasedBookID(cursor.getString(cursor.getColumnIndex("purchasedID")));
			book.setPurchasedOrderID(cursor.getString(cursor.getColumnIndex("purchasedOrderID")));
			// Types "13", "14", "11" and "15" are listed without any file check; every other type
			// appears only when its path exists on disk.
			if ("13".equals(type) || "14".equals(type) || "11".equals(type) || "15".equals(type)) {
				ret.add(book);
			} else {
				// A missing file whose download was recorded as finished is reset to DOWNLOAD_NO
				// in memory and in the database, and the book is left out of the result. Rows with
				// a non-zero documentType and category "200000" are updated by documentID; all
				// others are updated by webID.
				File file = new File(book.getBookPath());
				if (file.exists()) {
					ret.add(book);
				} else if (book.getDownloadState() == DownloadStatus.DOWNLOAD_FINISH){
					//文件被删除
					book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_NO.getValue());
                    //更新数据库
                    if( book.documentType!=0
                            && "200000".equals(book.documentFirstCategory)) {
                        // The update method is synchronized as well; the calling thread already
                        // holds the instance lock, so the call re-enters it instead of blocking.
                        updateBookDownloadStateByDocumentId(userId, book.getDirName(), DownloadStatus.DOWNLOAD_NO.getValue());
                    }else{
                        updateBookDownloadStateByWebId(userId, book.getBookWebId(), DownloadStatus.DOWNLOAD_NO.getValue());
                    }
				}
			}
		}
		cursor.close();
		Logger.log("recentopen", "最近打开的书:" + ret.size());
		return ret;
	}

	/**
	 * Writes the state column that getUserByState filters on, for every row with this username.
	 */
	public synchronized boolean updateUserState(String username, String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", state);
		return db.update("user", values, "username=?", new String[] { String.valueOf(username) }) != 0;
	}

	/**
	 * Same state update keyed by uid; false when no row has that uid.
	 */
	public synchronized boolean updateUserStateByUid(String uid, String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", state);
		return db.update("user", values, "uid=?", new String[] { String.valueOf(uid) }) != 0;
	}

	/**
	 * Smallest orderID over the whole book table, across all users; returns 0 when the cursor
	 * yields no row.
	 */
	public float getMinOrderId() {
		float ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT MIN(orderID) FROM book", null);
		while (cursor.moveToNext()) {
			ret = cursor.getFloat(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * The numeric userId is concatenated into the SQL while contrlType is bound. Columns are read
	 * by position 0 to 9 and mapped back to the NoteRecord fields insertLog wrote them from, with
	 * column 9 read as the sync version.
	 */
	public synchronized ArrayList<NoteRecord> getLogsByType(String contrlType, long userId) {
		ArrayList<NoteRecord> ret = new ArrayList<NoteRecord>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM log WHERE contrlType=? and userId=" + userId,
				new String[] { String.valueOf(contrlType) });
		while (cursor.moveToNext()) {
			NoteRecord log = new NoteRecord();
			long id = cursor.getLong(0);
			String fileId = cursor.getString(1);
			String type = cursor.getString(2);
			String ws = cursor.getString(3);
			String ss = cursor.getString(4);
			String we = cursor.getString(5);
			String se = cursor.getString(6);
			String ds = cursor.getString(7);
			String fds = cursor.getString(8);
			long time = cursor.getLong(9);
			log.setNoteId(id);
			log.setChapterTitle(fileId);
			log.setContent(type);
			log.setLocation(ws);
			log.setCreatedAt(ss);
			log.setUpdatedAt(we);
			log.setColor(se);
			log.setTag(ds);
			log.setAuthor(fds);
			log.setSyncVersion(time);
			ret.add(log);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns null when nothing matches, otherwise the last matching row. Unlike getLogsByType, it
	 * leaves syncVersion unset.
	 */
	public synchronized NoteRecord getLog(String contrlType, String fileId, String isFile, long userId) {
		NoteRecord log = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM log WHERE contrlType=?"
				+ " and fileId=? and isFile=? and userId=" + userId,
				new String[] { String.valueOf(contrlType), String.valueOf(fileId), String.valueOf(isFile) });
		while (cursor.moveToNext()) {
			log = new NoteRecord();
			long id = cursor.getLong(0);
			String fileIdStr = cursor.getString(1);
			String type = cursor.getString(2);
			String ws = cursor.getString(3);
			String ss = cursor.getString(4);
			String we = cursor.getString(5);
			String se = cursor.getString(6);
			String ds = cursor.getString(7);
			String fds = cursor.getString(8);
			log.setNoteId(id);
			log.setChapterTitle(fileIdStr);
			log.setContent(type);
			log.setLocation(ws);
			log.setCreatedAt(ss);
			log.setUpdatedAt(we);
			log.setColor(se);
			log.setTag(ds);
			log.setAuthor(fds);
		}
		cursor.close();
		return log;
	}

	/**
	 * Rewrites arg1, arg2 and time of one log row, addressed by its id.
	 */
	public synchronized boolean updateLog(long id, String arg1, String arg2, String time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("arg1", arg1);
		values.put("arg2", arg2);
		values.put("time", time);
		return db.update("log", values, "id=?", new String[] { String.valueOf(id) }) != 0;
	}

	/**
	 * Moves every log of oldUserId to newUserId; true when at least one row moved.
	 */
	public synchronized boolean updateLogUserId(String oldUserId, String newUserId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", newUserId);
		return db.update("log", values, "userId=?", new String[] { oldUserId }) != 0;
	}
	
	/**
	 * Reassigns each log separately: the record's tag, which insertLog wrote to userId, becomes
	 * its new userId, matched by noteId. Any failure is caught and rolls back the whole batch;
	 * nothing is returned to say so.
	 */
	public synchronized void updateLogsUserId(ArrayList<NoteRecord> logs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update log set userId=? where id=?");
			for (NoteRecord log : logs) {
				stmt.clearBindings();
				stmt.bindString(1, log.getTag());
				stmt.bindLong(2, log.getNoteId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns records that carry only their id, for logs whose userId is -1; every other
	 * NoteRecord field keeps its default.
	 */
	public ArrayList<NoteRecord> getUnsyncedLogs() {
		ArrayList<NoteRecord> ret = new ArrayList<NoteRecord>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM log WHERE userId=-1", null);
		while (cursor.moveToNext()) {
			NoteRecord log = new NoteRecord();
			long id = cursor.getLong(0);
			log.setNoteId(id);
			ret.add(log);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Deletes one log by row id; true when it existed.
	 */
	public synchronized boolean deleteLog(long id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("log", "id=?", new String[] { String.valueOf(id) }) != 0;
	}

	/**
	 * Deletes every log for this fileId, whatever its user or contrlType.
	 */
	public synchronized boolean deleteLogsByFileId(String fileId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("log", "fileId=?", new String[] { fileId }) != 0;
	}

	/**
	 * Deletes only the logs matching all three of user, fileId and contrlType.
	 */
	public synchronized boolean deleteLogs(String userId, String fileId, String contrlType) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("log", "userId=? and fileId=? and contrlType=?", new String[] { userId, fileId, contrlType }) != 0;
	}

	/**
	 * Removes only the folder row; books that reference it keep that folderID, and
	 * moveBooksToFolder is the method that reassigns them.
	 */
	public synchronized boolean deleteFolder(long id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("floder", "id=?", new String[] { String.valueOf(id) }) != 0;
	}

	/**
	 * COLLATE NOCASE applies to the path comparison, so "/a/B.txt" and "/a/b.txt" count as the
	 * same path. Returns true when no row of this user has the path.
	 */
	public boolean isPathUnused(String path, String userId) {
		boolean ret = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE userID=? AND path=? COLLATE NOCASE",
				new String[] { String.valueOf(userId), String.valueOf(path) });
		if (cursor.moveToNext()) {
			ret = false;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Selects many columns but copies only id, path, name, type, isCloud, folderID, userID, webID,
	 * orderID and downloadUrl into BookInfo. The numeric id goes into the SQL text directly, and
	 * the method returns null when no row has it.
	 */
	public BookInfo getBookById(int id) {
		BookInfo ret = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
				+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
				+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE id=" + id, null);
		if (cursor.moveToNext()) {
			ret = new BookInfo();
			long mid = cursor.getLong(cursor.getColumnIndex("id"));
			String path = cursor.getString(cursor.getColumnIndex("path"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			int folderId = cursor.getInt(cursor.getColumnIndex("folderID"));
			String userId = cursor.getString(cursor.getColumnIndex("userID"));
			String webId = cursor.getString(cursor.getColumnIndex("webID"));
			float orderId = cursor.getFloat(cursor.getColumnIndex("orderID"));
			String url = cursor.getString(cursor.getColumnIndex("downloadUrl"));
			ret.setBookId(mid);
			ret.setBookPath(path);
			ret.setBookName(name);
			ret.setBookType(type);
			ret.setBookIsCloud(isCloud);
			ret.setFolderId(folderId);
			ret.setUserId(userId);
			ret.setWebId(webId);
			ret.setOrderId(orderId);
			ret.setOthersDownloadUrl(url);
		}
		cursor.close();
		return ret;
	}

	/**
	 * A book counts here when its type is 1, 3, 6 or 7 with isCloud '1', or its type is 2, 11, 12,
	 * 13 or 14 whatever isCloud holds. Only the existence of one such row in the folder is
	 * checked, for any user.
	 */
	public boolean hasCloudBooksInFolder(long folderId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE ((type in ('1', '3', '6', '7') AND isCloud='1')"
				+ " OR (type in ('2', '11', '12', '13', '14')) ) AND folderID=" + folderId, null);
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Here a book counts when its type is 1, 101, 15, 3, 6 or 7 and isCloud is '0'; one such row
	 * in the folder is enough.
	 */
	public boolean hasLocalBooksInFolder(long folderId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE type in ('1', '101', '15', '3', '6', '7')  AND isCloud='0' AND folderID=" + folderId, null);
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Lists every user's books in the folder, in whatever order SQLite returns them. Each is
	 * mapped to BookInfo with the same fields as getBookById except downloadUrl.
	 */
	public ArrayList<BookInfo> getBooksInFolder(long folderId) {
		ArrayList<BookInfo> ret = new ArrayList<BookInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
				+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
				+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE folderID=" + folderId, null);
		while (cursor.moveToNext()) {
			BookInfo book = new BookInfo();
			long mid = cursor.getLong(cursor.getColumnIndex("id"));
			String path = cursor.getString(cursor.getColumnIndex("path"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			int mFolderId = cursor.getInt(cursor.getColumnIndex("folderID"));
			String userId = cursor.getString(cursor.getColumnIndex("userID"));
			String webId = cursor.getString(cursor.getColumnIndex("webID"));
			float orderId = cursor.getFloat(cursor.getColumnIndex("orderID"));
			book.setBookId(mid);
			book.setBookPath(path);
			book.setBookName(name);
			book.setBookType(type);
			book.setBookIsCloud(isCloud);
			book.setFolderId(mFolderId);
			book.setUserId(userId);
			book.setWebId(webId);
			book.setOrderId(orderId);
			ret.add(book);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Sets the isCloud text flag that the shelf queries use to sort rows into the local and cloud
	 * lists.
	 */
	public synchronized boolean updateBookIsCloud(long id, String isCloud) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isCloud", isCloud);
		return db.update("book", values, "id=?", new String[] { String.valueOf(id) }) != 0;
	}

	/**
	 * Stores a size in the size column; getLocalBooks and its siblings replace it with the file's
	 * length whenever the file exists.
	 */
	public synchronized boolean updateBookSize(long id, long size) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("size", size);
		return db.update("book", values, "id=?", new String[] { String.valueOf(id) }) != 0;
	}

	public synchronized boolean updateBookOrderDateById(long id, long orderDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("orderDate", orderDate);
		return db.update("book", values, "id=?", new String[] { String.valueOf(id) }) != 0;
	}
	
	public synchronized boolean updateBookDownloadStateByWebId(String userId, String webId, int downloadState) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("downloadState", downloadState);
		return db.update("book", values, "webID=? and userID=?",
				new String[] { webId, userId }) != 0;
	}

	public synchronized boolean updateBookDownloadStateByDocumentId(String userId, String documentId, int downloadState) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("downloadState", downloadState);
		return db.update("book", values, "documentID=? and userID=?",
				new String[] { documentId, userId }) != 0;
	}

	public synchronized boolean updateBookFinishedByWebId(String userId, String webId, int finished) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("finished", finished);
		return db.update("book", values, "webID=? and userID=?",
				new String[] { webId, userId }) != 0;
	}

	public synchronized boolean updateBookFinishedByDocumentId(String userId, String documentId, int finished) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("finished", finished);
		return db.update("book", values, "documentID=? and userID=?",
				new String[] { documentId, userId }) != 0;
	}

	/**
	 * Sets one userID on every listed book, matched by row id, inside one transaction; a failure
	 * rolls back all of them.
	 */
	public synchronized void updateBooksUserId(ArrayList<BookMetaInfo> books, String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update book set userID=? where id=?");
			for (BookMetaInfo book : books) {
				stmt.clearBindings();
				stmt.bindString(1, userId);
				stmt.bindLong(2, book.getBookId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each bookStar must parse as a long; Long.parseLong throws NumberFormatException for values
	 * such as "" or null. That exception is caught, every update in the batch rolls back and the
	 * method returns false. endTransaction in finally still runs before false reaches the caller.
	 */
	public synchronized boolean updateBooksStar(ArrayList<BookMetaInfo> books) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update book set bookStar=? where id=?");
			for (BookMetaInfo book : books) {
				stmt.clearBindings();
				stmt.bindLong(1, Long.parseLong(book.getBookStar()));
				stmt.bindLong(2, book.getBookId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	public synchronized boolean updateBookPath(long id, String path) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("path", path);
		return db.update("book", values, "id=?", new String[] { String.valueOf(id) }) != 0;
	}

	/**
	 * Puts every listed book into folderId, matched by row id, in one transaction.
	 */
	public synchronized void updateBooksFolderId(ArrayList<BookMetaInfo> books, long folderId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update book set folderID=? where id=?");
			for (BookMetaInfo book : books) {
				stmt.clearBindings();
				stmt.bindLong(1, folderId);
				stmt.bindLong(2, book.getBookId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the given books by row id in one transaction, except the book getLatestBook returns
	 * for the current user, which is hidden instead.
	 */
	public synchronized void deleteBooks(ArrayList<BookMetaInfo> books) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("delete from book where id=?");
			CloudAccount account = new CloudAccount(AppContext.getAppContext());
			String userId;
			// The user id comes from a CloudAccount session: account.level when refreshSession
			// succeeds, "-1" otherwise. That id chooses the latest book and scopes the hiding
			// update.
			if (account.refreshSession()) {
				userId = account.level;
			} else {
				userId = "-1";
			}
			// getLatestBook and updateBookVisibilityByXmly are synchronized too, and this thread
			// already holds the lock. Their statements run on the same thread inside the open
			// transaction, so they commit or roll back together with the deletes.
			BookMetaInfo latestBook = getLatestBook(userId);
			for (BookMetaInfo book : books) {
				// 最近的书只隐藏, 不删除
				if (null != latestBook && book.getBookId() == latestBook.getBookId()) {
					updateBookVisibilityByXmly(userId, book.coverPath, "0");
					continue;
				}
				stmt.clearBindings();
				stmt.bindLong(1, book.getBookId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * True when a folder of this user already carries the server id.
	 */
	public boolean hasFolderWebId(String webId, String userId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM floder WHERE webID=?"
				+ " AND userID=?", new String[] { String.valueOf(webId), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * True when a book of this user already carries the server id.
	 */
	public boolean hasBookWebId(String webId, String userId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE webID=? AND userID=?",
				new String[] { String.valueOf(webId), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Deletes every row of the user with that webID; true when any was removed.
	 */
	public synchronized boolean deleteBookByWebId(String userId, String webId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("book", "userID=? and webID=?", new String[] { userId, webId }) != 0;
	}

	/**
	 * Returns the first matching row id, or -1 when the user has no book with this documentID.
	 */
	public long getBookIdByDocumentId(String documentId, String userId) {
		long ret = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE documentID=? AND userID=?",
				new String[] { String.valueOf(documentId), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = cursor.getLong(cursor.getColumnIndex("id"));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Same lookup keyed by xmly_id, the column that BookMetaInfo.coverPath is loaded from.
	 */
	public long getBookIdByXmlyId(String xmlyId, String userId) {
		long ret = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE xmly_id=? AND userID=?",
				new String[] { String.valueOf(xmlyId), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = cursor.getLong(cursor.getColumnIndex("id"));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Same query as hasFolder; either one answers whether the name is taken for this user.
	 */
	public boolean hasFolderNamed(String name, String userId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM floder WHERE name= ? AND userID=?",
				new String[] { String.valueOf(name), String.valueOf(userId) });
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Not scoped by user; with duplicate names the last row read wins, and -1 means no folder has
	 * the name.
	 */
	public long getFolderIdByName(String name) {
		long ret = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM floder WHERE name=?", new String[] { String.valueOf(name) });
		while (cursor.moveToNext()) {
			ret = cursor.getLong(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Rewrites orderId by local folder id for each folder, in one transaction.
	 */
	public synchronized void updateFoldersOrder(ArrayList<PageState> folders) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update floder set orderId=? where id=?");
			for (PageState folder : folders) {
				stmt.clearBindings();
				stmt.bindDouble(1, folder.getOrder());
				stmt.bindLong(2, folder.getId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Keyed by webID: every folder row with the folder's webId gets its order, name and userID. A
	 * webId that matches no row changes nothing and raises no error.
	 */
	public synchronized void updateFoldersByWebId(ArrayList<PageState> folders) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update floder set orderId=?, name=?, userID=? where webID=?");
			for (PageState folder : folders) {
				stmt.clearBindings();
				stmt.bindDouble(1, folder.getOrder());
				stmt.bindString(2, folder.getName());
				stmt.bindString(3, folder.getUserId());
				stmt.bindString(4, folder.getWebId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Applies details to rows matched by webID and userID, one statement per book inside a
	 * transaction. Sizes follow the same "0"-or-encrypt rule as insertBooks. A null string from
	 * any getter throws in bindString and rolls back the whole list.
	 */
	public synchronized void updateBooksDetails(ArrayList<BookMetaInfo> books) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db
					.compileStatement("update book set orderID=?, bookStar=?, folderID=?, size=?, orderDate=?, bookPropertyType=?, "
							+ "expiry_start=?, expiry_end=?, expiry_current=?, purchasedID=?, " + "document_type=?, document_first_category=?, document_amount=?, document_pay_mode=? "
							+ "where webID=? and userID=?");
			for (BookMetaInfo book : books) {
				stmt.clearBindings();
				stmt.bindDouble(1, book.getBookOrderId());
				stmt.bindString(2, book.getBookStar());
				stmt.bindLong(3, book.getBookFolderId());
				stmt.bindLong(4, book.getFileSize());
				stmt.bindLong(5, book.getOrderDate());
				stmt.bindLong(6, book.getBookPropertyType());
				stmt.bindString(7, (0 == book.getRemoteSize()) ? "0" : CloudSettings.appKeyCipher.encrypt(book.getRemoteSize() + ""));
				stmt.bindString(8, (0 == book.getLocalSize()) ? "0" : CloudSettings.appKeyCipher.encrypt(book.getLocalSize() + ""));
				stmt.bindString(9, (0 == book.getCacheSize()) ? "0" : CloudSettings.appKeyCipher.encrypt(book.getCacheSize() + ""));
				stmt.bindString(10, book.getPurchasedBookID());
				stmt.bindLong(11, book.documentType);
				stmt.bindString(12, book.documentFirstCategory);
				stmt.bindLong(13, book.documentAmount);
				stmt.bindString(14, book.documentPayMode);
				stmt.bindString(15, book.getBookWebId());
				stmt.bindString(16, book.getBookUserId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Counterpart of updateFoldersByWebId: rows are matched by name and userID, and both order and
	 * webID are set.
	 */
	public synchronized void updateFoldersWebId(ArrayList<PageState> folders) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update floder set orderId=?, webID=? where name=? and userID=?");
			for (PageState folder : folders) {
				stmt.clearBindings();
				stmt.bindDouble(1, folder.getOrder());
				stmt.bindString(2, folder.getWebId());
				stmt.bindString(3, folder.getName());
				stmt.bindString(4, folder.getUserId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Renames one folder by id; nothing checks that another folder of the user already has the
	 * name.
	 */
	public synchronized boolean updateFolderName(long folderId, String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		return db.update("floder", values, "id=?", new String[] { String.valueOf(folderId) }) != 0;
	}

	/**
	 * Sets one numeric userID on each listed folder, matched by id.
	 */
	public synchronized void updateFoldersUserId(ArrayList<PageState> folders, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update floder set userID=? where id=?");
			for (PageState folder : folders) {
				stmt.clearBindings();
				stmt.bindLong(1, userId);
				stmt.bindLong(2, folder.getId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the server id as a number; isFolderSynced reads it back as text and treats values
	 * above 0 as synced.
	 */
	public synchronized boolean updateFolderWebId(long folderId, long webId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("webID", webId);
		return db.update("floder", values, "id=?", new String[] { String.valueOf(folderId) }) != 0;
	}

	/**
	 * Sets webID and orderId together on one folder, both given as text.
	 */
	public synchronized boolean updateFolderWebIdAndOrder(long folderId, String webId, String orderId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("webID", webId);
		values.put("orderId", orderId);
		return db.update("floder", values, "id=?", new String[] { String.valueOf(folderId) }) != 0;
	}

	/**
	 * folderId "-2" lists all of the user's local books, "-1" only starred ones (bookStar=1), and
	 * any other value the books in that folder, without a userID filter. Rows come ordered by
	 * orderID, and rows with visibility "0" are skipped unless showHidden is true.
	 */
	public ArrayList<BookMetaInfo> getLocalBooks(String folderId, String userId, String orderType, boolean showHidden) {
		ArrayList<BookMetaInfo> ret = new ArrayList<BookMetaInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor;
		if ("-2".equals(folderId)) {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
							+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
							+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE userID=?"
							+ " AND type in ('1', '101', '15') AND isCloud='0' ORDER BY orderID", new String[] { String.valueOf(userId) });
		} else if ("-1".equals(folderId)) {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
							+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
							+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE bookStar=1 AND userID=?"
							+ " AND type in ('1', '101', '15') AND isCloud='0' ORDER BY orderID", new String[] { String.valueOf(userId) });
		} else {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
							+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
							+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE type in ('1', '101', '15') AND isCloud=0" + " AND folderID=? ORDER BY orderID", new String[] { String.valueOf(folderId) });
		}
		while (cursor.moveToNext()) {
			String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
			if (!showHidden && "0".equals(visibility)) {
				continue;
			}
			BookMetaInfo book = cursorToBook(cursor);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			book.setBookType(type);
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			book.setBookIsCloud(isCloud);
			// lastOpenTime 0 marks a book as new: it has not been opened since insert, or
			// insertBooks stored 0 for its type.
			if (cursor.getLong(cursor.getColumnIndex("lastOpenTime")) == 0) {
				book.setNew(true);
			} else {
				book.setNew(false);
			}
			book.setBookUserId(cursor.getString(cursor.getColumnIndex("userID")));
			// Only type "1" still marked local is offered for upload; types "101" and "15" get
			// NOT_ALLOWED_UPLOAD.
			if ("1".equals(type) && "0".equals(isCloud)) {
				book.setUploadState(UploadState.CLICK_TO_UPLOAD);
			} else {
				book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
			}
			if ("0".equals(isCloud)) {
				if ("2".equals(type)) {
					book.setSource(Source.DOCIN);
				} else if ("3".equals(type)) {
					book.setSource(Source.OTHERS);
				} else if ("6".equals(type)) {
					book.setSource(Source.THIRD);
				}
			}
			if ("2".equals(type) || "11".equals(type) || "12".equals(type)) {
				book.setPurchasedBookID(cursor.getString(cursor.getColumnIndex("purchasedID")));
				book.setPurchasedOrderID(cursor.getString(cursor.getColumnIndex("purchasedOrderID")));
			}
			// For a file on disk, the listed size comes from the file rather than the size column.
			// A missing file with a finished download is reset to DOWNLOAD_NO in the object and
			// the database, using the same documentID-or-webID choice as getRecentBooks. Unlike
			// there, the book is still listed.
			File file = new File(book.getBookPath());
			if (file.exists()) {
				book.setFileSize(file.length());
			} else if (book.getDownloadState() == DownloadStatus.DOWNLOAD_FINISH) {
				//文件被删除
				book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_NO.getValue());
				//更新数据库
                if( book.documentType!=0
                        && "200000".equals(book.documentFirstCategory)) {
                    updateBookDownloadStateByDocumentId(userId, book.getDirName(), DownloadStatus.DOWNLOAD_NO.getValue());
                }else{
                    updateBookDownloadStateByWebId(userId, book.getBookWebId(), DownloadStatus.DOWNLOAD_NO.getValue());
                }
			}
			ret.add(book);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Lists types 3, 6 and 7 using the same folderId switch as getLocalBooks. Hidden rows are
	 * always skipped here; the "-2" branch has no isCloud filter while "-1" requires isCloud '0',
	 * and the folder branch does not filter by user.
	 */
	public ArrayList<BookMetaInfo> getThirdPartyBooks(String folderId, String userId, String orderType) {
		ArrayList<BookMetaInfo> ret = new ArrayList<BookMetaInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor;
		if ("-2".equals(folderId)) {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
					+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
					+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE userID=?"
					+ " AND type IN ('3', '6', '7') ORDER BY orderID", new String[] { String.valueOf(userId) });
		} else if ("-1".equals(folderId)) {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
					+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
					+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE bookStar=1 AND userID=?"
					+ " AND type IN ('3', '6', '7') AND isCloud='0' ORDER BY orderID", new String[] { String.valueOf(userId) });
		} else {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
					+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
					+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE type IN ('3', '6', '7')" + " AND folderID=?"
					+ " ORDER BY orderID", new String[] { String.valueOf(folderId) });
		}
		while (cursor.moveToNext()) {
			String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
			if ("0".equals(visibility)) {
				continue;
			}
			BookMetaInfo book = cursorToBook(cursor);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			book.setBookType(type);
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			book.setBookIsCloud(isCloud);
			if (cursor.getLong(cursor.getColumnIndex("lastOpenTime")) == 0) {
				book.setNew(true);
			} else {
				book.setNew(false);
			}
			book.setBookUserId(cursor.getString(cursor.getColumnIndex("userID")));
			// Upload eligibility first depends on a directory named after the row id under
			// CloudSettings.userDownloadDir. Example: row 42 of type "6" with isCloud "0" is
			// CLICK_TO_UPLOAD only when userDownloadDir/42 exists; types 3 and 7 otherwise follow
			// the same test.
			String filePath = CloudSettings.userDownloadDir + File.separator + cursor.getLong(cursor.getColumnIndex("id"));
			File bookFolder = new File(filePath);
			if (null != bookFolder && bookFolder.exists()) {
				if (("6".equals(type) || "7".equals(type)) && "0".equals(isCloud)) {
					book.setUploadState(UploadState.CLICK_TO_UPLOAD);
				} else {
					book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
				}
			} else {
				book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
			}
			// Type "3" is then checked against its own path: an existing file with isCloud "0"
			// makes it uploadable even when the id directory is absent.
			if ("3".equals(type)) {
				File file = new File(book.getBookPath());
				if (null != file && file.exists() && "0".equals(isCloud)) {
					Logger.log("thirdup", book.getBookName() + " CLICK_TO_UPLOAD");
					book.setUploadState(UploadState.CLICK_TO_UPLOAD);
				}
			}
			if ("0".equals(isCloud)) {
				if ("2".equals(type)) {
					book.setSource(Source.DOCIN);
				} else if ("3".equals(type)) {
					book.setSource(Source.OTHERS);
				} else if ("6".equals(type)) {
					book.setSource(Source.THIRD);
				}
			}
			// Same size refresh and download-state reset as getLocalBooks; the book stays in the
			// list either way.
			File file = new File(book.getBookPath());
			if (file.exists()) {
				book.setFileSize(file.length());
			} else if (book.getDownloadState() == DownloadStatus.DOWNLOAD_FINISH){
				//文件被删除
				book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_NO.getValue());
				//更新数据库
                if(book.documentType!=0
                        && "200000".equals(book.documentFirstCategory)) {
                    updateBookDownloadStateByDocumentId(userId, book.getDirName(), DownloadStatus.DOWNLOAD_NO.getValue());
                }else{
                    updateBookDownloadStateByWebId(userId, book.getBookWebId(), DownloadStatus.DOWNLOAD_NO.getValue());
                }
			}
			ret.add(book);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Concatenates the third-party, local and cloud results and lets BookSorter.sortBooks set the
	 * final order, so the SQL ORDER BY clauses only shape the lists before sorting. The type
	 * filters do not overlap: 3/6/7; 1/101/15 with isCloud 0; 2/5/11/12/13/14, or type 1 with
	 * isCloud 1. Third-party books are filtered for visibility whatever showHidden says.
	 */
	public ArrayList<BookMetaInfo> getShelfBooks(String folderId, String userId, String orderType, boolean showHidden) {
		ArrayList<BookMetaInfo> ret = getThirdPartyBooks(folderId, userId, orderType);
		ret.addAll(getLocalBooks(folderId, userId, orderType, showHidden));
		ret.addAll(getCloudBooks(folderId, userId, orderType, showHidden));
		BookSorter.sortBooks(ret);
		return ret;
	}

	/**
	 * Lists rows of types 2, 5, 11, 12, 13 and 14, or type 1 with isCloud '1', highest orderID
	 * first. Unlike the local and third-party lists, the folder branch here also filters by
	 * userID.
	 */
	public ArrayList<BookMetaInfo> getCloudBooks(String folderId, String userId, String orderType, boolean showHidden) {
		ArrayList<BookMetaInfo> ret = new ArrayList<BookMetaInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor;
		if ("-2".equals(folderId)) {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
					+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
					+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE userID=?"
					+ " AND (type in ('2', '5', '11', '12', '13', '14') OR (isCloud='1' AND type='1')) " + "ORDER BY orderID desc", new String[] { String.valueOf(userId) });
		} else if ("-1".equals(folderId)) {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
					+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
					+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book WHERE bookStar=1 AND userID=?"
					+ " AND (type in ('2', '5', '11', '12', '13', '14') OR (isCloud='1' AND type='1')) ORDER BY orderID desc", new String[] { String.valueOf(userId) });
		} else {
			cursor = db.rawQuery("SELECT id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, "
					+ "lastOpenTime, purchasedID, purchasedOrderID, documentID, format, visibility, isPushed, downloadState, "
					+ "finished, size, orderDate, fileType, bookPropertyType, expiry_start, expiry_end, expiry_current, document_type,document_first_category,document_amount,document_pay_mode,xmly_id,xmly_tracks FROM book" + " WHERE folderID=?"
					+ " AND userID=? AND (type in ('2', '5', '11', '12', '13', '14') OR (isCloud='1' AND type='1'))  ORDER BY orderID desc",
					new String[] { String.valueOf(folderId), String.valueOf(userId) });
		}
		while (cursor.moveToNext()) {
			String visibility = cursor.getString(cursor.getColumnIndex("visibility"));
			if (!showHidden && "0".equals(visibility)) {
				continue;
			}
			BookMetaInfo book = cursorToBook(cursor);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			book.setBookType(type);
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			book.setBookIsCloud(isCloud);
			book.setBookUserId(cursor.getString(cursor.getColumnIndex("userID")));
			if ("1".equals(type) && "0".equals(isCloud)) {
				book.setUploadState(UploadState.CLICK_TO_UPLOAD);
			} else {
				book.setUploadState(UploadState.NOT_ALLOWED_UPLOAD);
			}
			if ("0".equals(isCloud)) {
				// Type "5" joins "2" as a DOCIN source; updateBookWebIdAndUser converts type 5
				// rows into type 2.
				if ("2".equals(type) || "5".equals(type)) {
					book.setSource(Source.DOCIN);
				} else if ("3".equals(type)) {
					book.setSource(Source.OTHERS);
				} else if ("6".equals(type)) {
					book.setSource(Source.THIRD);
				}
			}
			if ("2".equals(type) || "11".equals(type) || "12".equals(type)) {
				book.setPurchasedBookID(cursor.getString(cursor.getColumnIndex("purchasedID")));
				book.setPurchasedOrderID(cursor.getString(cursor.getColumnIndex("purchasedOrderID")));
			}
			// Only cloud rows that were never opened count as new; a never-opened row whose
			// isCloud is "0" is not new in this list.
			if (cursor.getLong(cursor.getColumnIndex("lastOpenTime")) == 0 && "1".equals(isCloud)) {
				book.setNew(true);
			} else {
				book.setNew(false);
			}
			// Same size refresh and download-state reset as in the local list; the book is kept in
			// the result either way.
			File file = new File(book.getBookPath());
			if (file.exists()) {
				book.setFileSize(file.length());
			} else if (book.getDownloadState() == DownloadStatus.DOWNLOAD_FINISH){
				//文件被删除
				book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_NO.getValue());
				//更新数据库
                if( book.documentType!=0
                        && "200000".equals(book.documentFirstCategory)) {
                    updateBookDownloadStateByDocumentId(userId, book.getDirName(), DownloadStatus.DOWNLOAD_NO.getValue());
                }else{
                    updateBookDownloadStateByWebId(userId, book.getBookWebId(), DownloadStatus.DOWNLOAD_NO.getValue());
                }
			}
			ret.add(book);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the user's folders ordered by orderId, skipping any row with id 0. Columns are read
	 * by position (id, name, orderId, userID, webID), so the floder table must keep that column
	 * order. Each folder costs one extra countBooksInFolder query, which re-enters the lock this
	 * method holds.
	 */
	public synchronized ArrayList<PageState> getFolders(String userId) {
		ArrayList<PageState> ret = new ArrayList<PageState>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM floder WHERE userID=? ORDER BY orderId", new String[] { String.valueOf(userId) });
		while (cursor.moveToNext()) {
			PageState folder = new PageState();
			long id = cursor.getLong(0);
			if (id == 0) {
				continue;
			}
			String name = cursor.getString(1);
			float orderId = cursor.getFloat(2);
			String fUserId = cursor.getString(3);
			String webId = cursor.getString(4);
			folder.setId(id);
			folder.setName(name);
			folder.setOrder(orderId);
			folder.setUserId(fUserId);
			folder.setWebId(webId);
			int bookCount = countBooksInFolder(id + "", userId);
			folder.update(bookCount, false);
			ret.add(folder);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Counts every row of the user in the folder, hidden ones included; the counters below require
	 * visibility '1' instead.
	 */
	public synchronized int countBooksInFolder(String folderId, String userId) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE folderID=? AND userID=?",
				new String[] { String.valueOf(folderId), String.valueOf(userId) });
		ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	/**
	 * Counts visible starred rows of the user plus visible starred rows still under userID '-1'.
	 */
	public int countStarredBooks(String userId) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE bookStar=1 AND (userID=? OR userID='-1') AND visibility='1'",
				new String[] { String.valueOf(userId) });
		ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	/**
	 * folderID 0 marks a book in no folder; rows of this user and of '-1' are both counted.
	 */
	public int countUnfolderedBooks(String userId) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE folderID=0 AND (userID=? OR userID='-1') AND visibility='1'",
				new String[] { String.valueOf(userId) });
		ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	/**
	 * Counts every visible row of the user or of '-1', in any folder.
	 */
	public int countVisibleBooks(String userId) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE (userID=? OR userID='-1') AND visibility='1'",
				new String[] { String.valueOf(userId) });
		ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	// -2, -1, -5 为固定分类, 其余从 floder 表读取
	public String getFolderName(long folderId) {
		// An unknown id returns "" because the loop never runs; the numeric id is concatenated
		// straight into the SQL.
		String ret = "";
		if (folderId == -2L) {
			ret = "我的书房";
		} else if (folderId == -1L) {
			ret = "已加星";
		} else if (folderId == -5L) {
			ret = "已购买";
		} else {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT name FROM floder WHERE id=" + folderId, null);
			while (cursor.moveToNext()) {
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * True only when the stored webID parses as a number greater than 0. An empty or NULL webID
	 * means not synced, and a non-numeric one throws NumberFormatException from Long.valueOf,
	 * which is not caught here.
	 */
	public boolean isFolderSynced(long folderId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT webID FROM floder WHERE id=" + folderId,
				null);
		while (cursor.moveToNext()) {
			if (!TextUtils.isEmpty(cursor.getString(0)) && (Long.valueOf(cursor.getString(0)) > 0)) {
				ret = true;
			}
		}
		cursor.close();
		return ret;
	}

	/**
	 * Looks for a log row whose contrlType is "createfolder" and whose fileId equals the folder
	 * id.
	 */
	public boolean hasCreateFolderLog(long folderId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT contrlType FROM log WHERE fileId=" + folderId, null);
		while (cursor.moveToNext()) {
			if (!TextUtils.isEmpty(cursor.getString(0)) && "createfolder".equals(cursor.getString(0))) {
				ret = true;
			}
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns "0" when the folder is absent; isFolderSynced reads the same column.
	 */
	public String getFolderWebId(long folderId) {
		String ret = "0";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT webID FROM floder WHERE id=" + folderId, null);
		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the local folder id as text, or "0" when no folder has the webID; with duplicates
	 * the last row wins.
	 */
	public String getFolderIdByWebId(String webId) {
		String ret = "0";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select id from floder where webID = ?", new String[]{webId});
		while (cursor.moveToNext()) {
			ret = cursor.getInt(0) + "";
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * Not scoped by user; the last matching row wins and -1 means none. getBookIdByDocument below
	 * works the same way on documentID.
	 */
	public long getBookIdByWebId(String webId) {
		long ret = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE webID = ?", new String[] { webId });
		while (cursor.moveToNext()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	public long getBookIdByDocument(String document) {
		long ret = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE documentID = ?", new String[] { document });
		while (cursor.moveToNext()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Same lookup restricted to one user; again the last matching row wins.
	 */
	public long getBookIdByDocumentAndUser(String document, String userId) {
		long ret = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE documentID=? and userID=?",
				new String[] { String.valueOf(document), String.valueOf(userId) });
		while (cursor.moveToNext()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns 0 when the webID is unknown, which is also the folderID of a book in no folder.
	 */
	public int getFolderIdByBookWebId(String webId) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT folderID FROM book WHERE webID=?", new String[] { String.valueOf(webId) });
		while (cursor.moveToNext()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Same folder lookup keyed by documentID, again 0 when nothing matches.
	 */
	public int getFolderIdByDocumentId(String documentId) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT folderID FROM book WHERE documentID=?", new String[] { String.valueOf(documentId) });
		while (cursor.moveToNext()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Exact comparison without the COLLATE NOCASE that isPathUnused applies; -1 when no row has
	 * the path.
	 */
	public long getBookIdByPath(String path) {
		long ret = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE path=?", new String[] { String.valueOf(path) });
		while (cursor.moveToNext()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Moves every book in fromId to toId for all users at once; true when any row moved.
	 */
	public synchronized boolean moveBooksToFolder(long fromId, long toId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("folderID", toId);
		return db.update("book", values, "folderID=?", new String[] { String.valueOf(fromId) }) != 0;
	}

	/**
	 * For each folder, gives every book inside it the numeric userId, whatever type or isCloud
	 * value the book has.
	 */
	public synchronized void updateBooksUserIdForFolders(ArrayList<PageState> folders, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update book set userID=? where folderID=?");
			for (PageState folder : folders) {
				stmt.clearBindings();
				stmt.bindLong(1, userId);
				stmt.bindLong(2, folder.getId());
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same reassignment for a single folder, outside any transaction.
	 */
	public synchronized boolean updateBooksUserIdByFolder(long folderId, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userID", userId);
		return db.update("book", values, "folderID=?", new String[] { String.valueOf(folderId) }) != 0;
	}

	// 将 type 为 5 的书更新为 type 2, 并设置新的 webID 和 userID
	public synchronized boolean updateBookWebIdAndUser(String oldWebId, String newWebId, String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userID", userId);
		values.put("webID", newWebId);
		values.put("type", "2");
		// Only rows still of type 5 match, so a second call with the same oldWebId changes nothing
		// and returns false.
		return db.update("book", values, "webID=? AND type='5'", new String[] { String.valueOf(oldWebId) }) != 0;
	}

	/**
	 * Sets the numeric owner of one folder; getFolderUserId reads it back.
	 */
	public synchronized boolean updateFolderUserId(long folderId, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userID", userId);
		return db.update("floder", values, "id=?", new String[] { String.valueOf(folderId) }) != 0;
	}

	/**
	 * Moves only the folder's books that still belong to oldUserId; books of other users in the
	 * folder are untouched.
	 */
	public synchronized boolean updateBooksUserIdInFolder(long folderId, long userId, String oldUserId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userID", userId);
		return db.update("book", values, "folderID=? AND userID=?", new String[] { String.valueOf(folderId), oldUserId }) != 0;
	}

	/**
	 * For each folder, folderID is set to the same id it is matched on, so the real change is the
	 * userID of the folder's local and third-party books still marked isCloud "0".
	 */
	public synchronized void updateFolderBooksState(ArrayList<PageState> folders, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("update book set userID=?, folderID=? where folderID=? AND type in ('1', '101', '15', '3', '6', '7') AND isCloud=?");
			for (PageState folder : folders) {
				stmt.clearBindings();
				stmt.bindLong(1, userId);
				stmt.bindLong(2, folder.getId());
				stmt.bindDouble(3, folder.getId());
				stmt.bindString(4, "0");
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the path of the last row with this webID, or "" when none has it; not scoped by
	 * user.
	 */
	public String getBookPathByWebId(String webId) {
		String ret = "";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT path FROM book WHERE webID=?", new String[] { String.valueOf(webId) });
		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Same path lookup keyed by documentID.
	 */
	public String getBookPathByDocumentId(String documentId) {
		String ret = "";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT path FROM book WHERE documentID=?", new String[] { String.valueOf(documentId) });
		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns null both when the id is absent and when the row's webID is NULL.
	 */
	public String getBookWebIdById(long bookId) {
		String ret = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT webID FROM book WHERE id=" + bookId, null);
		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns null both when the id is absent and when the row's documentID is NULL.
	 */
	public String getBookDocumentIdById(long bookId) {
		String ret = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT documentID FROM book WHERE id=" + bookId, null);
		while (cursor.moveToNext()) {
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns 0 when the folder does not exist.
	 */
	public long getFolderUserId(long folderId) {
		long ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT userID FROM floder WHERE id=" + folderId, null);
		while (cursor.moveToNext()) {
			ret = cursor.getLong(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Highest folder order across all users; 0 when the cursor yields no row.
	 */
	public float getMaxFolderOrder() {
		float ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT MAX(orderId) FROM floder", null);
		while (cursor.moveToNext()) {
			ret = cursor.getLong(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the id of the last log with this contrlType and fileId, or 0 when none exists.
	 */
	public long getLogId(String contrlType, long fileId) {
		long logId = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM log WHERE contrlType=? and fileId=" + fileId,
				new String[] { String.valueOf(contrlType) });
		while (cursor.moveToNext()) {
			logId = cursor.getInt(0);
		}
		cursor.close();
		return logId;
	}

	/**
	 * Marks row id as uploaded: isCloud becomes "1" along with the server ids, folder, order and
	 * type. The path is replaced only when non-empty, and dateType goes into fileType, which
	 * cursorToBook loads as the sync state. Exceptions are caught and reported as false.
	 */
	public synchronized boolean updateCloudBook(long userId, long folderId, long id, String webId, String documentId, String orderId, String type, String path, int dateType) {
		boolean ret = false;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("userID", userId);
			values.put("folderID", folderId);
			values.put("webID", webId);
			values.put("documentID", documentId);
			values.put("isCloud", "1");
			values.put("orderID", orderId);
			values.put("type", type);
			if (!TextUtils.isEmpty(path)) {
				values.put("path", path);
			}
			values.put("fileType", dateType);
			ret = db.update("book", values, "id=?", new String[] { String.valueOf(id) }) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	//cursor表
	public synchronized void deleteCursor(long id) {
		// Deletes one entry by its own row id, of any type.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("cursor", "id=?", new String[] { "" + id });
	}

	/**
	 * Returns the first type 3 entry for the book, or null. Columns are read by position 0 to 6:
	 * id, filePart, paraIndex, paraOffset, content, type, bookId.
	 */
	public CursorEntity getReadingCursor(long bookId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		CursorEntity ret = null;
		Cursor cursor = db.rawQuery("SELECT * FROM cursor WHERE bookId=" + bookId + " AND type=3", null);
		if (cursor.moveToNext()) {
			ret = new CursorEntity();
			ret.setID(cursor.getInt(0));
			ret.setFilePart(cursor.getInt(1));
			ret.setParaIndex(cursor.getInt(2));
			ret.setParaOffset(cursor.getInt(3));
			ret.setContent(cursor.getString(4));
			ret.setType(cursor.getInt(5));
			ret.setBookId(cursor.getInt(6));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Removes only the book's type 3 entries; type 1 entries written by insertCursor stay.
	 */
	public void deleteCursorByBook(long bookId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("cursor", "bookId=? AND type=?", new String[] { bookId + "", "3" });
	}

	/**
	 * Always writes type 1 with the current wall-clock time. These entries are what getCursors
	 * lists; getReadingCursor never returns them.
	 */
	public synchronized void insertCursor(long bookId, int filePart, int index, int offset, String content) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("filePart", filePart);
		values.put("paraIndex", index);
		values.put("paraOffset", offset);
		values.put("type", 1);
		values.put("bookId", bookId);
		values.put("time", System.currentTimeMillis());
		db.insert("cursor", null, values);
	}

	/**
	 * Lists the book's type 1 entries newest first, reading column 7 as the time insertCursor
	 * stored.
	 */
	public ArrayList<CursorEntity> getCursors(long bookId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<CursorEntity> ret = new ArrayList<CursorEntity>();
		Cursor cursor = db.rawQuery("SELECT * FROM cursor WHERE bookId=" + bookId + " AND type=1 ORDER BY time DESC", null);
		while (cursor.moveToNext()) {
			CursorEntity item = new CursorEntity();
			item.setID(cursor.getInt(0));
			item.setFilePart(cursor.getInt(1));
			item.setParaIndex(cursor.getInt(2));
			item.setParaOffset(cursor.getInt(3));
			item.setContent(cursor.getString(4));
			item.setType(cursor.getInt(5));
			item.setBookId(cursor.getInt(6));
			item.setTime(cursor.getLong(7));
			ret.add(item);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Both ids are numbers concatenated into the SQL; true when the user has any book in the
	 * folder.
	 */
	public synchronized boolean hasBookInFolder(long userId, long folderId) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE userID=" + userId + " AND folderID=" + folderId, null);
		if (cursor.moveToNext()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Four placeholders, with position 1 left NULL for the table to fill. The extra info JSON is
	 * stored as its toString text, and a null type or uid throws in bindString. The single insert
	 * is wrapped in a transaction, and on any failure the method returns -1.
	 */
	public synchronized long insertEvent(LocalEvent event) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long ret = -1;
		try {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement("INSERT INTO EventData VALUES(?,?,?,?)");
			stmt.clearBindings();
			stmt.bindString(2, event.getType());
			stmt.bindString(3, event.getUid());
			stmt.bindString(4, event.getExtra_info().toString());
			ret = stmt.executeInsert();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Rows whose extraInfo does not parse as JSON are printed and skipped, so the list can be
	 * shorter than the table. This method takes no lock.
	 */
	public ArrayList<LocalEvent> getEvents() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<LocalEvent> ret = new ArrayList<LocalEvent>();
		Cursor cursor = db.rawQuery("SELECT * from EventData", null);
		while (cursor.moveToNext()) {
			try {
				LocalEvent L = new LocalEvent();
				L.setType(cursor.getString(cursor.getColumnIndex("type")));
				L.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				JSONObject js = new JSONObject(cursor.getString(cursor.getColumnIndex("extraInfo")));
				L.setExtra_info(js);
				ret.add(L);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		cursor.close();
		return ret;
	}

	/**
	 * Deletes every event and then resets the EventData entry in sqlite_sequence. SQLite keeps
	 * that table only for AUTOINCREMENT tables, and with seq at 0 the next id starts again from 1.
	 * The two statements run without a shared transaction.
	 */
	public void clearEvents() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM EventData;");
		resetEventSequence();
	}

	private void resetEventSequence() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update sqlite_sequence set seq=0 where name='EventData'");
	}
	
	/**
	 * book.getDirName() is the documentID key, as in updateBook. The three expiry values follow
	 * the "0"-or-encrypt rule, and the type, webID, orderDate and property type are replaced in
	 * the same update.
	 */
	public synchronized boolean updateBookPurchase(String userId, BookMetaInfo book, long expiryStart, long expiryEnd, long expiryCurrent) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", book.getBookType());
		values.put("webID", book.getBookWebId());
		values.put("orderDate", book.getOrderDate());
		values.put("bookPropertyType", book.getBookPropertyType());
		values.put("expiry_start", (0 == expiryStart) ? "0" : CloudSettings.appKeyCipher.encrypt(expiryStart + ""));
		values.put("expiry_end", (0 == expiryEnd) ? "0" : CloudSettings.appKeyCipher.encrypt(expiryEnd + ""));
		values.put("expiry_current", (0 == expiryCurrent) ? "0" : CloudSettings.appKeyCipher.encrypt(expiryCurrent + ""));
		return db.update("book", values, "userID=? and documentID=?", new String[] { userId, book.getDirName() }) != 0;
	}
	
	/**
	 * Same encrypted write as updateBookPurchase, without touching any other column.
	 */
	public synchronized boolean updateBookExpiry(String userId, String documentId, long expiryStart, long expiryEnd, long expiryCurrent) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("expiry_start", (0 == expiryStart) ? "0" : CloudSettings.appKeyCipher.encrypt(expiryStart + ""));
		values.put("expiry_end", (0 == expiryEnd) ? "0" : CloudSettings.appKeyCipher.encrypt(expiryEnd + ""));
		values.put("expiry_current", (0 == expiryCurrent) ? "0" : CloudSettings.appKeyCipher.encrypt(expiryCurrent + ""));
		return db.update("book", values, "userID=? and documentID=?", new String[] { userId, documentId }) != 0;
	}

	/**
	 * A row is unexpired only when now is at or after expiry_current, at or before expiry_end, and
	 * expiry_current is not before expiry_start. Example: start 1000, current 1500, end 2000 and
	 * now 1800 give false, while now 2500 gives true. No matching row gives false, and with
	 * several rows the last one decides.
	 */
	public boolean isBookExpired (String userId, String documentId) {
		boolean expired = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT expiry_start, expiry_end, expiry_current FROM book WHERE documentID=? AND userID=?",
				new String[] { String.valueOf(documentId), String.valueOf(userId) });
		while (cursor.moveToNext()) {
			String start = cursor.getString(cursor.getColumnIndex("expiry_start"));
			String end = cursor.getString(cursor.getColumnIndex("expiry_end"));
			String current = cursor.getString(cursor.getColumnIndex("expiry_current"));
			long expiryStart = 0;
			long expiryEnd = 0;
			long expiryCurrent = 0;

			// "0" and empty skip decryption and count as 0. Any other value must decrypt to a
			// decimal string, or Long.parseLong throws and the exception leaves this method.
			if ((!TextUtils.isEmpty(start)) && (!"0".equals(start))) {
				expiryStart = Long.parseLong(CloudSettings.appKeyCipher.decrypt(start));
			}

			if ((!TextUtils.isEmpty(end)) && (!"0".equals(end))) {
				expiryEnd = Long.parseLong(CloudSettings.appKeyCipher.decrypt(end));
			}

			if ((!TextUtils.isEmpty(current)) && (!"0".equals(current))) {
				expiryCurrent = Long.parseLong(CloudSettings.appKeyCipher.decrypt(current));
			}

			long nowTimeMillis = System.currentTimeMillis();
			expired = (!(nowTimeMillis >= expiryCurrent && nowTimeMillis <= expiryEnd && expiryCurrent >= expiryStart));
		}
		cursor.close();
		return expired;
	}

	/**
	 * Sets bookPropertyType; updateBook writes the expiry columns only when this value is 3.
	 */
	public synchronized boolean updateBookPropertyType(String userId, String documentId, int propertyType) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bookPropertyType", propertyType);
		return db.update("book", values, "userID=? and documentID=?", new String[] { userId, documentId }) != 0;
	}

	/**
	 * Writes the property type, purchase order id, download state and progress together in one
	 * update.
	 */
	public synchronized boolean updateBookPurchaseState(String userId, String documentId, int propertyType, String purchasedOrderId, int downloadStatus, int progress) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bookPropertyType", propertyType);
		values.put("purchasedOrderID", purchasedOrderId);
		values.put("downloadState", downloadStatus);
		values.put("finished", progress);
		return db.update("book", values, "userID=? and documentID=?", new String[] { userId, documentId }) != 0;
	}

	public synchronized boolean updateBookPurchasedOrder(String userId, String documentId, String purchasedOrderId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("purchasedOrderID", purchasedOrderId);
		return db.update("book", values, "userID=? and documentID=?", new String[] { userId, documentId }) != 0;
	}

	/**
	 * path changes only when updatePath is true. The format column is what cursorToBook uses for
	 * the extension before falling back to the path.
	 */
	public synchronized boolean updateBookFormat(long id, String format, boolean updatePath, String newPath) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("format", format);
		if (updatePath) {
			values.put("path", newPath);
		}
		ret = db.update("book", values, "id=?", new String[] { String.valueOf(id) }) != 0;
		return ret;
	}

	/** Removes the reader data (cursors, selections, table of contents, download threads) kept for a book. */
	public synchronized void deleteBookData(String bookId) {
		// Four separate deletes with no transaction, so a failure part way leaves the earlier
		// tables already cleared; bookId is passed as text.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = new String[] { bookId };
		db.delete("cursor", "bookId=?", args);
		db.delete("selection", "bookId=?", args);
		db.delete("toc", "bookId=?", args);
		db.delete("downloadInfo", "bookId=?", args);
	}

	/**
	 * Exact name match within one user, read from the readable database without a lock.
	 */
	public boolean hasBookName(String name, String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM book WHERE name=? AND userID=?", new String[] { name, userId });
		boolean ret = cursor.moveToNext();
		cursor.close();
		return ret;
	}

	/** Row id of the book with the given server id, or -1. */
	public long getLocalBookId(String webId) {
		return queryLong("SELECT id FROM book WHERE webID=?", new String[] { webId }, -1);
	}

	/** Stored download state of the book with the given server id, or 0 (not downloaded). */
	public int getBookStatus(String webId) {
		return (int) queryLong("SELECT downloadState FROM book WHERE webID=?", new String[] { webId }, 0);
	}

	/** Row id of the book stored at the given path, or -1. */
	public long findBookIdByPath(String path) {
		return queryLong("SELECT id FROM book WHERE path=?", new String[] { path }, -1);
	}

	/**
	 * Shared by the three lookups above: reads column 0 of the first row only, and returns def
	 * when there is no row or the value is NULL. Uses the readable database and no lock.
	 */
	private long queryLong(String sql, String[] args, long def) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		long ret = def;
		if (cursor.moveToNext() && !cursor.isNull(0)) {
			ret = cursor.getLong(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Writes both server ids onto one local row; true when the row exists.
	 */
	public synchronized boolean updateServerIds(long localId, String userId, String webId) {
		ContentValues values = new ContentValues();
		values.put("userID", userId);
		values.put("webID", webId);
		return dbHelper.getWritableDatabase().update("book", values, "id=?", new String[] { String.valueOf(localId) }) != 0;
	}

	/**
	 * Sets the webID on the user's rows for this document; every copy changes.
	 */
	public synchronized boolean updateCloudBookWebId(String documentId, String webId, String userId) {
		ContentValues values = new ContentValues();
		values.put("webID", webId);
		return dbHelper.getWritableDatabase().update("book", values, "documentID=? AND userID=?",
				new String[] { documentId, userId }) != 0;
	}

	/**
	 * Keyed by row id and userID together, so a row belonging to another user is not changed and
	 * the result is false.
	 */
	public synchronized boolean updatePropertyType(String userId, long id, int propertyType) {
		ContentValues values = new ContentValues();
		values.put("bookPropertyType", propertyType);
		return dbHelper.getWritableDatabase().update("book", values, "id=? AND userID=?",
				new String[] { String.valueOf(id), userId }) != 0;
	}

	/**
	 * Same id-and-user key, applied to purchasedOrderID.
	 */
	public synchronized boolean updateOrderId(String userId, long id, String orderId) {
		ContentValues values = new ContentValues();
		values.put("purchasedOrderID", orderId);
		return dbHelper.getWritableDatabase().update("book", values, "id=? AND userID=?",
				new String[] { String.valueOf(id), userId }) != 0;
	}

	/** Stores the time-limited reading window encrypted, as insertBooks does. */
	public synchronized boolean updateExpiry(String userId, BookMetaInfo book, long start, long end, long current) {
		// Matched by row id and userID, so a book of another user returns false.
		ContentValues values = new ContentValues();
		values.put("expiry_start", 0 == start ? "0" : CloudSettings.appKeyCipher.encrypt(start + ""));
		values.put("expiry_end", 0 == end ? "0" : CloudSettings.appKeyCipher.encrypt(end + ""));
		values.put("expiry_current", 0 == current ? "0" : CloudSettings.appKeyCipher.encrypt(current + ""));
		return dbHelper.getWritableDatabase().update("book", values, "id=? AND userID=?",
				new String[] { String.valueOf(book.getBookId()), userId }) != 0;
	}

	/** The audio album on the shelf of the user, or null. */
	public synchronized BookMetaInfo getAlbumBook(String albumId, String userId) {
		// Only the first match is mapped; its visibility text becomes the on-shelf flag.
		BookMetaInfo ret = null;
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM book WHERE xmly_id=? AND userID=?",
				new String[] { albumId, userId });
		if (cursor.moveToNext()) {
			ret = cursorToBook(cursor);
			ret.setOnShelf(cursor.getString(cursor.getColumnIndex("visibility")));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Maps columns by name, so the cursor must include every column read here, including xmly_id
	 * and xmly_tracks. A missing column makes getColumnIndex return -1 and the getter fails. type
	 * and isCloud are not read here, so callers set them. The three expiry columns are passed on
	 * in stored form, "0" or cipher text.
	 */
	private BookMetaInfo cursorToBook(Cursor cursor) {
		BookMetaInfo book = new BookMetaInfo();
		book.setBookId(cursor.getLong(cursor.getColumnIndex("id")));
		book.setBookPath(cursor.getString(cursor.getColumnIndex("path")));
		book.setBookName(cursor.getString(cursor.getColumnIndex("name")));
		book.setBookFolderId(cursor.getInt(cursor.getColumnIndex("folderID")));
		book.setBookOrderId(cursor.getFloat(cursor.getColumnIndex("orderID")));
		book.setBookWebId(cursor.getString(cursor.getColumnIndex("webID")));
		book.setDirName(cursor.getString(cursor.getColumnIndex("documentID")));
		book.setBookStar(cursor.getString(cursor.getColumnIndex("bookStar")));
		book.setBookSltUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
		book.setLastOpenTime(cursor.getLong(cursor.getColumnIndex("lastOpenTime")));
		// An empty format falls back to an extension derived from the path.
		if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("format")))) {
			book.setExtensionFromName(cursor.getString(cursor.getColumnIndex("path")));
		} else {
			book.setFileExtension(cursor.getString(cursor.getColumnIndex("format")));
		}
		book.setFileSize(cursor.getLong(cursor.getColumnIndex("size")));
		book.setOrderDate(cursor.getLong(cursor.getColumnIndex("orderDate")));
		book.setBookVersion(cursor.getString(cursor.getColumnIndex("visibility")));
		book.setBookFlag(cursor.getString(cursor.getColumnIndex("isPushed")));
		book.setDownloadStateByCode(cursor.getInt(cursor.getColumnIndex("downloadState")));
		book.setProgress(cursor.getInt(cursor.getColumnIndex("finished")));
		book.setSyncState(cursor.getInt(cursor.getColumnIndex("fileType")));
		book.setBookPropertyType(cursor.getInt(cursor.getColumnIndex("bookPropertyType")));
		book.setRemoteSizeFromString(cursor.getString(cursor.getColumnIndex("expiry_start")));
		book.setLocalSizeText(cursor.getString(cursor.getColumnIndex("expiry_end")));
		book.setCacheSizeText(cursor.getString(cursor.getColumnIndex("expiry_current")));
        book.documentType = cursor.getInt(cursor.getColumnIndex("document_type"));
        book.documentFirstCategory = cursor.getString(cursor.getColumnIndex("document_first_category"));
        book.documentAmount = cursor.getInt(cursor.getColumnIndex("document_amount"));
        book.documentPayMode = cursor.getString(cursor.getColumnIndex("document_pay_mode"));
        book.coverPath = cursor.getString(cursor.getColumnIndex("xmly_id"));
        book.lastReadTime = cursor.getLong(cursor.getColumnIndex("xmly_tracks"));
		book.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
		return book;
	}

	/**
	 * Looks only at rows with xmly_tracks above 0, the column read into lastReadTime, and takes
	 * the one opened most recently. With DESC order and LIMIT 1, skipping a row whose lastOpenTime
	 * is 0 or less means no row has a positive time, so the result is null.
	 */
	public synchronized BookMetaInfo getLatestBook(String userId) {
		BookMetaInfo ret = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM book WHERE xmly_tracks > 0 AND userID=?"
				+ " ORDER BY lastOpenTime DESC LIMIT 1", new String[] { String.valueOf(userId) });
		while (cursor.moveToNext()) {
			if (cursor.getLong(cursor.getColumnIndex("lastOpenTime")) <= 0) {
				continue;
			}
			ret = cursorToBook(cursor);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			ret.setBookType(type);
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			ret.setBookIsCloud(isCloud);
			ret.setBookVersion(cursor.getString(cursor.getColumnIndex("visibility")));
		}
		cursor.close();
		return ret;
	}

	/**
	 * The last matching row wins, null when none; type and isCloud are added after cursorToBook.
	 */
	public synchronized BookMetaInfo getBookByDocument(String documentId, String userId) {
		BookMetaInfo ret = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM book WHERE documentID=? AND userID=?",
				new String[] { String.valueOf(documentId), String.valueOf(userId) });
		while (cursor.moveToNext()) {
			ret = cursorToBook(cursor);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			ret.setBookType(type);
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			ret.setBookIsCloud(isCloud);
			ret.setBookVersion(cursor.getString(cursor.getColumnIndex("visibility")));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Same lookup keyed by webID and user; the last matching row wins.
	 */
	public synchronized BookMetaInfo getBookByWebId(String webId, String userId) {
		BookMetaInfo ret = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM book WHERE webID=? AND userID=?",
				new String[] { String.valueOf(webId), String.valueOf(userId) });
		while (cursor.moveToNext()) {
			ret = cursorToBook(cursor);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			ret.setBookType(type);
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			ret.setBookIsCloud(isCloud);
			ret.setBookVersion(cursor.getString(cursor.getColumnIndex("visibility")));
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * Same lookup keyed by xmly_id and user; getAlbumBook runs the same query but keeps the first
	 * row.
	 */
	public synchronized BookMetaInfo getBookByXmlyId(String xmlyId, String userId) {
		BookMetaInfo ret = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM book WHERE xmly_id=? AND userID=?",
				new String[] { String.valueOf(xmlyId), String.valueOf(userId) });
		while (cursor.moveToNext()) {
			ret = cursorToBook(cursor);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			ret.setBookType(type);
			String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
			ret.setBookIsCloud(isCloud);
			ret.setBookVersion(cursor.getString(cursor.getColumnIndex("visibility")));
		}
		cursor.close();
		return ret;
	}
}
