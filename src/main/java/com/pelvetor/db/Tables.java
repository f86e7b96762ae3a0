/*
 * Static DDL builders shared by the database helpers. Each uses CREATE TABLE IF NOT EXISTS, so
 * calling it where the table already exists does nothing, and onCreate and onUpgrade can share it.
 * Every method is static synchronized and so locks on the Tables class, which serializes
 * concurrent calls. Existing tables are never altered here; columns added later reach old files
 * only through the helpers' ALTER statements, so each column list must match the result of that
 * chain.
 */
package com.pelvetor.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库建表类.
 */
public class Tables {

	/**
	 * 创建光标表.
	 * 
	 * @param db
	 */
	public static synchronized void createCursorTable(SQLiteDatabase db) {
		// Each row records a position in a book as file part, paragraph index and offset within
		// the paragraph, plus the text, a type and a time.
		db.execSQL("CREATE TABLE IF NOT EXISTS cursor (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "filePart INTEGER,paraIndex INTEGER,paraOffset INTEGER, content TEXT,type INTEGER, bookId INTEGER,"
				+ "time INTEGER)");
	}

	/**
	 * 创建选择表.
	 * 
	 * @param db
	 */
	public static synchronized void createSelectionTable(SQLiteDatabase db) {
		// A selection points to two cursor rows by id, one for its start and one for its end.
		db.execSQL("CREATE TABLE IF NOT EXISTS selection (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "startCursorId INTEGER,endCursorId INTEGER,bookId INTEGER, content TEXT, digestContent TEXT)");
	}

	public static synchronized void createUserTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// Already includes nickname, uid, channel and cmobile_user_id, which older files gain in
		// migration steps 4, 5/6, 7 and 15. resetBookUserId reads the row whose state is 1.
		builder.append("CREATE TABLE IF NOT EXISTS user(");
		builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("username TEXT,");
		builder.append("password TEXT,");
		builder.append("webID INTEGER,");
		builder.append("state INTEGER, nickname TEXT, uid TEXT, channel TEXT, ");
		builder.append("cmobile_user_id TEXT");
		builder.append(");");

		db.execSQL(builder.toString());
	}

	public static synchronized void createFolderTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// Every folder query in DocinReaderDbHelper uses the table name "floder", so renaming it
		// means changing all of them. Id 0 holds the uncategorized folder.
		builder.append("CREATE TABLE IF NOT EXISTS floder(");
		builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("name TEXT,");
		builder.append("orderId FLOAT ,");
		// SQLite checks REFERENCES only when foreign key enforcement is on for the connection. The
		// seeded rows use userID -1, which matches no user row.
		builder.append("userID INTEGER REFERENCES user(id),");
		builder.append("webID INTEGER");

		builder.append(");");

		db.execSQL(builder.toString());
	}

	/**
	 * 创建书籍表.
	 * 
	 * @param db
	 */
	public static synchronized void createBookTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();

		// Lists every column that onUpgrade cases 1 to 19 add, so a new file matches a fully
		// migrated one. Unlike those ALTER statements, no column here has a default, so insertBook
		// sets each one explicitly.
		builder.append("CREATE TABLE IF NOT EXISTS book(");
		builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("path TEXT,");
		builder.append("name TEXT,");
		builder.append("type INTEGER,");
		builder.append("isCloud INTEGER,");
		builder.append("folderID INTEGER REFERENCES floder(id),");
		builder.append("userID INTEGER REFERENCES user(id),");
		builder.append("webID INTEGER ,");
		// orderID is FLOAT so ordering values may hold fractions. getMinOrderId returns the
		// smallest one, including any fraction.
		builder.append("orderID FLOAT,");
		builder.append("slt BLOB,");
		builder.append(" bookStar TEXT,");
		builder.append(" picUrl TEXT,");
		builder.append("downloadUrl TEXT,");
		builder.append(" lastOpenTime INTEGER,");
		builder.append(" purchasedID TEXT,");
		builder.append(" purchasedOrderID TEXT,");
		builder.append(" documentID INTEGER,");
		builder.append(" format TEXT,");
		builder.append(" visibility INTEGER,");
		builder.append(" isPushed INTEGER,");
		builder.append(" downloadState INTEGER,");
		builder.append(" finished INTEGER,");
		builder.append(" size INTEGER,");
		builder.append(" orderDate INTEGER,");
		builder.append(" fileType INTEGER,");
		builder.append(" bookPropertyType INTEGER,");
		builder.append(" expiry_start TEXT,");
		builder.append(" expiry_end TEXT,");
		builder.append(" expiry_current TEXT,");
		builder.append(" document_type INTEGER,");
		builder.append(" document_first_category TEXT,");
		builder.append(" document_amount INTEGER,");
		builder.append(" document_pay_mode TEXT,");
		builder.append(" xmly_id TEXT,");
		builder.append(" xmly_tracks INTEGER,");
		builder.append(" document_is_pay INTEGER,");
		builder.append(" document_is_private INTEGER");
		builder.append(");");

		db.execSQL(builder.toString());
	}

	/**
	 * 创建统计表.
	 * 
	 * @param db
	 */
	public static synchronized void createLogTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();

		// bookType and orderDate correspond to migration steps 11 and 14 for older files.
		builder.append("CREATE TABLE IF NOT EXISTS log(");
		builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("fileId INTEGER,");
		builder.append("contrlType INTEGER,");
		builder.append("isFile INTEGER,");
		builder.append("arg1 TEXT,");
		builder.append("arg2 TEXT,");
		builder.append("time INTEGER,");
		builder.append("userId INTEGER REFERENCES user(id),");
		builder.append("bookType TEXT,");
		builder.append("orderDate INTEGER");
		builder.append(");");

		db.execSQL(builder.toString());
	}

	/**
	 * 创建目录相关表.
	 * 
	 * @param db
	 */
	public static synchronized void createTocTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();

		// Each table-of-contents entry has a nesting level and a position given by file index,
		// paragraph index and paragraph offset.
		builder.append("CREATE TABLE IF NOT EXISTS toc(");
		builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("bookId INTEGER,");
		builder.append("content TEXT,");
		builder.append("level INTEGER,");
		builder.append("fileIndex INTEGER,");
		builder.append("paraIndex  INTEGER,");
		builder.append("paraOffset INTEGER ");
		builder.append(");");

		db.execSQL(builder.toString());
	}

	/**
	 * 创建多线程下载相关表.
	 * 
	 * @param db
	 */
	public static synchronized void createDownloadInfoTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// Each row holds the loaded length for one thread id of one book.
		builder.append("CREATE TABLE IF NOT EXISTS downloadInfo (");
		builder.append("id  INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("bookId  INTEGER, ");
		builder.append("threadid INTEGER,");
		builder.append("loadlength INTEGER");
		builder.append(");");

		db.execSQL(builder.toString());
	}

	/**
	 * 创建阅读位置相关表.
	 * 
	 * @param db
	 */
	public static synchronized void createReadLocationTable(SQLiteDatabase db) {
		// Created by FontDbHelper. Times are REAL, and readInfo and deviceInfo are stored as text.
		db.execSQL("CREATE TABLE IF NOT EXISTS readlocation (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "serverID INTEGER,bookID INTEGER,accountID INTEGER, isDelete INTEGER,"
				+ "doNotNeedUpdate INTEGER, createTime REAL,modifyTime REAL,readInfo TEXT,"
				+ "deviceInfo TEXT)");
	}

	/**
	 * 创建书签相关表.
	 * 
	 * @param db
	 */
	public static synchronized void createBookmarkTable(SQLiteDatabase db) {
		// Has the same columns as readlocation except deviceInfo.
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmark (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "serverID INTEGER,bookID INTEGER,accountID INTEGER, isDelete INTEGER,"
				+ "doNotNeedUpdate INTEGER, createTime REAL,modifyTime REAL,readInfo TEXT)");
	}

	/**
	 * 创建字体列表表.
	 * 
	 * @param db
	 */
	public static synchronized void createFontListTable(SQLiteDatabase db) {
		// FontDbHelper drops and rebuilds this table on upgrade from versions 1 to 5, so its rows
		// do not survive.
		db.execSQL("CREATE TABLE IF NOT EXISTS fontlist (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, fontName TEXT, fontId TEXT, fontSize INTEGER)");
	}

	/**
	 * 创建事件相关表.
	 * 
	 * @param db
	 */
	public static synchronized void createEventDataTable(SQLiteDatabase db) {
		// DocinReaderDbHelper's upgrade step 10 drops and rebuilds this table, emptying it.
		db.execSQL("CREATE TABLE IF NOT EXISTS EventData (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,type TEXT,uid TEXT,extraInfo TEXT)");
	}
}
