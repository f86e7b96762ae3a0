/*
 * Defines the local SQLite schema for the reader as string constants naming tables and columns,
 * plus static methods that each run one CREATE TABLE IF NOT EXISTS statement on the SQLiteDatabase
 * passed in. The constants and the SQL text are written separately. A renamed column must be
 * changed in both places, or queries built from the constants will miss the real column. Column
 * order inside each CREATE statement also matters, because ReadRecordDao reads readlocation,
 * bookmark and fontlist rows by position. Every create method is static synchronized, so
 * concurrent calls serialize on the class lock.
 */
package com.pelvetor.database;

import android.database.sqlite.SQLiteDatabase;

public class TableStructure {
	    //****************User***************************
	    	
			public static final String USER_TABLE_NAME = "user";
			 
			/**
			 * The USER_ constants name the columns that createUserTable writes as literals, so the
			 * two must be kept equal by hand.
			 */
			public static final String USER_ID = "id";			
			
			public static final String USER_NAME = "username";
			
			public static final String USER_PASSWORD = "password";
			
			public static final String USER_WEBID = "webID";
			
			public static final String USER_STATE = "state";
			
			public static final String USER_NICKNAME = "nickname";
			
			public static final String USER_UID = "uid";
			
			public static final String USER_CHANNEL = "channel";
			//****************End User***************************
			
			
			
			//****************Floder***************************
			
			public static final String FLODER_TABLE_NAME ="floder";
			
			/**
			 * These FOLDER_ constants describe the table that createFolderTable builds under the
			 * name held in FLODER_TABLE_NAME.
			 */
			public static final String FOLDER_ID = "id";
			
			public static final String FOLDER_NAME = "name";
			
			public static final String FOLDER_USERID = "userID";
			
			public static final String FOLDER_WEBID = "webID";
			
			/**
			 * Declared FLOAT in the schema, which gives it REAL affinity in SQLite, so fractional
			 * order values are stored as given; BOOK_ORDERID has the same type.
			 */
			public static final String FOLDER_ORDERID = "orderId";
			
			//****************End Floder***************************
			
			
			//****************Book*****************************
			
			public static final String BOOK_TABLE_NAME = "book";
			
			public static final String BOOK_ID = "id";
			
			public static final String BOOK_PATH = "path";
			
			public static final String BOOK_NAME = "name";
			
			public static final String BOOK_TYPE = "type";
			
			public static final String BOOK_ISCLOUD = "isCloud";
			
			/**
			 * The column is declared REFERENCES floder(id), and userID references user(id); SQLite
			 * enforces such references only when foreign-key checks are switched on for the
			 * connection.
			 */
			public static final String BOOK_FOLDERID = "folderID";
			
			public static final String BOOK_USERID = "userID";
			
			public static final String BOOK_WEBID = "webID";
			
			public static final String BOOK_ORDERID = "orderID";
			
			/**
			 * slt is declared BLOB, the only binary column in the book table.
			 */
			public static final String BOOK_SLT = "slt";
			
			public static final String BOOK_STAR = "bookStar";
			
			public static final String BOOK_PIC_URL = "picUrl";
			
			public static final String BOOK_DOWNLOAD_URL = "downloadUrl";
			
			public static final String BOOK_LAST_OPENTIME = "lastOpenTime";
			
			public static final String BOOK_PURCHASEDID = "purchasedID";
			
			public static final String BOOK_PURCHASEDORDERID = "purchasedOrderID";
			
			public static final String BOOK_DOCUMENTID = "documentID";
			//***************End Book***************************
			
			
			//***************Toc********************************
			
			public static final String TOC_TABLE_NAME = "toc";
			
			public static final String TOC_ID = "id";
			
			public static final String TOC_BOOKID = "bookId";
			
			public static final String TOC_CONTENT = "content";
			
			public static final String TOC_LEVEL = "level";
			
			public static final String TOC_FILEINDEX = "fileIndex";
			
			public static final String TOC_PARAINDEX = "paraIndex";
			
			public static final String TOC_PARAOFFSET = "paraOffset";
			//********************End Toc******************************
			
			
			//********************Log**********************************
			
			public static final String LOG_TABLE_NAME = "log";
			
			public static final String LOG_ID = "id";
			
			/**
			 * SQLite has no boolean type, so flags such as isFile here and isCloud in book are
			 * held as INTEGER.
			 */
			public static final String LOG_ISFILE = "isFile";
			
			public static final String LOG_CONTRLTYPE = "contrlType";
			
			public static final String LOG_FILEID = "fileId";
			
			public static final String LOG_ARG1 = "arg1";
			
			public static final String LOG_ARG2 = "arg2";
			
			public static final String LOG_TIME = "time";
			
			public static final String LOG_USERID = "userId";
			//********************End Log****************************
			
			
			//*******************DownloadInfo************************
			
			public static final String DOWNINFO_TABLE_NAME = "downloadInfo";
			
			/**
			 * Nothing in the schema makes bookId and threadid unique together, so repeated rows
			 * for the same pair are possible unless the writer prevents them.
			 */
			public static final String DOWNINFO_ID = "id";
			
			public static final String DOWNINFO_BOOKID = "bookId";
			
			public static final String DOWNINFO_THREADID = "threadid";
			
			public static final String DOWNINFO_LOADLENGTH = "loadlength";
			//**********************End DownloadInfo***************************
			
			public static synchronized void createCursorTable(SQLiteDatabase db){ 
				// Creates the table described by the Table_Cursor_ constants further down, whose
				// type column takes the Table_Cursor_Type_ values. IF NOT EXISTS makes a repeat
				// call a no-op, but it also means that a changed column list here is never applied
				// to a table already on disk.
				String sql="CREATE TABLE IF NOT EXISTS cursor (" +
						"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"filePart INTEGER," +
						"paraIndex INTEGER," +
						"paraOffset INTEGER," +
						" content TEXT," +
						"type INTEGER," +
						" bookId INTEGER," +
						"time INTEGER)";
				db.execSQL(sql);
			}

			public static synchronized void createSelectionTable(SQLiteDatabase db){ 
				// startCursorId and endCursorId are plain INTEGER columns with no REFERENCES
				// clause, so no constraint ties them to rows of the cursor table.
				String sql="CREATE TABLE IF NOT EXISTS selection (" +
						"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"startCursorId INTEGER,endCursorId INTEGER," +
						"bookId INTEGER,"+
						" content TEXT,"+
						" digestContent TEXT)";;
				db.execSQL(sql);
			}

			/** 用户表*/
			public static synchronized void createUserTable(SQLiteDatabase db){ 
				// AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so ids only
				// grow; the other tables declare their id the same way.
				String sql="CREATE TABLE IF NOT EXISTS user(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"username TEXT," +
						"password TEXT," +
						"webID INTEGER," +
						"state INTEGER, " +
						"nickname TEXT, " +
						"uid TEXT, " +
						"channel TEXT);";
				db.execSQL(sql);
			}
			/** 文件夹表*/
			public static synchronized void  createFolderTable(SQLiteDatabase db){
				// The table name in this SQL must stay equal to FLODER_TABLE_NAME, because
				// book.folderID references floder(id) by that literal name.
				String sql="CREATE TABLE IF NOT EXISTS floder(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"name TEXT," +
						"orderId FLOAT ," +
						"userID INTEGER REFERENCES user(id)," +
						"webID INTEGER);";
				db.execSQL(sql);
			}
			/** 书籍表*/
			public static synchronized void createBookTable(SQLiteDatabase db){
				// Creates one column for each of the 17 BOOK_ constants. Code that reads book rows
				// by column name is unaffected by this order, but positional reads would have to
				// follow it.
				String sql="CREATE TABLE IF NOT EXISTS book(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"path TEXT," +
						"name TEXT," +
						"type INTEGER," +
						"isCloud INTEGER," +
						"folderID INTEGER REFERENCES floder(id)," +
						"userID INTEGER REFERENCES user(id)," +
						"webID INTEGER ," +
						"orderID FLOAT," +
						"slt BLOB, "+
						"bookStar TEXT, "+
						"picUrl TEXT,"+
						"downloadUrl TEXT,"+
						"lastOpenTime INTEGER, "+
						"purchasedID TEXT, "+
						"purchasedOrderID TEXT, "+
						"documentID INTEGER);";
				db.execSQL(sql);
			}
			
			/** 客户端操作行为表*/
			public static synchronized void createLogTable(SQLiteDatabase db){
				// The columns are created in an order that differs from the LOG_ constants (fileId
				// before contrlType and isFile), so rows from this table can only be read reliably
				// by column name.
				String sql="CREATE TABLE IF NOT EXISTS log(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"fileId INTEGER," +
						"contrlType INTEGER," +
						"isFile INTEGER," +
						"arg1 TEXT," +
						"arg2  TEXT," +
						"time INTEGER," +
						"userId INTEGER REFERENCES user(id) );";
				db.execSQL(sql);
			}
			
			/** 目录信息表*/
			public static synchronized void createTOCTable(SQLiteDatabase db){
				// bookId is a plain INTEGER with no REFERENCES clause, so the schema neither ties
				// toc rows to book rows nor removes them when a book is deleted.
				String sql="CREATE TABLE IF NOT EXISTS toc(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"bookId INTEGER," +
						"content TEXT," +
						"level INTEGER," +
						"fileIndex INTEGER," +
						"paraIndex  INTEGER," +
						"paraOffset INTEGER );";
				db.execSQL(sql);
			}
			
			/** 下载信息表*/
			public static synchronized void createDownloadInfo(SQLiteDatabase db){
				// The four columns match the DOWNINFO_ constants one for one.
				String sql="CREATE TABLE IF NOT EXISTS downloadInfo (" +
						"id  INTEGER PRIMARY KEY AUTOINCREMENT," +
						"bookId  INTEGER, "+
						"threadid INTEGER," +
						"loadlength INTEGER);"; 
				db.execSQL(sql);
			}
			
			/** 位置游标表*/
			public static final String Table_Cursor_Name = "cursor";
			
			public static final String Table_Cursor_Id = "id";
			
			public static final String Table_Cursor_FilePart = "filePart";
			
			public static final String Table_Cursor_ParaIndex = "paraIndex";
			
			public static final String Table_Cursor_ParaOffset = "paraOffset";
			
			public static final String Table_Cursor_Content = "content";
			
			public static final String Table_Cursor_Type = "type";
			
			public static final String Table_Cursor_BookId = "bookId";
			
			public static final String Table_Cursor_Time = "time";
			
			/**
			 * Values written to the cursor table's type column, where 1, 2 and 3 tell bookmark,
			 * selection and last-read rows apart.
			 */
			public static final int Table_Cursor_Type_Bookmark = 1;
			
			public static final int Table_Cursor_Type_Selection = 2;
			
			public static final int Table_Cursor_Type_LastTimeRead = 3;
			
			/** 选中内容表*/
			
			public static final String Table_Selection_Name = "selection";
			
			public static final String Table_Selection_Id = "id";
			
			public static final String Table_Selection_StartCursorId = "startCursorId";
			
			public static final String Table_Selection_EndCursorId = "endCursorId";
			
			public static final String Table_Selection_BookId = "bookId";
			
			public static final String Table_Selection_Content = "content";
			
			public static final String Table_Selection_DIGESTContent = "digestContent";			
			
			public static final String Table_ReadLocation_Name = "readlocation";
			
			public static final String Table_ReadLocation_Id = "id";
			
			public static final String Table_ReadLocation_ServerID = "serverID";
			
			public static final String Table_ReadLocation_BookID = "bookID";
			
			public static final String Table_ReadLocation_AccountID = "accountID";
			
			public static final String Table_ReadLocation_IsDelete = "isDelete";
			
			public static final String Table_ReadLocation_DoNotNeedUpdate = "doNotNeedUpdate";
			
			/**
			 * createTime and modifyTime are REAL columns in the SQL below; ReadRecordDao stores
			 * them from long values and reads them back with getLong.
			 */
			public static final String Table_ReadLocation_CreateTime = "createTime";
			
			public static final String Table_ReadLocation_ModifyTime = "modifyTime";
			
			public static final String Table_ReadLocation_ReadInfo = "readInfo";
			
			public static final String Table_ReadLocation_DeviceInfo = "deviceInfo";	
			
			public static synchronized void CreateReadLocationTable(SQLiteDatabase db){ 
				// ReadRecordDao reads these columns by index 0 to 9 in exactly this order (id,
				// serverID, bookID, accountID, isDelete, doNotNeedUpdate, createTime, modifyTime,
				// readInfo, deviceInfo). Inserting or reordering a column here shifts every
				// positional read in that class.
				String sql="CREATE TABLE IF NOT EXISTS readlocation (" +
						"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"serverID INTEGER," +
						"bookID INTEGER," +
						"accountID INTEGER," +
						" isDelete INTEGER," +
						"doNotNeedUpdate INTEGER," +
						" createTime REAL," +
						"modifyTime REAL," +
						"readInfo TEXT," +
						"deviceInfo TEXT)";
				db.execSQL(sql);
			}
			
			public static final String Table_BookMark_Name = "bookmark";
			
			public static final String Table_BookMark_Id = "id";
			
			public static final String Table_BookMark_ServerID = "serverID";
			
			public static final String Table_BookMark_BookID = "bookID";
			
			public static final String Table_BookMark_AccountID = "accountID";
			
			public static final String Table_BookMark_IsDelete = "isDelete";
			
			public static final String Table_BookMark_DoNotNeedUpdate = "doNotNeedUpdate";
			
			public static final String Table_BookMark_CreateTime = "createTime";
			
			public static final String Table_BookMark_ModifyTime = "modifyTime";
			
			public static final String Table_BookMark_ReadInfo = "readInfo";
			
			public static synchronized void CreateBookMarkTable(SQLiteDatabase db){ 
				// The layout is the same as readlocation without deviceInfo, so ReadRecordDao's
				// positional reads of bookmark stop at index 8, which is readInfo.
				String sql="CREATE TABLE IF NOT EXISTS bookmark (" +
						"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"serverID INTEGER," +
						"bookID INTEGER," +
						"accountID INTEGER," +
						" isDelete INTEGER," +
						"doNotNeedUpdate INTEGER," +
						" createTime REAL," +
						"modifyTime REAL," +
						"readInfo TEXT)";
				db.execSQL(sql);
			}			
			
			public static final String Table_FontList_Name = "fontlist";
			
			public static final String Table_FontList_Id = "id";
			
			public static final String Table_FontList_FontName = "fontName";
			
			public static final String Table_FontList_FontId = "fontId";
			
			/**
			 * ReadRecordDao.getFontList reads these three columns by position 0 to 2, so their
			 * order must stay as written.
			 */
			public static synchronized void CreateFontListTable(SQLiteDatabase db){ 
				String sql="CREATE TABLE IF NOT EXISTS fontlist (" +
						"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"fontName TEXT," +
						"fontId TEXT)";
				db.execSQL(sql);
			}	
			
			/**
			 * The EventData table is named with a capital letter, unlike the other tables here.
			 */
			public static final String Table_EventData_Name = "EventData";
			
			public static final String Table_EventData_Id = "id";
			
			public static final String Table_EventData_Type = "type";
			
			public static final String Table_EventData_UID = "uid";
			
			public static final String Table_EventData_bookID = "bookID";
			
			public static final String Table_EventData_localBook = "localBook";
			
			public static final String Table_EventData_documentID = "documentID";
			
			public static synchronized void CreateEventDataTable(SQLiteDatabase db){ 
				// Every column except id is TEXT, so bookID and documentID are stored here as
				// strings, while the book table declares documentID as INTEGER.
				String sql="CREATE TABLE IF NOT EXISTS EventData (" +
						"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
						"type TEXT," +
						"uid TEXT," +
						"bookID TEXT," +
						"localBook TEXT," +
						"documentID TEXT)";
				db.execSQL(sql);
			}	
}
