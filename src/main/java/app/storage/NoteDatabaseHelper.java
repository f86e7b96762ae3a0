/*
 * Manages BookNote.db, which stores reading notes, bookmarks, reading records, request times and
 * PDF notes. onCreate runs the four schema strings held as constants and then createPdfNoteTable.
 * onUpgrade adds only the PDF note table, so a version 1 file and a fresh one end up with the same
 * five tables.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * @involve 笔记本相关的数据库结构
 */
public class NoteDatabaseHelper extends SQLiteOpenHelper {	

	/**
	 * 创建笔记表格
	 */
	private static final String CREATE_REAY_NOTE = "CREATE TABLE IF NOT EXISTS bookNote (" +"noteId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
																						+",bookId INTEGER"
																						+",accountId TEXT"
																						+",startChapter INTEGER"
																						+",startParagraph INTEGER"
																						+",startString INTEGER"
																						+",endChapter INTEGER"
																						+",endParagraph INTEGER"
																						+",endString INTEGER"
																						+",createTime INTEGER"
																						+",modifyTime INTEGER"
																						+",underLineColor INTEGER"
																						+",noteContent TEXT"
																						+",isDelete INTEGER"
																						+",serverId INTEGER"
																						+",chapterTitle TEXT"
																						+",isNeedUpLoad INTEGER"
																						+",stringContent TEXT);";
	/**
	 * 创建书签表格
	 */
	private static final String CREATE_BOOK_MARKER = "CREATE TABLE IF NOT EXISTS bookMarker (" +"markerId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
																						       +",bookId INTEGER"
																						       +",accountId TEXT"
																						       +",serverId INTEGER"
																						       +",chapterIndex INTEGER"
																						       +",paragraphIndex INTEGER"
																						       +",stringIndex INTEGER"
																						       +",createTime INTEGER"
																						       +",modifyTime INTEGER"
																						       +",stringContent TEXT"
																						       +",locationInfo TEXT"
																						       +",isDelete INTEGER"
																						       +",isNeedUpLoad INTEGER);";
	/**
	 * 创建阅读记录表格
	 */
	private static final String CREATE_BOOK_RECORD = "CREATE TABLE IF NOT EXISTS bookRecord (" +"recordId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
																						      +",bookId INTEGER"
																						      +",accountId TEXT"
																						      +",serverId INTEGER"
																						      +",chapterIndex INTEGER"
																						      +",paragraphIndex INTEGER"
																						      +",stringIndex INTEGER"
																						      +",createTime INTEGER"
																						      +",modifyTime INTEGER"
																						      +",isDelete INTEGER"
																						      +",chapterTitle TEXT"
																						      +",locationInfo TEXT"
																						      +",isNeedUpLoad INTEGER);";
	/**
	 * 创建请求时间表格
	 */
	private static final String CREATE_REQUESET_TIME = "CREATE TABLE IF NOT EXISTS requestTime (" +"requestTimeId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
																								  +",bookId INTEGER"
																								  +",accountId TEXT"
																								  +",requestType INTEGER"
																								  +",requestTime INTEGER);";

	/**
	 * SQLiteOpenHelper compares this version with the one stored in the file: a new file gets
	 * onCreate, and a file at version 1 gets onUpgrade.
	 */
	public NoteDatabaseHelper(Context context) {
		//数据库名为BookNote.db,版本为2
		super(context, "BookNote.db", null, 2);
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table has its own AUTOINCREMENT key (noteId, markerId, recordId, requestTimeId),
		// and positions are kept as chapter, paragraph and string indexes. isDelete and
		// isNeedUpLoad have no defaults, so they are NULL unless an insert sets them.
		db.execSQL(CREATE_REAY_NOTE);//创建表格，如果不存在
		db.execSQL(CREATE_BOOK_MARKER);//创建表格，如果不存在
		db.execSQL(CREATE_BOOK_RECORD);//创建表格，如果不存在
		db.execSQL(CREATE_REQUESET_TIME);//创建表格，如果不存在
		createPdfNoteTable(db);//创建表格，如果不存在
	}

	/**
	 * Public and final so the same DDL serves both onCreate and the version 1 upgrade. pdfnote
	 * places a note by pageIndex plus digestLines text, rather than by the chapter, paragraph and
	 * string positions that bookNote uses.
	 */
	public final void createPdfNoteTable(SQLiteDatabase db) {
		//创建pdf笔记本表格，如果不存在
		db.execSQL("CREATE TABLE IF NOT EXISTS pdfnote (pdfNoteId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
	            		+",bookId INTEGER"
	            		+",accountId TEXT"
	            		+",serverId INTEGER"
	            		+",createTime INTEGER"
	            		+",modifyTime INTEGER"
	            		+",isDelete INTEGER"
	            		+",isNeedUpLoad INTEGER"
	            		+",pageIndex INTEGER"
	            		+",digestLines TEXT"
	            		+",underLineColor INTEGER"
	            		+",noteContent TEXT"
	            		+",stringContent TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No break follows case 1, so any later steps added below it would also run for older
		// files. A file already at version 2 matches no case and is left as it is.
		switch(oldVersion){
		case 1:
			createPdfNoteTable(db);
		}
	}

}
