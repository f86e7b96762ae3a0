/*
 * Holds the CREATE TABLE statements for both reader databases as static methods, each running one
 * IF NOT EXISTS statement on the given database. A call made when the table already exists
 * therefore leaves the table and its rows untouched. The helpers call these methods from onCreate
 * and again from upgrade steps, and rely on that behaviour. Every method is synchronized on the
 * class, so no two of these calls run at once.
 */
package app.storage;

import android.database.sqlite.SQLiteDatabase;

public class TableSchemas {
	/**
	 * AdStatisticsData keeps one row per ad click, with the timestamp stored as text.
	 */
	public synchronized static void createAdStatisticsTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS AdStatisticsData (clickId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,clickType INTEGER,timestamp TEXT,adId TEXT,adPosition INTEGER)";
		db.execSQL(sql);
	}

    /**
     * bookmark and readlocation share the same columns except deviceInfo, which only readlocation
     * has. Times here are REAL, while most other tables use INTEGER.
     */
    public synchronized static void createBookmarkTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS bookmark " +
                "(id INTEGER " +
                "NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "serverID INTEGER," +
                "bookID INTEGER" +
                ",accountID INTEGER" +
                ", isDelete INTEGER" +
                ",doNotNeedUpdate INTEGER" +
                ", createTime REAL" +
                ",modifyTime REAL" +
                ",readInfo TEXT" +
                ")";
        db.execSQL(sql);
    }
    
    /**
     * ReaderDatabaseHelper drops and recreates EventData during its version 10 upgrade.
     */
    public synchronized static void createEventDataTable(SQLiteDatabase db){
    	String sql = "CREATE TABLE IF NOT EXISTS EventData (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,type TEXT,uid TEXT,extraInfo TEXT)";
    	db.execSQL(sql);
    }
    
    /**
     * FontMsgDatabaseHelper's upgrade from version 1 calls this twice, once to create the table
     * and once after dropping it; the drop is what lets the second call rebuild the table.
     */
    public synchronized static void createFontlistTable(SQLiteDatabase db) {
    	String sql = "CREATE TABLE IF NOT EXISTS fontlist " +
    			"(id INTEGER " +
    			"NOT NULL PRIMARY KEY AUTOINCREMENT" +
    			", fontName TEXT" +
    			", fontId TEXT" +
    			", fontSize INTEGER" +
    			")";
    	db.execSQL(sql);
    }
    
    /**
     * PlayDocumentList stores a document's title, total page count and current page, with
     * isPlaying as an integer flag.
     */
    public synchronized static void createPlayDocumentListTable(SQLiteDatabase db){
    	String sql = "CREATE TABLE IF NOT EXISTS PlayDocumentList (" +
    			"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
    			", title TEXT" +
    			", documentId TEXT" +
    			", totalPage INTEGER" +
    			", currentPage INTEGER" +
    			",isPlaying INTEGER" +
    			", format TEXT" +
    			", sid TEXT" +
    			", modifyTime INTEGER" +
    			", realDocumentId TEXT" +
    			", contentType TEXT" +
    			")";
    	db.execSQL(sql);
    }
    
    public synchronized static void createReadLocationTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS readlocation " + 
                "(id INTEGER " +
                "NOT NULL PRIMARY KEY AUTOINCREMENT" +
                ",serverID INTEGER" +
                ",bookID INTEGER" +
                ",accountID INTEGER" +
                ", isDelete INTEGER" +
                ",doNotNeedUpdate INTEGER" +
                ", createTime REAL" +
                ",modifyTime REAL" +
                ",readInfo TEXT" +
                ",deviceInfo TEXT" +
                ")";
        db.execSQL(sql);
    }
    
    /**
     * The table already includes msgId, msgType, imgUrl, documentId and read, the same five
     * columns that FontMsgDatabaseHelper's version 8 step adds with ALTER TABLE.
     */
    public synchronized static void createSystemMsgTable(SQLiteDatabase db) {
    	String sql = "CREATE TABLE IF NOT EXISTS system_msg " +
    			"(id INTEGER " +
    			"NOT NULL PRIMARY KEY AUTOINCREMENT" +
    			", title TEXT" +
    			", content TEXT" +
    			", time TEXT" +
    			", userId TEXT" +
    			", msgId INTEGER" +
    			", msgType INTEGER" +
    			", imgUrl TEXT" +
    			", documentId TEXT" +
    			", read INTEGER" + 
    			")";
    	db.execSQL(sql);
    }

	/**
	 * The column list covers every column that ReaderDatabaseHelper's upgrades add, but without
	 * their DEFAULT clauses, so on a fresh install those columns are NULL unless the insert sets
	 * them. SQLite enforces the REFERENCES clauses only when foreign keys are switched on.
	 */
	public synchronized static void createBookTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS book"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "path TEXT,"
				+ "name TEXT," + "type INTEGER," + "isCloud INTEGER,"
				+ "folderID INTEGER REFERENCES floder(id),"
				+ "userID INTEGER REFERENCES user(id)," + "webID INTEGER ,"
				+ "orderID FLOAT," + "slt BLOB, "
				+ "bookStar TEXT, "
				+ "picUrl TEXT,"
				+ "downloadUrl TEXT, "
				+
				"lastOpenTime INTEGER, " +
				"purchasedID TEXT, " +
				"purchasedOrderID TEXT, " +
				"documentID INTEGER, format TEXT, " +
				"visibility INTEGER, isPushed INTEGER, "
				+ "downloadState INTEGER, " + "finished INTEGER, "
				+ "size INTEGER, " + "orderDate INTEGER, "
				+ "fileType INTEGER, " +
				"bookPropertyType INTEGER, " +
				"expiry_start TEXT, " +
				"expiry_end TEXT, " +
				"expiry_current TEXT, " +
				"document_type INTEGER, " +
				"document_first_category TEXT, " +
				"document_amount INTEGER, " +
				"document_pay_mode TEXT, " +
				"xmly_id TEXT, " +
				"xmly_tracks INTEGER, " +
				"document_is_pay INTEGER, " +
				"document_is_private INTEGER" +
				");";
		db.execSQL(sql);
	}

	/**
	 * cursor rows locate a point in a book by filePart, paraIndex and paraOffset.
	 */
	public synchronized static void createCursorTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS cursor "
				+ "(id INTEGER " + "NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "filePart INTEGER," + "paraIndex INTEGER,"
				+ "paraOffset INTEGER, " + "content TEXT,"
				+ "type INTEGER, " + "bookId INTEGER," + "time INTEGER)";
		db.execSQL(sql);
	}

	/**
	 * downloadInfo keeps a loaded length for each book and thread id.
	 */
	public synchronized static void createDownloadInfoTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS downloadInfo (id  INTEGER PRIMARY KEY AUTOINCREMENT,bookId  INTEGER, threadid INTEGER,"
				+ "loadlength INTEGER);";
		db.execSQL(sql);
	}

	/**
	 * The table is named floder, and any code that reads or writes folders must use that spelling.
	 */
	public synchronized static void createFolderTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS floder"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT,"
				+ "orderId FLOAT ,"
				+ "userID INTEGER REFERENCES user(id)," + "webID INTEGER" +");";
		db.execSQL(sql);
	}

	/**
	 * log rows tie an action to a user and include the bookType and orderDate columns that upgrade
	 * steps 11 and 14 add to older files.
	 */
	public synchronized static void createLogTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS log"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "fileId INTEGER," + "contrlType INTEGER,"
				+ "isFile INTEGER,"
				+ "arg1 TEXT," + "arg2 TEXT," + "time INTEGER,"
				+ "userId INTEGER REFERENCES user(id),"
				+ "bookType TEXT," // 书籍类型
				+ "orderDate INTEGER" + ");";
		db.execSQL(sql);
	}

	public synchronized static void createSelectionTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS selection " + 
				"(id INTEGER" + 
				" NOT NULL PRIMARY KEY AUTOINCREMENT," + 
				"startCursorId INTEGER," + 
				"endCursorId INTEGER," + 
				"bookId INTEGER, " +
				"content TEXT, " + 
				"digestContent TEXT)";
		db.execSQL(sql);
	}

	/**
	 * Each toc row points into a book by fileIndex, paraIndex and paraOffset, with an integer
	 * level.
	 */
	public synchronized static void createTocTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS toc"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "bookId INTEGER," + "content TEXT," + "level INTEGER,"
				+ "fileIndex INTEGER,"
				+ "paraIndex  INTEGER," + "paraOffset INTEGER "
				+ ");";
		db.execSQL(sql);
	}

	/**
	 * assignBooksToUser finds the logged-in user by looking for the row whose state is 1.
	 */
	public synchronized static void createUserTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS user"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "username TEXT,"
				+ "password TEXT," + "webID INTEGER," + "state INTEGER, " // 1代表登录成功
				+ "nickname TEXT, uid TEXT, channel TEXT, " + "cmobile_user_id TEXT"
				+ ");";
		db.execSQL(sql);
	}

}
