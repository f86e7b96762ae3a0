/*
 * Stores and queries the reader's local SQLite data through one shared helper: per-thread download
 * progress, users, shelf folders (table floder), books, operation logs, reading positions,
 * bookmarks, highlighted selections, tables of contents and statistics events. Every method asks
 * mMySqlitDatabase for the writable database and then runs a single statement, a query, or a batch
 * inside a transaction, mapping rows to or from entity objects. Most writers are synchronized on
 * the singleton, so their batches run one at a time; most readers are not synchronized. Callers
 * get the object from getInstance(); after close(), the next getInstance() builds a fresh helper.
 */
package com.pelvetor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;

import com.pelvetor.cloud.BookCoverInfo;
import com.pelvetor.cloud.CloudJsonParser;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.entity.BookInfoEntity;
import com.pelvetor.database.entity.CursorEntity;
import com.pelvetor.database.entity.FolderEntity;
import com.pelvetor.database.entity.LogEntity;
import com.pelvetor.database.entity.SelectionEntity;
import com.pelvetor.database.entity.TOCEntity;
import com.pelvetor.database.entity.UserEntity;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.cover.PageState;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.statistics.bean.EventData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Single entry point to the app database: one lazily created instance wraps the open helper, and
 * all reads and writes go through its methods.
 */
public class DatabaseModel {
	
	/**
	 * Shared instance, created on the first getInstance() call and reset to null by close() so
	 * that a later call reopens the database.
	 */
	private static DatabaseModel databaseModel=null;
	
	/**
	 * Open helper that supplies the SQLiteDatabase for every method. close() sets it to null, so
	 * calls made afterwards on a previously obtained instance throw NullPointerException instead
	 * of reopening.
	 */
	MySqlitDatabase mMySqlitDatabase;
	
	//数据库版本，MySqlitDatabase根据这个来决定是否升级
	private static final int DATABASE_VERSION = 21;
	
	/**
	 * Private, so getInstance() is the only way to build the model. The file name and
	 * DATABASE_VERSION are handed to the helper, which creates or upgrades the schema when the
	 * database is first opened.
	 */
	private DatabaseModel(){
		mMySqlitDatabase=new MySqlitDatabase(DocinApplication.getInstance(),"DocinReader.db", null, DATABASE_VERSION);
	}
	
	/**
	 * Synchronized on the instance like the writers, so it cannot run in the middle of one of
	 * their transactions. Clearing the static field makes the next getInstance() construct a new
	 * model and a new helper.
	 */
	public synchronized void close(){
		mMySqlitDatabase.close();
		mMySqlitDatabase=null;
		databaseModel=null;
	}
	
	/**
	 * The class-level lock makes the null check and the creation atomic, so concurrent first
	 * callers all receive the same instance.
	 */
	public static synchronized DatabaseModel getInstance(){
		if(databaseModel==null){
			databaseModel=new DatabaseModel();
		}
		return databaseModel;
	}
	
	/**
	 * 根据ID返回所有该下载地址所下载线程的位置
	 * @param bookId
	 * @return
	 */
    public Map<Integer, Integer> getData(long bookId) {
        // Builds a threadid-to-length map for one book. bookId is a long, so concatenating it
        // yields a plain number in the SQL. Rows (bookId 7, thread 0, 512) and (7, 1, 300) give
        // {0=512, 1=300}; a book with no saved progress gives an empty map.
        SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
        Cursor cursor = mysql.rawQuery("select threadid, loadlength from downloadInfo where bookId="+bookId, null);
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cursor.moveToNext()) {
            // If two rows share a threadid for the same book, the value from the row read last is
            // kept.
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return data;
    }

    /**
     * 保存每条线程已经下载的文件长度
     * @param bookId
     * @param map
     */
    public synchronized void  save(long bookId, Map<Integer,Integer> map) {
        // Inserts one new row per map entry and never changes existing rows, so it fits the first
        // save of a download; update() rewrites the lengths afterwards.
        SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
        // All rows go in as one transaction. If any insert throws, the exception still propagates,
        // endTransaction rolls back, and no partial set of thread rows is left behind.
        mysql.beginTransaction();
        try{
        	for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            mysql.execSQL("insert into downloadInfo(bookId, threadid, loadlength) values(?,?,?)", 
            		new Object[]{bookId, entry.getKey(), entry.getValue()});
        	}
        	mysql.setTransactionSuccessful();
        }finally{
        		mysql.endTransaction();
        }
    }

    /**
     * 实时更新每条线程已经下载的文件长度
     * @param map
     */
    public synchronized void update(long bookId, Map<Integer,Integer> map) {
        // Only rows already written by save() change. A thread with no row is skipped silently,
        // because its UPDATE matches nothing. The whole batch commits together or, on an
        // exception, rolls back.
        SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
        mysql.beginTransaction();
        try{
        	for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
        mysql.execSQL("update downloadInfo set loadlength=? where bookId=? and threadid=?", 
                    new Object[]{entry.getValue(),bookId, entry.getKey()});
        	}
        	mysql.setTransactionSuccessful();
        }finally{
        	mysql.endTransaction();
        }
    }

    /**
     * 当文件下载完成后，删除对应的下载记录
     * @param bookId
     */
    public synchronized void delete(long bookId) {
    	 // Drops every thread row of the book, so a later save() starts from fresh rows.
    	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
        mysql.execSQL("delete from downloadInfo where bookId=?", new Object[]{bookId});
    }
    
    public synchronized boolean insertUser(String username,String pwd,String nickname){
    	 boolean boo=true;
 		// Adds a user row with an empty webID and state 0; uid and channel are copied from the
 		// application object. Returns false when insert reports -1, the value
 		// SQLiteDatabase.insert returns for a failed insert.
 		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
 		ContentValues cv = new ContentValues();
 		cv.put("username", username);
 		cv.put("password", pwd);
 		cv.put("webID", "");
 		cv.put("state", 0);
 		cv.put("nickname", nickname);
 		cv.put("uid", DocinApplication.getInstance().uid);
 		cv.put("channel", DocinApplication.getInstance().channel);
 		long id=mysql.insert("user", null, cv);
 		if(id==-1)boo=false;
 		return boo;
    }
    
    public synchronized boolean updateUserInfo(String userName,String pwd,String nickName)
    {
    	boolean boo=true;
    	// Rewrites password, nickname, uid and channel on the rows matching the user name. A false
    	// result means no row had that name, and nothing is created.
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	ContentValues cv = new ContentValues();
		cv.put("password", pwd);
		cv.put("nickname",nickName);
		cv.put("uid",DocinApplication.getInstance().uid);
		cv.put("channel",DocinApplication.getInstance().channel);
		String[] values={userName};
		int i=mysql.update("user", cv,"username=?", values);
    	if(i==0)boo=false;
    	return boo;
    }
    
    public synchronized long insertFolder(ArrayList<PageState> needAddlist){
    	// Adds the folders in one transaction and returns the row id of the last insert, or -1
    	// when the list is empty.
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	long id=-1;
		try{
		  mysql.beginTransaction();
		  // The statement fills five columns by position. Position 1 is never bound, so after
		  // clearBindings() it is inserted as NULL.
		  SQLiteStatement stat = mysql.compileStatement("INSERT INTO " + "floder" + " VALUES(?,?,?,?,?)");
		  for(PageState bs:needAddlist){
		    // clearBindings() resets every parameter to NULL before each row, so values from the
		    // previous folder cannot carry over into unbound positions.
		    stat.clearBindings();
		    stat.bindString(2,bs.getName());
			stat.bindDouble(3, bs.getOrder());	
			stat.bindString(4, bs.getUserId());	
			stat.bindString(5, bs.getWebId());	
		    id=stat.executeInsert();
          }
		  // On an exception this call is skipped, so every folder of the batch rolls back; id
		  // still holds the row id handed out by the last insert that ran before the failure.
		  mysql.setTransactionSuccessful();//设置事务标志是成功的，如果没有调用这个语句，则下面的事务处理。（回滚）
		  }catch(Exception e){e.printStackTrace();}
		  finally{
		    mysql.endTransaction(); 
	    }
		return id;
    }
    public synchronized boolean insertFolderWhitId(FolderEntity fe){
       boolean boo = true;
	   // order holds the folder id, not an order value; it is used only to test for the folder
	   // with id 1.
	   long order=fe.getFolderId();
	   SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	   ContentValues cv = new ContentValues();
	   cv.put("id", fe.getFolderId());
	   cv.put("name", fe.getFolderName());
	   cv.put("userID", fe.getFolderUserId());
	   // Folder id 1 is always stored with orderId -1, and the passed entity is changed as well.
	   // For example, id 1 with order 5 is saved as -1 and the caller's entity reads -1
	   // afterwards. Other ids keep their order.
	   if(order==1){
		   fe.setFolderOrderId(-1);
	   }
	   cv.put("orderId", fe.getFolderOrderId());
	   cv.put("webID",  fe.getFolderWebId());
	   // SQLiteDatabase.insert returns -1 on failure, which turns into a false result here.
	   long id=mysql.insert("floder", null, cv);
	   if(id==-1){boo=false;
         }
	   return boo;
    }
    
    public synchronized long insertBookInfo(ArrayList<BookMetaInfo> list){
		// Inserts every book in one transaction and returns the last row id, or -1 for an empty
		// list or any failure.
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		long id=-1;
		try{
		   mysql.beginTransaction();
		   // Parameters are positional and must follow the table's column order. Position 1,
		   // position 10 and every position after 17 are never bound, so they go in as NULL.
		   SQLiteStatement stat = mysql.compileStatement("INSERT INTO " + "book" + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		   for(BookMetaInfo bs:list){
		     stat.clearBindings();
			 // bindString rejects null with IllegalArgumentException, so a null path, name or
			 // other string field aborts the whole batch through the catch below.
			 stat.bindString(2, bs.getBookPath());
			 stat.bindString(3, bs.getBookName());
			 stat.bindString(4, bs.getBookType());
			 stat.bindString(5, bs.getBookIsCloud());
			 stat.bindLong(6, bs.getBookFolderId());
			 stat.bindString(7, bs.getBookUserId());
			 stat.bindString(8, bs.getBookWebId());
			 stat.bindDouble(9, bs.getBookOrderId());
			 stat.bindString(11, bs.getBookStar());
			 MM.sysout("slt", "slturl: "+bs.getBookSltUrl());
			 // A missing cover URL is stored as an empty string, because bindString would throw on
			 // null.
			 if(bs.getBookSltUrl()==null){
				 stat.bindString(12, "");
			 }else{
				 stat.bindString(12, bs.getBookSltUrl());
			 }
			 stat.bindString(13, bs.getOthersDownloadUrl());
			 stat.bindLong(14, 0);//上次打开图书的时间(用于最近阅读和第一次阅读添加New标识)
			 stat.bindString(15, bs.getPurchasedBookID());
			 stat.bindString(16, bs.getPurchasedOrderID());
			 stat.bindString(17, bs.getDirName());
		 
			 // executeInsert returns the new row id and overwrites id on each pass, so only the
			 // last book's id is reported.
			 id=stat.executeInsert();
		    }
		  mysql.setTransactionSuccessful();//设置事务标志是成功的，如果没有调用这个语句，则下面的事务处理。（回滚）
		}catch(Exception e){e.printStackTrace();id=-1;}
		   finally{
		   // Commits only if setTransactionSuccessful ran. After the catch sets id to -1, nothing
		   // from this call is kept.
		   mysql.endTransaction();
		}
		return id;
	}
    
    public synchronized boolean updateBookInfoByBookID(BookMetaInfo bs){
    	boolean boo=true;
    	// Overwrites every editable book column on the row whose id matches getBookId();
    	// documentID is filled from getDirName(). ContentValues accepts nulls, so null fields
    	// become NULL, except picUrl, which becomes an empty string. Returns false if no row has
    	// that id.
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	ContentValues cv = new ContentValues();
		cv.put("path", bs.getBookPath());
		cv.put("name", bs.getBookName());
		cv.put("type", bs.getBookType());
		cv.put("isCloud", bs.getBookIsCloud());
		cv.put("folderID", bs.getBookFolderId());
		cv.put("userID", bs.getBookUserId());
		cv.put("webID", bs.getBookWebId());
		cv.put("documentID", bs.getDirName());
		cv.put("orderID", bs.getBookOrderId());	
		cv.put("bookStar", bs.getBookStar());	
		if(bs.getBookSltUrl()==null){
			 cv.put("picUrl", "");
		 }else{
		     cv.put("picUrl", bs.getBookSltUrl());
		 }
		 cv.put("downloadUrl", bs.getOthersDownloadUrl());
		 // lastOpenTime is copied from the entity. Passing 0 makes the shelf queries flag the book
		 // as new again, since they treat 0 as never opened.
		 cv.put("lastOpenTime", bs.getBookRecentTime());
		 cv.put("purchasedID", bs.getPurchasedBookID());
		 cv.put("purchasedOrderID", bs.getPurchasedOrderID());	
    	String[] values={String.valueOf(bs.getBookId())};
    	int i =mysql.update("book", cv, "id=?", values);
    	if(i==0)boo=false;
    	return boo;
    }
    
    public synchronized boolean insertLog(LogEntity le){
		boolean boo=true;
		// Appends one log row and returns false when insert reports -1.
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("fileId", le.getLogFileId());
		cv.put("contrlType", le.getLogContrlType());
		cv.put("isFile", le.getLogIsfile());
		cv.put("arg1", le.getLogArg1());
		cv.put("arg2", le.getLogArg2());
		cv.put("time", le.getLogTime());
		cv.put("userId", le.getLogUserId());
		long id=mysql.insert("log", null, cv);
		if(id==-1)boo=false;
		return boo;
 }
    
    public boolean isUserNameExist(String userName){//用户名是否存在
    	 boolean isExist=false;
		 // Single quotes in the name are doubled before concatenation so the SQL literal stays
		 // closed; for example, a'b becomes 'a''b'. The result turns true as soon as one row
		 // matches.
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"user"+" WHERE username='"+userName.replaceAll("'", "''")+"'",null);
		 while(cursor.moveToNext()){
			 isExist=true;
		 }
		 cursor.close();
		 return isExist;
     }
    
    public boolean isUserIDExist(String userid){//用户ID是否存在
   	 boolean isExist=false;
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // String.valueOf on a null String yields the text "null", so a null id is searched for
		 // literally rather than throwing.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM user WHERE uid=?",new String[]{String.valueOf(userid)});
		 while(cursor.moveToNext()){
			 isExist=true;
		 }
		 cursor.close();
		 return isExist;
    }
    
    public boolean isDocumentIDExist(String documentID,String uid){//该用户下documentID对应的图书是否存在
      boolean isExist=false;
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // Both values are bound parameters, and only books of that user with the given documentID
		 // match.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM book WHERE documentID=? AND userID=?",new String[]{String.valueOf(documentID),String.valueOf(uid)});
		 while(cursor.moveToNext()){
			 isExist=true;
		 }
		 cursor.close();
		 return isExist;
   }
    
    public synchronized boolean updateBookLastOpenTime(long lastOpenTime,long bookId){
   	 boolean boo = true;
    	// Records when the book was last opened. getRecentBooks orders by this value, and the
    	// shelf queries treat 0 as never opened.
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    		ContentValues cv = new ContentValues();
    		cv.put("lastOpenTime",lastOpenTime);	
    	String[] values={String.valueOf(bookId)};
    	int i =mysql.update("book", cv, "id=?", values);
    	if(i==0)boo=false;
    	return boo;
 }
    
    public synchronized boolean updateBookDownLoadUrlByBookId(String downLoadUrl,long bookId){
    	 boolean boo = true;
     	// Returns false when no book has that id.
     	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
     		ContentValues cv = new ContentValues();
     		cv.put("downloadUrl",downLoadUrl);	
     	String[] values={String.valueOf(bookId)};
     	int i =mysql.update("book", cv, "id=?", values);
     	if(i==0)boo=false;
     	return boo;
  }
    
    public boolean isFolderNameExist(String folderName,String folderUserId){
   	 boolean isExist=false;
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // The exact-name check is scoped to one user, so the same folder name may exist under
		 // different users.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM floder WHERE name=? AND userID=?",new String[]{String.valueOf(folderName),String.valueOf(folderUserId)});
		 while(cursor.moveToNext()){
			 isExist=true;
		 }
		 cursor.close();
		 return isExist;
    }
    
    
    public UserEntity veryfyUser(String userName, String userPassword) {
    	UserEntity ue=null;
    	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // The password is not part of the SQL. Every row with the user name is fetched, and the
		 // stored password in column 2 is compared in Java. userPassword must be non-null, because
		 // equals is called on it.
		 Cursor cursor=mysql.rawQuery("SELECT * FROM "+"user"+" WHERE username='"+String.valueOf(userName).replaceAll("'", "''") +"'", null);
		 while (cursor.moveToNext()) {
			 // Column positions assume the user table order id, username, password, webID, state,
			 // nickname.
			 String password=cursor.getString(2);
			 // If several rows share the name, the last one whose password matches is returned.
			 // null means no row exists or no stored password matched.
			 if(userPassword.equals(password)){
				 ue=new UserEntity();
				 long id=cursor.getLong(0);
				 String u_username=cursor.getString(1);
				 String u_password=cursor.getString(2);
				 String u_webID=cursor.getString(3);
				 String u_state=cursor.getString(4);
				 String nickname=cursor.getString(5);
				 ue.setUserId(id);
				 ue.setUserName(u_username);
				 ue.setUserPassword(u_password);
				 ue.setUserWebID(u_webID);
				 ue.setUserState(u_state);
				 ue.setNickName(nickname);
			 }
		 }
		 cursor.close();
		 return ue;
	}
    
    public synchronized UserEntity getUserInfo(int state){
   	 UserEntity ue=null;
   	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // Returns the last row with the given state, or null if there is none. state is an int,
		 // so the concatenated SQL holds a plain number. Columns 6 and 7 carry uid and channel.
		 Cursor cursor=mysql.rawQuery("SELECT * FROM "+"user"+" WHERE state="+state, null);
		 while (cursor.moveToNext()) {
			 ue=new UserEntity();
				 long id=cursor.getLong(0);
				 String u_username=cursor.getString(1);
				 String u_password=cursor.getString(2);
				 String u_webID=cursor.getString(3);
				 String u_state=cursor.getString(4);
				 String u_nickname=cursor.getString(5);
				 String u_uid=cursor.getString(6);
				 String channel=cursor.getString(7);
				 ue.setUserId(id);
				 ue.setUserName(u_username);
				 ue.setUserPassword(u_password);
				 ue.setUserWebID(u_webID);
				 ue.setUserState(u_state);
				 ue.setNickName(u_nickname);
				 ue.setUid(u_uid);
				 ue.setChannel(channel);
			 }
		 cursor.close();
		 return ue;
    }
    
    public synchronized ArrayList<BookMetaInfo> getRecentBooks(String uid){
		ArrayList<BookMetaInfo> bookList=new ArrayList<BookMetaInfo>();
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // The SQL takes the user's four most recently opened books. Java then drops rows never
		 // opened (lastOpenTime 0) and rows whose file is gone, so the result has 0 to 4 entries.
		 // For example, four rows with times 9, 5, 0, 0 give at most two books.
		 Cursor cursor=mysql.rawQuery("SELECT * FROM book WHERE userID=? ORDER BY lastOpenTime DESC LIMIT 4",new String[]{String.valueOf(uid)});
		 while(cursor.moveToNext()){ 
			if(cursor.getLong(cursor.getColumnIndex("lastOpenTime"))!=0){
			BookMetaInfo bs=new BookMetaInfo();
			bs.setBookId(cursor.getLong(cursor.getColumnIndex("id")));
			bs.setBookPath(cursor.getString(cursor.getColumnIndex("path")));
			bs.setBookName(cursor.getString(cursor.getColumnIndex("name")));
			String type= cursor.getString(cursor.getColumnIndex("type"));
	        bs.setBookType(type);
	    	String bookIsCloud= cursor.getString(cursor.getColumnIndex("isCloud"));
	        bs.setBookIsCloud(bookIsCloud);
	        bs.setBookFolderId(cursor.getInt(cursor.getColumnIndex("folderID")));
	        bs.setBookOrderId(cursor.getFloat(cursor.getColumnIndex("orderID")));
	        bs.setBookWebId(cursor.getString(cursor.getColumnIndex("webID")));
	        bs.setDirName(cursor.getString(cursor.getColumnIndex("documentID")));
			bs.setBookStar(cursor.getString(cursor.getColumnIndex("bookStar")));
			bs.setBookSltUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
			bs.setBookRecentTime(cursor.getLong(cursor.getColumnIndex("lastOpenTime")));
			bs.setExtensionFromName(cursor.getString(cursor.getColumnIndex("path")));
			bs.setPurchasedBookID(cursor.getString(cursor.getColumnIndex("purchasedID")));
			bs.setPurchasedOrderID(cursor.getString(cursor.getColumnIndex("purchasedOrderID")));
			// Only books whose path still exists on disk are listed.
			File file=new File(bs.getBookPath());
			if(file.exists()){
				bookList.add(bs);
			}
		}
		 }
		 cursor.close();
		return bookList;
	}
    
    public synchronized boolean updateUserState(String username,String state){
      boolean boo=true;
   	// Sets the state for the given user name, stored as passed; getUserInfo(int) later selects
   	// users by this value.
   	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
   		ContentValues cv = new ContentValues();
   		cv.put("state", state);	
   	String[] values={String.valueOf(username)};
   	int i =mysql.update("user", cv, "username=?", values);
   	if(i==0)boo=false;
   	return boo;
    }
    
    public float getBookMinSort(){
	float i = 0;
	SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	// MIN over an empty table still returns one row holding NULL, which getFloat reads as 0. So 0
	// is returned both when there are no books and when the true minimum is 0.
	Cursor cursor = mysql.rawQuery("SELECT MIN(orderID) FROM book", null);
	while (cursor.moveToNext()) {
	    i = cursor.getFloat(0);
	}
	cursor.close();
	return i;
    }
    
    public ArrayList<LogEntity> getLogInfoList(String contrlType,long userID){
		   ArrayList<LogEntity> list=new ArrayList<LogEntity>();
		   SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
		   // contrlType is bound, while userID is a long concatenated as a number. Column
		   // positions are id, fileId, contrlType, isFile, arg1, arg2, time, userId.
		   Cursor cursor = mysql.rawQuery("SELECT * FROM "+"log"+" WHERE contrlType=? and userId="+ userID, new String[]{String.valueOf(contrlType)});
		   while (cursor.moveToNext()) {
			   LogEntity le=new LogEntity();
			   long id = cursor.getLong(0);
				String u_fileid = cursor.getString(1);
				String u_contrltype = cursor.getString(2);
				String u_isfile = cursor.getString(3);
				String u_arg1 = cursor.getString(4);
				String u_arg2 = cursor.getString(5);
				String u_time = cursor.getString(6);
				String u_userid = cursor.getString(7);
				le.setLogId(id);
				le.setLogFileId(u_fileid);
				le.setLogContrlType(u_contrltype);
				le.setLogIsfile(u_isfile);
				le.setLogArg1(u_arg1);
				le.setLogArg2(u_arg2);
				le.setLogTime(u_time);
				le.setLogUserId(u_userid);
				list.add(le);
			}
			cursor.close();
			return list;
		}
    
  
    public LogEntity getLogInfo(String contrlType,String fileId,String isFile,long userID){
    	LogEntity le=null;
  	    SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
		// When several logs share type, file and flag, the last matching row wins; returns null
		// when none match.
		Cursor cursor = mysql.rawQuery("SELECT * FROM "+"log"+" WHERE contrlType=? and fileId=? and isFile=? and userId="+ userID, new String[]{String.valueOf(contrlType), String.valueOf(fileId), String.valueOf(isFile)});
		while (cursor.moveToNext()) {
			le=new LogEntity();
			long id = cursor.getLong(0);
			String u_fileid = cursor.getString(1);
			String u_contrltype = cursor.getString(2);
			String u_isfile = cursor.getString(3);
			String u_arg1 = cursor.getString(4);
			String u_arg2 = cursor.getString(5);
			String u_time = cursor.getString(6);
			
			String u_userid = cursor.getString(7);
			le.setLogId(id);
			le.setLogFileId(u_fileid);
			le.setLogContrlType(u_contrltype);
			le.setLogIsfile(u_isfile);
			le.setLogArg1(u_arg1);
			le.setLogArg2(u_arg2);
			le.setLogTime(u_time);
			le.setLogUserId(u_userid);
		}
		cursor.close();
		return le;
	}
    
    public synchronized boolean updateLogParameter(long id,String arg1,String arg2,String time){
   	 boolean boo = true;
   	 // Updates the arguments and time of one log by id; returns false if that id no longer exists.
   	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("arg1", arg1);
		cv.put("arg2", arg2);
		cv.put("time", time);
		String[] values = {String.valueOf(id)};
		int i = mysql.update("log", cv, "id=?", values);
		if (i == 0)
		    boo = false;	
		return boo;
    }
    
    public synchronized boolean updateLogUid(String oldUid,String newUid){
      	 boolean boo = true;
      	 // Moves every log row from oldUid to newUid. Returns false when oldUid had no logs.
      	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
   		ContentValues cv = new ContentValues();
   		cv.put("userId", newUid);
   		String[] values = {oldUid};
   		int i = mysql.update("log", cv, "userId=?", values);
   		if (i == 0)
   		    boo = false;	
   		return boo;
       }
    
    public synchronized void updateLogUID(ArrayList<LogEntity> noUidLogList){
		// Writes each entity's own user id to its row id in one transaction. A failure is printed,
		// the whole batch rolls back, and the caller is not told.
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		try{
		   mysql.beginTransaction();
		   SQLiteStatement stat = mysql.compileStatement("update log set userId=? where id=?");
		   for(LogEntity le:noUidLogList){
		     stat.clearBindings();
			 stat.bindString(1, le.getLogUserId());
			 stat.bindLong(2, le.getLogId());
			 stat.execute();
			}
		  mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
	}
    
    public ArrayList<LogEntity> isHaveNoUID(){
	    ArrayList<LogEntity> list=new ArrayList<LogEntity>();
	    SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	    // Collects logs stored with userId -1. Only the id is filled in, so callers must set a
	    // user id on each entry before passing the list to updateLogUID, whose bindString rejects
	    // null.
	    Cursor cursor = mysql.rawQuery("SELECT id FROM "+"log"+" WHERE userId=-1", null);
	    while (cursor.moveToNext()) {
	    	LogEntity  le=new LogEntity();
	    	long id=cursor.getLong(0);
	    	le.setLogId(id);
		    list.add(le);
		}
		cursor.close();
		return list;
	}
    
    public synchronized boolean deleteLogNote(long id){
      	 boolean boo = true;
      	 // Returns false when no row had that id.
      	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
      	 String[] values = { String.valueOf(id) };
        int i = mysql.delete("log", "id=?", values);
        if (i == 0)
           boo = false;
      	return boo;
    }
    
    public synchronized boolean deleteFolder(long id){
    	 boolean boo = true;
    	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
    	 String[] values = { String.valueOf(id) };
       // Removes only the folder row. Its books keep their folderID unless the caller moves them,
       // for example with updateBookFolderIdByFolderId.
       int i = mysql.delete("floder", "id=?", values);
       if (i == 0)
          boo = false;
    	return boo;
    }
    
    public boolean isBookNotExist(String path){
    	boolean boo=true;
      	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
      	 // COLLATE NOCASE makes the path comparison ignore ASCII letter case, so /Sd/A.txt and
      	 // /sd/a.txt count as the same book. The result becomes false once any such row exists.
      	 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE path='"+path.replaceAll("'", "''")+"' COLLATE NOCASE",null);
      	 while(cursor.moveToNext()){
      		 boo=false;
      	 }
      	 cursor.close();
      	 return boo;
      }
    
    //--获得一个新书籍的信息--
    public BookInfoEntity getBookInfoByPath(String bookPath) {
 		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
 		BookInfoEntity bs=null;
 		// Only the BookTabeColm columns are selected, so getColumnIndex for any column outside
 		// that list would return -1. Returns the first row with the exact path (quotes doubled),
 		// or null.
 		Cursor cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM "+"book"+" WHERE path='"+bookPath.replaceAll("'", "''")+"'",null);
 		 if(cursor.moveToNext()){
 			 bs=new BookInfoEntity();
 			 long bookId=cursor.getLong(cursor.getColumnIndex("id"));
 			 String path=cursor.getString(cursor.getColumnIndex("path"));
 			 String name=cursor.getString(cursor.getColumnIndex("name"));
 			 String type=cursor.getString(cursor.getColumnIndex("type"));
 			 String isCloud=cursor.getString(cursor.getColumnIndex("isCloud"));
 			 int folderId=cursor.getInt(cursor.getColumnIndex("folderID"));
 			 String userId=cursor.getString(cursor.getColumnIndex("userID"));
 			 String webId=cursor.getString(cursor.getColumnIndex("webID"));
 			 float orderId=cursor.getFloat(cursor.getColumnIndex("orderID"));		
 			 bs.setBookId(bookId);
 			 bs.setBookPath(path);
			 bs.setBookName(name);
			 bs.setBookType(type);
			 bs.setBookIsCloud(isCloud);
			 bs.setBookFloderId(folderId);
			 bs.setBookUserId(userId);
			 bs.setBookWebId(webId);
			 bs.setBookOrderId(orderId);
 		 }
 		cursor.close();
 		return bs;
     }
    
    /**
     * 根据图书id获取图书类型
     * @param bookId
     * @return
     */
    public String getBookTypeByBookId(int bookId){
    	String bookType="";
    	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	 // Returns an empty string when no book has this id; otherwise returns the first row's
    	 // type.
    	 Cursor cursor=mysql.rawQuery("SELECT type FROM book WHERE id='"+bookId+"'",null);
    	 if(cursor.moveToNext()){
    		 bookType=cursor.getString(0);
    	 }
    	 cursor.close();
    	 return bookType;
    }
    
    /**
     * 根据图书invoiceid获取图书类型,加上uid的判断
     * @param webId
     * @param uid
     * @return
     */
    public String getBookTypeByBookInvoiceId(String webId,String uid){
    	String bookType="";
    	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	 // Looks up the type of this user's book with the invoice id, using the first row only;
    	 // returns "" when there is none.
    	 Cursor cursor=mysql.rawQuery("SELECT type FROM book WHERE webID=? AND userID=?",new String[]{String.valueOf(webId),String.valueOf(uid)});
    	 if(cursor.moveToNext()){
    		 bookType=cursor.getString(0);
    	 }
    	 cursor.close();
    	 return bookType;
    }
    
    public BookInfoEntity getBookInfoByID(int bookId) {
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		BookInfoEntity bs=null;
		// Same mapping as getBookInfoByPath, but keyed by numeric id, and it also fills the
		// download URL. Returns null when the id is absent.
		Cursor cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM "+"book"+" WHERE id="+bookId,null);
		 if(cursor.moveToNext()){
			 bs=new BookInfoEntity();
				long id=cursor.getLong(cursor.getColumnIndex("id"));
				String path=cursor.getString(cursor.getColumnIndex("path"));
				String name=cursor.getString(cursor.getColumnIndex("name"));
				String type=cursor.getString(cursor.getColumnIndex("type"));
				String isCloud=cursor.getString(cursor.getColumnIndex("isCloud"));
				int folderId=cursor.getInt(cursor.getColumnIndex("folderID"));
				String userId=cursor.getString(cursor.getColumnIndex("userID"));
				String webId=cursor.getString(cursor.getColumnIndex("webID"));
				float orderId=cursor.getFloat(cursor.getColumnIndex("orderID"));	
				String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
				bs.setBookId(id);
				bs.setBookPath(path);
				bs.setBookName(name);
				bs.setBookType(type);
				bs.setBookIsCloud(isCloud);
				bs.setBookFloderId(folderId);
				bs.setBookUserId(userId);
				bs.setBookWebId(webId);
				bs.setBookOrderId(orderId);
				bs.setOthersDownloadUrl(downloadUrl);
		 }
		 cursor.close();
		 return bs;
    }
    
 //--获取文件夹中是否含有云端图书--
   public boolean getFolderHasCloudBooks(long folderId){
		 boolean boo=false;
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // A book counts as cloud if it is type 1 with isCloud 1, or any type 2 book. Returns true
		 // as soon as one exists in the folder, whoever owns it.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE ((type =1 AND isCloud=1) OR type =2) AND folderID="+folderId, null);
		 while(cursor.moveToNext()){
			 boo=true;
		 }
		 cursor.close();
		 return boo;
	}
   
   public boolean getFolderHasLocalBooks(long folderId){
		 boolean boo=false;
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // A book counts as local only if it is type 1 with isCloud 0; other types are ignored.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE type =1  AND isCloud=0 AND folderID="+folderId, null);
		 while(cursor.moveToNext()){
			 boo=true;
		 }
		 cursor.close();
		 return boo;
	}
 
    
    public BookInfoEntity getBookInfoByInvoiceId(String bookWebId) {
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		BookInfoEntity bs=null;
		// Matches the invoice id across all users and returns the first row, or null.
		Cursor cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM "+"book"+" WHERE webID=?",new String[]{String.valueOf(bookWebId)});
		 if(cursor.moveToNext()){
			 bs=new BookInfoEntity();
				long id=cursor.getLong(cursor.getColumnIndex("id"));
				String path=cursor.getString(cursor.getColumnIndex("path"));
				String name=cursor.getString(cursor.getColumnIndex("name"));
				String type=cursor.getString(cursor.getColumnIndex("type"));
				String isCloud=cursor.getString(cursor.getColumnIndex("isCloud"));
				int folderId=cursor.getInt(cursor.getColumnIndex("folderID"));
				String userId=cursor.getString(cursor.getColumnIndex("userID"));
				 String webId=cursor.getString(cursor.getColumnIndex("webID"));
				 float orderId=cursor.getFloat(cursor.getColumnIndex("orderID"));		
				 bs.setBookId(id);
				 bs.setBookPath(path);
				 bs.setBookName(name);
				 bs.setBookType(type);
				 bs.setBookIsCloud(isCloud);
				 bs.setBookFloderId(folderId);
				 bs.setBookUserId(userId);
				 bs.setBookWebId(webId);
				 bs.setBookOrderId(orderId);
		 }
		 cursor.close();
		 return bs;
    }
    
    public ArrayList<BookInfoEntity> getBookInfoListByFolder(long folderId){
    	ArrayList<BookInfoEntity> list=new ArrayList<BookInfoEntity>();
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	// Returns all books of the folder, regardless of user, in the order SQLite returns them.
    	Cursor cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM book"+" WHERE folderID="+folderId+"",null);
    	while(cursor.moveToNext()){
    		 BookInfoEntity bs=new BookInfoEntity();
    			long id=cursor.getLong(cursor.getColumnIndex("id"));
    			String path=cursor.getString(cursor.getColumnIndex("path"));
    			String name=cursor.getString(cursor.getColumnIndex("name"));
    			String type=cursor.getString(cursor.getColumnIndex("type"));
    			String isCloud=cursor.getString(cursor.getColumnIndex("isCloud"));
    			int f=cursor.getInt(cursor.getColumnIndex("folderID"));
    			String userId=cursor.getString(cursor.getColumnIndex("userID"));
    			String webId=cursor.getString(cursor.getColumnIndex("webID"));
    			float orderId=cursor.getFloat(cursor.getColumnIndex("orderID"));	
    			bs.setBookId(id);
    			bs.setBookPath(path);
    			bs.setBookName(name);
    			bs.setBookType(type);
    			bs.setBookIsCloud(isCloud);
    			bs.setBookFloderId(f);
    			bs.setBookUserId(userId);
    			bs.setBookWebId(webId);
    			bs.setBookOrderId(orderId);
    			list.add(bs);
    		 }
    		 cursor.close();
    	return list;
    }
    
    public synchronized boolean deleteBitmap(long bookId){
    	boolean boo = true;
      	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
      	 ContentValues cv = new ContentValues();
   		 // Clears the stored cover by writing an empty string, not NULL, to the slt column.
   		 // Returns false if no book has that id.
   		 cv.put("slt","");
      	 String[] values = {String.valueOf(bookId)};
		 int i = mysql.update("book", cv, "id=?", values);
		if (i == 0)
		   boo = false;	
      	return boo;
    }
    
    public synchronized ArrayList<BookCoverInfo> getAllBitmap(){
    	ArrayList<BookCoverInfo> slist=new ArrayList<BookCoverInfo>();
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	// Loads and decodes the slt blob of every book. Rows with a NULL blob, or with bytes
    	// BitmapFactory cannot decode, get no bitmap and are left out, so the list holds only
    	// decodable covers with their id and name.
    	Cursor cursor=mysql.rawQuery("SELECT slt,id,name FROM book", null);
    	while(cursor.moveToNext()){
    	        BookCoverInfo bcf=new BookCoverInfo();
    	        if (cursor.getBlob(cursor.getColumnIndex("slt")) != null) {
    	       	 bcf.mBitmap = BitmapFactory.decodeByteArray(cursor.getBlob(cursor.getColumnIndex("slt")), 0, cursor.getBlob(cursor.getColumnIndex("slt")).length);
    	        }
    	        bcf.id=cursor.getLong(1);
    	        bcf.name=cursor.getString(2);
    	        if(bcf.mBitmap!=null){
    	         slist.add(bcf);
    	        }
    	}
    	cursor.close();
    	return slist;
    }

    
    public synchronized boolean updateBookIsCloud(long bookId,String isCloud){
    	 boolean boo = true;
       	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
       		ContentValues cv = new ContentValues();
       		// isCloud is stored exactly as given; other methods compare it with "0" and "1".
       		cv.put("isCloud",isCloud);	
       	String[] values={String.valueOf(bookId)};
       	int i =mysql.update("book", cv, "id=?", values);
       	if(i==0)boo=false;
       	return boo;
    }
    
    public synchronized void updateBookUserId(ArrayList<BookMetaInfo> needModifylist,String userId){
		// Reassigns the listed books to userId in one transaction. An exception rolls back all of
		// them and is only printed.
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		try{
		   mysql.beginTransaction();
		   SQLiteStatement stat = mysql.compileStatement("update book set userID=? where id=?");
		   for(BookMetaInfo bs:needModifylist){
		     stat.clearBindings();
			 stat.bindString(1, userId);
			 stat.bindLong(2, bs.getBookId());
			 stat.execute();
			}
		  mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
	}
    
    public synchronized boolean updateBookStarList(ArrayList<BookMetaInfo> bsd){
		boolean boo=true;
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		try{
		mysql.beginTransaction();
		SQLiteStatement stat = mysql.compileStatement("update book set bookStar=? where id=?");
		for(BookMetaInfo bs:bsd){
		stat.clearBindings();
		// Star values are parsed to long before binding, so "1" binds 1. A null or non-numeric
		// star throws; the catch then returns false and rolls back the batch, so none of the
		// listed books change.
		stat.bindLong(1, Long.parseLong(bs.getBookStar()));
		stat.bindLong(2, bs.getBookId());
		stat.execute();
		}
		mysql.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			boo=false;
		}
		finally{
		mysql.endTransaction();
		}
		return boo;
}
    
    public synchronized boolean updateBookStar(long id,String star){
  	 boolean boo = true;
     	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
     		ContentValues cv = new ContentValues();
     		// Single-book variant that stores the star text as given, without parsing it.
     		cv.put("bookStar",star);	
     	String[] values={String.valueOf(id)};
     	int i =mysql.update("book", cv, "id=?", values);
     	if(i==0)boo=false;
     	return boo;
  }
    
    public synchronized boolean updateBookPath(long id,String path){
    	 boolean boo = true;
       	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
       		ContentValues cv = new ContentValues();
       		// Returns false when no book has that id. Only the stored path changes; the file on
       		// disk is not touched.
       		cv.put("path",path);	
       	String[] values={String.valueOf(id)};
       	int i =mysql.update("book", cv, "id=?", values);
       	if(i==0)boo=false;
       	return boo;
    }
    
    public synchronized boolean updateBookType(long id,String type){
    	 boolean boo = true;
       	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
       		ContentValues cv = new ContentValues();
       		cv.put("type",type);	
       	String[] values={String.valueOf(id)};
       	int i =mysql.update("book", cv, "id=?", values);
       	if(i==0)boo=false;
       	return boo;
    }
    
    public synchronized void updateBookFolder(ArrayList<BookMetaInfo> needChangeFolderData,long folderID) {
		SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
		try {
		    mysql.beginTransaction();
		    // Moves every listed book to folderID in one transaction. Exceptions roll the batch
		    // back and are only printed.
		    SQLiteStatement stat = mysql.compileStatement("update book set folderID=? where id=?");
		    for (BookMetaInfo bs : needChangeFolderData) {
				stat.clearBindings();
				stat.bindLong(1, folderID);
				stat.bindLong(2, bs.getBookId());
				stat.execute();
		    	}
		    mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
    }
    
    public synchronized boolean updateBookPicUrl(long id,String picUrl){
   	 boolean boo = true;
      	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
      		ContentValues cv = new ContentValues();
      		cv.put("picUrl",picUrl);	
      	String[] values={String.valueOf(id)};
      	int i =mysql.update("book", cv, "id=?", values);
      	if(i==0)boo=false;
      	return boo;
    }
    
    public synchronized void deleteBookInfo(ArrayList<BookMetaInfo> needDelList) {
		SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
		try {
		    mysql.beginTransaction();
		    // Removes book rows only. Their toc rows remain until deleteBookTOC runs with the same
		    // list, and the two run in separate transactions.
		    SQLiteStatement stat = mysql.compileStatement("delete from book where id=?");
		    for (BookMetaInfo bs : needDelList) {
				stat.clearBindings();
				stat.bindLong(1, bs.getBookId());
				stat.execute();
		    	}
		    mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
    }
    
    public synchronized void deleteBookTOC(ArrayList<BookMetaInfo> needDelList) {
	SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	try {
	    mysql.beginTransaction();
	    // Deletes every toc row of each listed book. It takes the same list type as
	    // deleteBookInfo, so one list can serve both calls.
	    SQLiteStatement stat = mysql.compileStatement("delete from toc where bookId=?");
	    for (BookMetaInfo bs : needDelList) {
			stat.clearBindings();
			stat.bindLong(1, bs.getBookId());
			stat.execute();
	    	}
	    mysql.setTransactionSuccessful();
	}catch(Exception e){e.printStackTrace();}
    	finally{
    		mysql.endTransaction();
    		}
        }
    
    /**
     * 判断文件夹在数据库中是否存在
     * @param folderInvoiceid 文件夹invoiceid
     * @param uid
     * @return
     */
    public boolean isFolderExistWithInvoiceid(String folderInvoiceid,String uid){
    	boolean boo=false;
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	// Matches the folder's invoice id within one user.
    	Cursor cursor=mysql.rawQuery("SELECT id FROM floder WHERE webID=? AND userID=?",new String[]{String.valueOf(folderInvoiceid),String.valueOf(uid)});
    	while(cursor.moveToNext()){
    		boo=true;
    	}
    	cursor.close();
    	return boo;
    }
    
    /**
     * 判断书籍在数据库中是否已存在
     * @param : bookinvoiceid 图书的invoiceid
     * @return
     */
    public boolean isBookExistWithInvoiceid(String bookinvoiceid ,String uid){
    	boolean boo=false;
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	// Returns true when the user already has a book with this invoice id.
    	Cursor cursor=mysql.rawQuery("SELECT id FROM book WHERE webID=? AND userID=?",new String[]{String.valueOf(bookinvoiceid),String.valueOf(uid)});
    	while(cursor.moveToNext()){
    		boo=true;
    	}
    	cursor.close();
    	return boo;
    }
    public boolean isFolderExistWithName(String name,String uid){
    	boolean boo=false;
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	// Performs the same name-and-user query as isFolderNameExist.
    	Cursor cursor=mysql.rawQuery("SELECT id FROM floder WHERE name=? AND userID=?",new String[]{String.valueOf(name),String.valueOf(uid)});
    	while(cursor.moveToNext()){
    		boo=true;
    	}
    	cursor.close();
    	return boo;
    }
    
    /**
     * 根据文件夹名获得id
     * @param folderName 文件夹名
     * @return
     */
    public long getFolderIdByName(String folderName ){
    	long folderid=-1;
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	// Searches every user's folders by exact name, with quotes doubled. With several matches
    	// the last id wins; returns -1 when there is none.
    	Cursor cursor=mysql.rawQuery("SELECT id FROM floder WHERE name='"+String.valueOf(folderName).replaceAll("'", "''")+"'",null);
    	while(cursor.moveToNext()){
    		folderid=cursor.getLong(0);
    	}
    	cursor.close();
    	return folderid;
    }
   
    /**
     * 更新文件夹的orderId,orderId数值表示文件夹的排列位置
     */
    public synchronized void updateFolderOrderId(ArrayList<PageState> list){
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		try {
		    mysql.beginTransaction();
		    // getOrder() is cast to long before binding, so a fractional order such as 2.7 is
		    // stored as 2. The invoice-id and name-based folder updates below bind the full double
		    // instead.
		    SQLiteStatement stat = mysql.compileStatement("update floder set orderId=? where id=?");
		    for(PageState bs : list){
				stat.clearBindings();
				stat.bindLong(1, (long)bs.getOrder());
				stat.bindLong(2, bs.getId());
				stat.execute();
		    	}
		    mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
    }

    /**
     * 根据invoiceid更新文件夹的orderid、文件夹名和userID
     * @param needModifyList  需要修改的文件夹的数据
     */
    public synchronized void updateFolderNameAndOrderIdByInvoiceID(ArrayList<PageState> needModifyList){
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		try {
		    mysql.beginTransaction();
		    // Every folder row with the invoice id gets the new order, name and user. A missing
		    // invoice id changes nothing, and the batch commits as one transaction.
		    SQLiteStatement stat = mysql.compileStatement("update floder set orderId=?, name=?, userID=? where webID=?");
		    for(PageState bs : needModifyList){
				stat.clearBindings();
				stat.bindDouble(1, bs.getOrder());	
				stat.bindString(2, bs.getName());
				stat.bindString(3, bs.getUserId());
				stat.bindString(4, bs.getWebId());
				stat.execute();
		    	}
		    mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
    }
    
    /**
     * 更新书籍的orderid ，落地分类 ，书籍收藏 
     * @param needModifyList 需要修改的书籍的数据
     */
    public synchronized void updateBookInfoByInvoiceIDAndUid(ArrayList<BookMetaInfo> needModifyList){
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	try {
    	mysql.beginTransaction();
    	// Rows are keyed by invoice id plus user, so the same invoice id under another user is not
    	// changed. The whole list runs in one transaction.
    	SQLiteStatement stat = mysql.compileStatement("update book set orderID=?, bookStar=?, folderID=? where webID=? and userID=?");
        for(BookMetaInfo bs:needModifyList){
        	stat.clearBindings();
		    stat.bindDouble(1, bs.getBookOrderId());	
		    stat.bindString(2, bs.getBookStar());
		    stat.bindLong(3, bs.getBookFolderId());	
		    stat.bindString(4, bs.getBookWebId());
		    stat.bindString(5, bs.getBookUserId());
		    stat.execute();
    	 }
        mysql.setTransactionSuccessful();
    	}catch(Exception e){e.printStackTrace();}
    	   finally{
        mysql.endTransaction();
        }
    }
    
    /**
     * 更新文件夹的orderid 和文件夹webID
     * @param needModifyList  需要修改的文件夹的数据
     */
    public synchronized void updateFolderInfoByNameAndUid(ArrayList<PageState> needModifyList){
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	try {
    	mysql.beginTransaction();
    	// Matches folders by name and user, then overwrites their order and webID, tying a named
    	// folder to an invoice id.
    	SQLiteStatement stat = mysql.compileStatement("update floder set orderId=?, webID=? where name=? and userID=?");
        for(PageState bs:needModifyList){
        	stat.clearBindings();
		    stat.bindDouble(1, bs.getOrder());	
		    stat.bindString(2, bs.getWebId());
		    stat.bindString(3, bs.getName());
			stat.bindString(4, bs.getUserId());	
		    stat.execute();
    	 }
        mysql.setTransactionSuccessful();
    	}catch(Exception e){e.printStackTrace();}
    	   finally{
        mysql.endTransaction();
        }
    }
    
    /**
     * 根据id修改文件夹的name
     * @param folderid
     * @param foldername
     * @return
     */
	public synchronized boolean updateFolderNameById(long folderid,String foldername){
	   	 boolean boo = true;
	   	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	   	 ContentValues cv = new ContentValues();
	   	 cv.put("name", foldername);
	   	 String[] values = {String.valueOf(folderid)};
	     // Returns false when no folder has that id.
	     int i = mysql.update("floder", cv, "id=?", values);
	     if (i == 0)boo = false;
	   	 return boo;
	}
	
	public synchronized void updateFolderUidById(ArrayList<PageState> needModifylist,long userId){
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		try{
		   mysql.beginTransaction();
		   // Assigns all listed folders to userId in one transaction, keyed by folder id.
		   SQLiteStatement stat = mysql.compileStatement("update floder set userID=? where id=?");
		   for(PageState bs:needModifylist){
		     stat.clearBindings();
			 stat.bindLong(1, userId);
			 stat.bindLong(2, bs.getId());
			 stat.execute();
			}
		  mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
	}
	
	public synchronized boolean updateFolderWebID(long folderId,long folderWebID){
    	 boolean boo = true;
       	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
       		ContentValues cv = new ContentValues();
       		// Here webID is stored from a long, while the other folder writers store it as text.
       		cv.put("webID", folderWebID);	
       	String[] values={String.valueOf(folderId)};
       	int i =mysql.update("floder", cv, "id=?", values);
       	if(i==0)boo=false;
       	return boo;
	}
	
	public synchronized boolean updateFolderWebIDAndOrderId(long folderId,String folderWebID,String orderId){
   	 boolean boo = true;
      	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
      		ContentValues cv = new ContentValues();
      		// Both values are stored as the strings given.
      		cv.put("webID", folderWebID);	
      		cv.put("orderId", orderId);	
      	String[] values={String.valueOf(folderId)};
      	int i =mysql.update("floder", cv, "id=?", values);
      	if(i==0)boo=false;
      	return boo;
	}
	
    /**
     * 获得此文件夹下落地的对应书籍
     * @param folderId
     * @param currentUserId
     * @param folderName
     * @return
     */
    public  ArrayList<BookMetaInfo> getAllNativeBookInfo(String folderId,String currentUserId,String folderName){
  	    ArrayList<BookMetaInfo> list=new ArrayList<BookMetaInfo>();
  	    SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
  	    Cursor cursor=null;
  	    // folderId "-2" returns all of the user's local books, "-1" only the starred ones, and any
  	    // other value the local books in that folder regardless of user. Local means type '1' or
  	    // '101' with isCloud 0, and rows come back in ascending orderID.
  	    if ("-2".equals(folderId)) {
  		cursor = mysql.rawQuery(
  		    "SELECT " + BookTabeColm + " FROM book" + " WHERE userID=? AND type in ('1', '101') AND isCloud='0'" + " ORDER BY orderID", new String[]{String.valueOf(currentUserId)});
  	    } else if ("-1".equals(folderId)) {
  		cursor = mysql.rawQuery(
  		    "SELECT " + BookTabeColm + " FROM book" + " WHERE bookStar=1 AND userID=? AND type in ('1', '101') AND isCloud='0'" + " ORDER BY orderID", new String[]{String.valueOf(currentUserId)});// 星标
  	    } else {
  		cursor = mysql.rawQuery(
  		    "SELECT " + BookTabeColm + " FROM book WHERE type in ('1', '101') AND isCloud=0 AND folderID=? ORDER BY orderID", new String[]{String.valueOf(folderId)});
  	    }
  	    while (cursor.moveToNext())// 遍历光标
  	    {
  		BookMetaInfo bs = new BookMetaInfo();// 从数据库中取出的数据都封装成BookMetaInfo对象 
  		bs.setBookId(cursor.getLong(cursor.getColumnIndex("id")));
  		bs.setBookPath(cursor.getString(cursor.getColumnIndex("path")));
  		bs.setBookName(cursor.getString(cursor.getColumnIndex("name")));
  		MM.sysout("book", "BookName: " + bs.getBookName());
  		String webid = cursor.getString(cursor.getColumnIndex("type"));
  		bs.setBookType(webid);
  		String isCloud = cursor.getString(cursor.getColumnIndex("isCloud"));
  		bs.setBookIsCloud(isCloud);
  		// A lastOpenTime of 0 marks the book as new.
  		if (cursor.getLong(cursor.getColumnIndex("lastOpenTime")) == 0) {
  		    bs.setNew(true);
  		} else {
  		    bs.setNew(false);
  		}
  		bs.setBookFolderId(cursor.getInt(cursor.getColumnIndex("folderID")));
  		bs.setBookOrderId(cursor.getFloat(cursor.getColumnIndex("orderID")));
  		bs.setBookWebId(cursor.getString(cursor.getColumnIndex("webID")));
  		bs.setDirName(cursor.getString(cursor.getColumnIndex("documentID")));
  		bs.setBookStar(cursor.getString(cursor.getColumnIndex("bookStar")));
  		bs.setBookSltUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
  		bs.setBookRecentTime(cursor.getLong(cursor.getColumnIndex("lastOpenTime")));
  		bs.setExtensionFromName(cursor.getString(cursor.getColumnIndex("path")));
  		bs.setOthersDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
  		// Only a plain type 1 file that is not in the cloud can be uploaded, so type 101 rows get
  		// NOT_ALLOWED_UPLOAD.
  		if ("1".equals(webid) && "0".equals(isCloud)) {// 手机原生文件
  		    bs.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
  		} else {
  		    bs.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
  		}
  		if ("0".equals(isCloud)) {
  		    if ("2".equals(webid)) {
  			bs.setSource(BookShelfData.Source.DOCIN);
  		    } else if ("3".equals(webid)) {
  			bs.setSource(BookShelfData.Source.OTHERS);
  		    } else if ("6".equals(webid)) {
  			bs.setSource(BookShelfData.Source.THIRD);
  		    }
  		}
  		if ("11".equals(webid) || "12".equals(webid)) {
  		    bs.setPurchasedBookID(cursor.getString(cursor.getColumnIndex("purchasedID")));
  		    bs.setPurchasedOrderID(cursor.getString(cursor.getColumnIndex("purchasedOrderID")));
  		}
  		// Size is filled in only when the file still exists. Unlike getRecentBooks, missing files
  		// stay in the list.
  		File file = new File(bs.getBookPath());
  		if (file.exists()) {
  		    bs.setBookSize(DocinApplication.getInstance().getFileLength(file.length()));
  		}
  		list.add(bs);
  	    }
  	    cursor.close();
  	    return list;
  	}
    
    public ArrayList<BookMetaInfo> getAllDownloadBookInfo(String folderId,String currentUserId,String folderName){
    	ArrayList<BookMetaInfo> list=new ArrayList<BookMetaInfo>();
    	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	Cursor cursor=null;
    	// Download books are types '3', '6' and '7'. "-2" returns all of them for the user
    	// whatever isCloud holds, "-1" also requires isCloud '0' and a star, and a folder id
    	// returns that folder's download books for every user.
    	if("-2".equals(folderId)){
    		cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM book"+" WHERE userID=? AND type IN ('3', '6', '7') ORDER BY orderID",new String[]{String.valueOf(currentUserId)});
    	}else if("-1".equals(folderId)){
    		cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM book"+" WHERE bookStar=1 AND userID=? AND type IN ('3', '6', '7') AND isCloud='0'"+" ORDER BY orderID",new String[]{String.valueOf(currentUserId)});
    	}else{
    		cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM book"+" WHERE type IN ('3', '6', '7') AND folderID=? ORDER BY orderID",new String[]{String.valueOf(folderId)});
    	}
    	while(cursor.moveToNext())// 遍历光标
    	{
    		 BookMetaInfo bs=new BookMetaInfo();//从数据库中取出的数据都封装成BookMetaInfo对象 
    		 bs.setBookId(cursor.getLong(cursor.getColumnIndex("id")));
    		 bs.setBookPath(cursor.getString(cursor.getColumnIndex("path")));
    		 bs.setBookName(cursor.getString(cursor.getColumnIndex("name")));
    		 MM.sysout("book","BookName: "+bs.getBookName());
    		 String webid= cursor.getString(cursor.getColumnIndex("type"));
	         bs.setBookType(webid);
	         String isCloud= cursor.getString(cursor.getColumnIndex("isCloud"));
	         bs.setBookIsCloud(isCloud);
	         if(cursor.getLong(cursor.getColumnIndex("lastOpenTime"))==0){
	  	       bs.setNew(true);
	  	     }else{
	  	       bs.setNew(false);
	  	     }
	         bs.setBookFolderId(cursor.getInt(cursor.getColumnIndex("folderID")));
	         // Unlike the other shelf queries, the user id is copied into the entity.
	         bs.setBookUserId((cursor.getString(cursor.getColumnIndex("userID"))));
	         bs.setBookOrderId(cursor.getFloat(cursor.getColumnIndex("orderID")));
	         bs.setBookWebId(cursor.getString(cursor.getColumnIndex("webID")));
	         bs.setBookStar(cursor.getString(cursor.getColumnIndex("bookStar")));
		     bs.setBookSltUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
	         bs.setBookRecentTime(cursor.getLong(cursor.getColumnIndex("lastOpenTime")));
	         bs.setExtensionFromName(cursor.getString(cursor.getColumnIndex("path")));
	         bs.setOthersDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
	         if("1".equals(webid)&&"0".equals(isCloud)){//手机原生文件
	        	 bs.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
	         }else{
	        	 bs.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
	         }
	         // With isCloud "0", type 3 maps to OTHERS and type 6 to THIRD, while type 7 gets no
	         // source.
	         if("0".equals(isCloud)){
        		 if("2".equals(webid)){
        			 bs.setSource(BookShelfData.Source.DOCIN);
             	 }else if("3".equals(webid)){
        			 bs.setSource(BookShelfData.Source.OTHERS);
             	 }else if("6".equals(webid)){
            		bs.setSource(BookShelfData.Source.THIRD);
             	 }
        	 }
        	 File file=new File(bs.getBookPath());
     			if(file.exists()){
     				bs.setBookSize(DocinApplication.getInstance().getFileLength(file.length()));
     		    }
	         list.add(bs);
    	}
    	cursor.close();
    	return list;
    }
    
    public ArrayList<BookMetaInfo> getAllNewBookInfoByUserId(String currentUserId){
    	  ArrayList<BookMetaInfo> list=new ArrayList<BookMetaInfo>();
    	  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    	  // Returns every book of the user, whatever its type, in ascending orderID. No upload
    	  // state or source is set.
    	  Cursor cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM book WHERE userID=? ORDER BY orderID",new String[]{String.valueOf(currentUserId)});
    	  while(cursor.moveToNext())// 遍历光标
    	   {
    		BookMetaInfo bs=new BookMetaInfo();//从数据库中取出的数据都封装成BookMetaInfo对象 
    		bs.setBookId(cursor.getLong(cursor.getColumnIndex("id")));
    		bs.setBookPath(cursor.getString(cursor.getColumnIndex("path")));
    		bs.setBookName(cursor.getString(cursor.getColumnIndex("name")));
    		String webid= cursor.getString(cursor.getColumnIndex("type"));
    	    bs.setBookType(webid);
    	    String isCloud= cursor.getString(cursor.getColumnIndex("isCloud"));
            bs.setBookIsCloud(isCloud);
    	    if(cursor.getLong(cursor.getColumnIndex("lastOpenTime"))==0){
    		  bs.setNew(true);
    		}else{
    		 bs.setNew(false);
    	    }
    	    bs.setBookFolderId(cursor.getInt(cursor.getColumnIndex("folderID")));
    	    bs.setBookOrderId(cursor.getFloat(cursor.getColumnIndex("orderID")));
    	    bs.setBookWebId(cursor.getString(cursor.getColumnIndex("webID")));
    	    bs.setBookStar(cursor.getString(cursor.getColumnIndex("bookStar")));
    	    bs.setBookSltUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
    	    bs.setBookRecentTime(cursor.getLong(cursor.getColumnIndex("lastOpenTime")));
    	    bs.setExtensionFromName(cursor.getString(cursor.getColumnIndex("path")));
    	    bs.setOthersDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
    	    File file=new File(bs.getBookPath());
	        if(file.exists()){
		     bs.setBookSize(DocinApplication.getInstance().getFileLength(file.length()));
	        }
	        list.add(bs);
    	   }
    	 cursor.close();
    	 return list;
    }
    
    public ArrayList<BookMetaInfo> getAllBookInfo(String folderId,String currentUserId,String folderName)
   	 {
    	// Gathers download, local and cloud books for the same folder filter, then sorts them with
    	// CloudJsonParser.cmrBook. Collections.sort is stable, so books the comparator ties keep
    	// this concatenation order.
    	ArrayList<BookMetaInfo> list=getAllDownloadBookInfo(folderId,currentUserId,folderName);
    	list.addAll(getAllNativeBookInfo(folderId,currentUserId,folderName));
    	list.addAll(getAllCloudBookInfo(folderId,currentUserId,folderName));
    	Collections.sort(list, CloudJsonParser.cmrBook);
    	return list;
    }
    
    /**
     * 获取某个书库下的云端书籍
     * @param folderId   文件夹id folderId: 0未分类  大于0文件id -1星标 -2我的书房
     * @param currentUserId   userId 当前用户id
     * @param folderName  文件夹名
     * @return
     */
    public ArrayList<BookMetaInfo> getAllCloudBookInfo(String folderId,String currentUserId,String folderName){
   	 ArrayList<BookMetaInfo> list=new ArrayList<BookMetaInfo>();
   	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
   	 Cursor cursor=null;
   	 // Cloud books are types 2, 5, 11 and 12, or type 1 with isCloud '1', sorted by orderID
   	 // descending. Unlike the other two shelf queries, the folder case here is also limited to
   	 // currentUserId.
   	 if("-2".equals(folderId)){
   		cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM book"+" WHERE userID=? AND (type in ('2', '5', '11', '12') OR (isCloud='1' AND type='1')) ORDER BY orderID desc",new String[]{String.valueOf(currentUserId)});
   	 }else if("-1".equals(folderId)){
  		cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM book"+" WHERE bookStar=1 AND userID=? AND (type in ('2', '5', '11', '12') OR (isCloud='1' AND type='1')) ORDER BY orderID desc",new String[]{String.valueOf(currentUserId)});
  	 }else{
  		cursor=mysql.rawQuery("SELECT "+BookTabeColm+" FROM book"+" WHERE folderID=? AND userID=? AND (type in ('2', '5', '11', '12') " +
  				"OR (isCloud='1' AND type='1'))  ORDER BY orderID desc",new String[]{String.valueOf(folderId),String.valueOf(currentUserId)});
  	 }
   	 while(cursor.moveToNext())// 遍历光标
   	 { 
   		BookMetaInfo bs=new BookMetaInfo();//从数据库中取出的数据都封装成BookMetaInfo对象 
   		bs.setBookId(cursor.getLong(cursor.getColumnIndex("id")));
   		bs.setBookPath(cursor.getString(cursor.getColumnIndex("path")));
   		bs.setBookName(cursor.getString(cursor.getColumnIndex("name")));
   		MM.sysout("book","BookName: "+bs.getBookName());
   		String webid= cursor.getString(cursor.getColumnIndex("type"));
   	    bs.setBookType(webid);
   	    String isCloud= cursor.getString(cursor.getColumnIndex("isCloud"));
        bs.setBookIsCloud(isCloud);
        bs.setBookFolderId(cursor.getInt(cursor.getColumnIndex("folderID")));
   	 	bs.setBookOrderId(cursor.getFloat(cursor.getColumnIndex("orderID")));
   	    bs.setBookWebId(cursor.getString(cursor.getColumnIndex("webID")));
   	    bs.setDirName(cursor.getString(cursor.getColumnIndex("documentID")));
   	    bs.setBookStar(cursor.getString(cursor.getColumnIndex("bookStar")));
   	    bs.setBookSltUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
   	    bs.setBookRecentTime(cursor.getLong(cursor.getColumnIndex("lastOpenTime")));
   	    bs.setExtensionFromName(cursor.getString(cursor.getColumnIndex("path")));
   	    bs.setOthersDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
   	    if("1".equals(webid)&&"0".equals(isCloud)){//手机原生文件
   	       bs.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
   	    }else{
   	       bs.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
   	    }
   	    if("0".equals(isCloud)){
    		 // With isCloud "0", types 2 and 5 both map to DOCIN.
    		 if("2".equals(webid)||"5".equals(webid)){
    			  bs.setSource(BookShelfData.Source.DOCIN);
         	 }else if("3".equals(webid)){
       			 bs.setSource(BookShelfData.Source.OTHERS);
            }else if("6".equals(webid)){
        		 bs.setSource(BookShelfData.Source.THIRD);
             }
    	 }
       	// Purchase ids are read only for purchased types 11 and 12; other rows leave them unset.
       	if("11".equals(webid)||"12".equals(webid)){
       	     bs.setPurchasedBookID(cursor.getString(cursor.getColumnIndex("purchasedID")));
       	     bs.setPurchasedOrderID(cursor.getString(cursor.getColumnIndex("purchasedOrderID")));
       	}
   	    // Only books with isCloud "1" that were never opened are flagged new here.
   	    if(cursor.getLong(cursor.getColumnIndex("lastOpenTime"))==0&&"1".equals(isCloud)){
	  	    bs.setNew(true);
	     }else{
		  	bs.setNew(false);
		 }
	    File file=new File(bs.getBookPath());
		if(file.exists()){
			bs.setBookSize(DocinApplication.getInstance().getFileLength(file.length()));
		}
		bs.setExtensionFromName(cursor.getString(cursor.getColumnIndex("path")));
   	    list.add(bs);
   	 }
   	 cursor.close();
   	 return list;
    }


    /**
     * 获得当前用户的书架
     * @return
     */
    public  ArrayList<PageState> getFolderList(String userId){
		  ArrayList<PageState> list=new ArrayList<PageState>();
		  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		  // Returns all of the user's folders in ascending orderId; the row with id 0 is skipped.
		  Cursor cursor=mysql.rawQuery("SELECT * FROM floder WHERE userID=? ORDER BY orderId",new String[]{String.valueOf(userId)});
		  while (cursor.moveToNext()) {
			 PageState bs=new PageState();
			 long fid=cursor.getLong(0);//文件夹id
			 if(fid!=0){
			 String fname=cursor.getString(1);
			 // Columns are read by position: id, name, order, userID, webID.
			 float sid=cursor.getFloat(2);
			 String uid=cursor.getString(3);
			 String fwid=cursor.getString(4);
				
			 bs.setId(fid);
			 bs.setName(fname);
			 bs.setOrder(sid);
			 bs.setUserId(uid);
			 bs.setWebId(fwid);
			 // The folder's book count comes from getBookNumber, which counts only this user's
			 // books in that folder; false is passed as update's second argument.
			 bs.update(getInstance().getBookNumber(""+cursor.getLong(0),userId),false);
		
			 list.add(bs);
			}
		}
		cursor.close();
		return list;
	}
    
   public  boolean isHaveBook(String bookPath)
	 {
		  boolean boo=false;
		  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		  // Matches the exact path with quotes doubled, without the NOCASE collation that
		  // isBookNotExist applies.
		  Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE path='"+bookPath.replaceAll("'", "''")+"'",null);
		  while (cursor.moveToNext()) {
			  boo=true;
		}
		cursor.close();
		return boo;
	}
   
   public int getBookNumber(String folderId,String userId){
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // getCount returns the number of matching rows without stepping through them.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE folderID=? AND userID=?",new String[]{String.valueOf(folderId),String.valueOf(userId)});
		 int i=cursor.getCount();
		 cursor.close();
		 return i;
  }
   
   public int getStarBookNumber(String userId){
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // Counts the user's starred books plus any starred books stored with userID '-1'.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE bookStar=1 AND (userID=? OR userID='-1')",new String[]{String.valueOf(userId)});
		 int i=cursor.getCount();
		 cursor.close();
		 return i;
   }
   
   public int getUnclassifiedBookNumber(String userId){
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // folderID 0 marks unclassified books; rows stored with userID '-1' are counted too.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE folderID=0 AND (userID=? OR userID='-1')",new String[]{String.valueOf(userId)});
		 int i=cursor.getCount();
		 cursor.close();
		 return i;
}
   
  public int getAllBookNumber(String userId){
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // Total books of the user, including rows stored with userID '-1'.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE userID=? OR userID='-1'",new String[]{String.valueOf(userId)});
		 int i=cursor.getCount();
		 cursor.close();
		 return i;
}
   
   /**
    * 获取某个书库对应的名字
    * @param id 文件夹id, -2 表示我的书房, -1 表示已加星, -5 表示已购买
    * @return
    */
  public  String getFolderNameByID(long id){
	    String folderName="";
		// Ids -2, -1 and -5 are fixed shelves named in code without a query. Any other id is
		// looked up in floder and yields "" when missing.
		if(id==-2){
			folderName="我的书房";
		}else if(id==-1){
			folderName="已加星";
		}else if(id==-5){
                    folderName="已购买";
		}else{
			SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		    Cursor cursor=mysql.rawQuery("SELECT name FROM "+"floder"+" WHERE id="+id,null);
		    while (cursor.moveToNext()) {
		    	folderName = cursor.getString(0);
			}
		    cursor.close();
		}
		return folderName;
  }
  
  public boolean IsCloudBook(long bookId){
	  boolean boo=false;
	  String type="";
	  String isCloud="";
	  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	  // Returns true for type "2" or isCloud "1", and false when no book has this id.
	  Cursor cursor=mysql.rawQuery("SELECT type,isCloud FROM "+"book"+" WHERE id="+bookId,null);
	  while (cursor.moveToNext()) {
		  type= cursor.getString(0);
		  isCloud= cursor.getString(1);
	  }
	  if("2".equals(type)){
		  boo=true;
	  }else if("1".equals(isCloud)){
		  boo=true;
	  }
	  cursor.close();
	return boo;
}
  
  public boolean IsFolderCloud(long folderId){
	  boolean boo=false;
	  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	  // Only the existence of a folder row is checked, so the result is true for any stored folder
	  // with this id, whatever its webID holds.
	  Cursor cursor=mysql.rawQuery("SELECT "+"webID"+" FROM "+"floder"+" WHERE id="+folderId,null);
	  while (cursor.moveToNext()) {
		  boo=true;
	  }
	  cursor.close();
	return boo;
}
  
  public String getFolderWebIdByFolderId(long folderId){
	  String webID="";
	  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	  // Returns "" when no folder has this id; a NULL webID comes back as null.
	  Cursor cursor=mysql.rawQuery("SELECT "+"webID"+" FROM "+"floder"+" WHERE id="+folderId,null);
	  while (cursor.moveToNext()) {
		  webID=cursor.getString(0);
	  }
	  cursor.close();
	return webID;
}
  
  public String getflodeIdByWebId(String webID){
	  String folderId = "";
	  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	  // Returns the folder id as text, or "" when no folder has the invoice id; the last match
	  // wins.
	  Cursor cursor=mysql.rawQuery("SELECT id FROM floder WHERE webID=?",new String[]{String.valueOf(webID)});
	  while (cursor.moveToNext()) {
		folderId=cursor.getString(0);
	  }
	  cursor.close();
	return folderId;
  }
  
  public String getFolderWebIdById(long id){
	  String webId="";
	  SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	  Cursor cursor = mysql.rawQuery("SELECT webID FROM "+"floder"+" WHERE id=" + id, null);
	  while (cursor.moveToNext()) {
	    	webId = cursor.getString(0);
	  }
	  cursor.close();
	  return webId;
	}
  
  public long getBookIDByInvoiceid(String bookInvoiceid){
	  long bookId=-1;
	  SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	  // Reads the id with getInt and widens it to long. Returns -1 when no book has the invoice
	  // id; matching spans all users and keeps the last row.
	  Cursor cursor = mysql.rawQuery("SELECT id FROM "+"book"+" WHERE webID=?", new String[]{String.valueOf(bookInvoiceid)});
	  while (cursor.moveToNext()) {
	    	bookId = cursor.getInt(0);
	  }
	  cursor.close();
	  return bookId;
	}
  
  public int getBookFolderIDByInvoiceid(String bookInvoiceid){
	  int bookFolderId=-1;
	  SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	  // Returns -1 when no book has the invoice id, otherwise the last matching row's folder.
	  Cursor cursor = mysql.rawQuery("SELECT folderID FROM "+"book"+" WHERE webID=?", new String[]{String.valueOf(bookInvoiceid)});
	  while (cursor.moveToNext()) {
	    	bookFolderId = cursor.getInt(0);
	  }
	  cursor.close();
	  return bookFolderId;
	}
  
 public  long getBookIDByPath(String bookPath)
	 {
	   long bookId=-1;
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // Returns -1 when no row matches. String.valueOf turns a null path into the text "null"
		 // before quoting.
		 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"book"+" WHERE path='"+String.valueOf(bookPath).replaceAll("'", "''")+"'",null);
		 while (cursor.moveToNext()) {
		    	bookId = cursor.getInt(0);
		 }
		 cursor.close();
		 return bookId;
	 }
   
 public synchronized boolean updateBookFolderIdByFolderId(long folderId,long newFolderId){
	    boolean boo = true;
	   	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	   	ContentValues cv = new ContentValues();
		cv.put("folderID", newFolderId);	
		String[] values={String.valueOf(folderId)};
		// Moves every book of one folder to another, for example from folder 5 to 0. Returns false
		// if the old folder held no books.
		int i =mysql.update("book", cv, "folderID=?", values);
		if(i==0)boo=false;
	    return boo;
}
 
 public synchronized void updateBookUidByFolderId(ArrayList<PageState> needModifylist,long userId){
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		try{
		   mysql.beginTransaction();
		   // For each listed folder, sets userId on all of its books in one transaction.
		   SQLiteStatement stat = mysql.compileStatement("update book set userID=? where folderID=?");
		   for(PageState bs:needModifylist){
		     stat.clearBindings();
			 stat.bindLong(1, userId);
			 stat.bindLong(2, bs.getId());
			 stat.execute();
			}
		  mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
	}

 
 /**
  * 更新文件夹下图书的用户ID
  * @param folderId 文件夹ID
  * @param uid 用户ID
  * @return
  */
 public synchronized boolean updateBookUidByFolderIdForLogin(long folderId,long uid){
	    boolean boo = true;
	   	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	   	ContentValues cv = new ContentValues();
		cv.put("userID", uid);
		String[] values={String.valueOf(folderId)};
		// Reassigns every book in the folder to uid, whatever its previous user; returns false if
		// the folder is empty.
		int i =mysql.update("book", cv, "folderID=?", values);
		if(i==0)boo=false;
	    return boo;
}
 
 public synchronized boolean updateBookInvoiceIdByUserIdOnCollected(String documentId,String invoiceId,String uid){
	    boolean boo = true;
	    SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	   	ContentValues cv = new ContentValues();
		cv.put("userID", uid);
		cv.put("webID", invoiceId);
		cv.put("type", "2");
		String[] values={String.valueOf(documentId)};
		// Converts a collected book: the row whose webID holds documentId and whose type is '5'
		// gets the new invoice id, the user and type '2'. For example, webID "123" with type 5
		// becomes webID invoiceId with type 2.
		int i =mysql.update("book", cv, "webID=? AND type='5'", values);
		if(i==0)boo=false;
	    return boo;
}
 
 public synchronized boolean updateFolderUidByIdForLogin(long folderId,long currentUserId){
	    boolean boo = true;
	   	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	   	ContentValues cv = new ContentValues();
		cv.put("userID", currentUserId);	
		String[] values={String.valueOf(folderId)};
		// Changes the owner of one folder row; returns false when the id is missing.
		int i =mysql.update("floder", cv, "id=?", values);
		if(i==0)boo=false;
	    return boo;
}
 
 public synchronized boolean updateBookUidByFolderIdAndUid(long folderId,long newUserId,String oldUserId){
	    boolean boo = true;
	   	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	   	ContentValues cv = new ContentValues();
		cv.put("userID", newUserId);	
		String[] values={String.valueOf(folderId),oldUserId};
		// Only books of the folder still owned by oldUserId move to newUserId; rows of other users
		// are left alone.
		int i =mysql.update("book", cv, "folderID=? AND userID=?", values);
		if(i==0)boo=false;	    
		return boo;
  }

 
 public synchronized void updateLocalBookFolderIdAndUidByFolderId(ArrayList<PageState> needModifylist,long userId){
		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		try{
		   mysql.beginTransaction();
		   // For each entry, local books (type 1, isCloud 0) in folder getId() move to the folder
		   // given by getOrder() and to userId. Both folder values are bound with bindDouble.
		   SQLiteStatement stat = mysql.compileStatement("update book set userID=?, folderID=? where folderID=? AND type=? AND isCloud=?");
		   for(PageState bs:needModifylist){
		     stat.clearBindings();
			 stat.bindLong(1, userId);
			 stat.bindDouble(2, bs.getOrder());
			 stat.bindDouble(3, bs.getId());
			 stat.bindString(4, "1");
			 stat.bindString(5, "0");
			 stat.execute();
			}
		  mysql.setTransactionSuccessful();
		}catch(Exception e){e.printStackTrace();}
		   finally{
		   mysql.endTransaction();
		}
	}
   
  public  String getBookPathByInvoiceid(String bookinvoiceid)
	 {
	   String bookPath="";
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // Matches any user and keeps the last matching path; returns "" when none.
		 Cursor cursor=mysql.rawQuery("SELECT path FROM "+"book"+" WHERE webID=?",new String[]{String.valueOf(bookinvoiceid)});
		 while (cursor.moveToNext()) {
			 bookPath = cursor.getString(0);
		 }
		 cursor.close();
		 return bookPath;
	 }
  
  
  public  String getBookDownLoadUrlByBookId(long bookid)
   {
	 String bookDownloadUrl="";
	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	 // Returns "" when no row exists, and null if the column is NULL.
	 Cursor cursor=mysql.rawQuery("SELECT downloadUrl FROM "+"book"+" WHERE id="+bookid,null);
	 while (cursor.moveToNext()) {
		 bookDownloadUrl = cursor.getString(0);
	 }
	 cursor.close();
	 return bookDownloadUrl;
   }
  
  public  String getBookPathByBookID(long bookid)
  {
	   String bookPath="";
	   SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	   Cursor cursor=mysql.rawQuery("SELECT path FROM "+"book"+" WHERE id="+bookid,null);
	   while (cursor.moveToNext()) {
		  bookPath = cursor.getString(0);
	   }
	   cursor.close();
	   return bookPath;
 }
  
 public  String getBookInvoiceidByID(long bookid)
	 {
	   // Starts as null, so a missing book returns null rather than "".
	   String bookInvoiceid=null;
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 Cursor cursor=mysql.rawQuery("SELECT webID FROM "+"book"+" WHERE id="+bookid,null);
		 while (cursor.moveToNext()) {
			 bookInvoiceid = cursor.getString(0);
		 }
		 cursor.close();
		 return bookInvoiceid;
	 }
	 
 public  long getFolderUserId(long folderid)
	 {
	   long userId=0;
		 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		 // Returns 0 when no folder has the id.
		 Cursor cursor=mysql.rawQuery("SELECT userID FROM "+"floder"+" WHERE id="+folderid,null);
		 while (cursor.moveToNext()) {
			 userId = cursor.getLong(0);
		 }
		 cursor.close();
		 return userId;
	 }
 
 public float getFolderMaxOrderId(){
	   float i = 0;
	   SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	   // The maximum is read with getLong, so a fractional order like 3.5 returns 3. An empty
	   // table returns 0.
	   Cursor cursor = mysql.rawQuery("SELECT MAX(orderId) FROM floder", null);
		while (cursor.moveToNext()) {
		    i = cursor.getLong(0);
		}
	   cursor.close();
	   return i;
    }
 
 public  long getContrlLogIdByTypeAndFloderId(String contrlType,long floderId)
 {
   long id=0;
	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	 // Returns 0 when no log matches; the id is read with getInt and widened.
	 Cursor cursor=mysql.rawQuery("SELECT id FROM "+"log"+" WHERE contrlType=? and fileId="+ floderId, new String[]{String.valueOf(contrlType)});
	 while (cursor.moveToNext()) {
		 id = cursor.getInt(0);
	 }
	 cursor.close();
	 return id;
 }
 
 public synchronized boolean updateBookInfo(long userId, long folderid, long bookid,String invoiceId,String orderId) {
	 boolean boo = true;
	 try {
		// Marks the book as uploaded: moves it to folderid and userId, stores the invoice id and
		// order, and sets isCloud to "1". Exceptions are caught and turn into false.
		SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("userID", userId);
		cv.put("folderID", folderid);
		cv.put("webID", invoiceId);
		cv.put("isCloud", "1");
		cv.put("orderID", orderId);
		String[] values = { String.valueOf(bookid) };
		int i = mysql.update("book", cv, "id=?", values);
		if (i == 0)
		    boo = false;
	 }catch (Exception e) {
	    e.printStackTrace();
	    boo = false;
	 }
	return boo;
 }
 
 public boolean isBookHasBookMark(long bookId){
	   boolean hasBookMark=false;
	   SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	   // The cursor table holds reading positions: type 1 is a bookmark, type 2 a selection
	   // endpoint, and type 3 the last-read position.
	   Cursor cursor=mysql.rawQuery("SELECT id FROM "+"cursor"+" WHERE type='1' AND bookId="+bookId,null);
	   while(cursor.moveToNext()){
		   hasBookMark=true;
	   }
	   cursor.close();
	   return hasBookMark;
 }
 
 public synchronized void delBookMark(long id) {
	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	 // Deletes one cursor row by id, whatever its type.
	 mysql.delete("cursor", "id=?", new String[]{""+id});
 }
 
 
 public CursorEntity getLastTimeRead(long bookId){//获取最后一次阅读记录
   CursorEntity cursorEntity=null;
   SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
   // moveToLast takes the final row of an unordered query, so with several type-3 rows the choice
   // depends on SQLite's row order; delOldLastTimeRead removes them all. Columns are id, filePart,
   // paraIndex, paraOffset, content, type, bookId.
   Cursor cursor = mysql.rawQuery("SELECT * FROM "+"cursor"+" WHERE bookId="+bookId+" AND type=3", null);
   if(cursor.moveToLast()) {
   	    cursorEntity=new CursorEntity();
		cursorEntity.setID(cursor.getInt(0));
		cursorEntity.setFilePart(cursor.getInt(1));
		cursorEntity.setParaIndex(cursor.getInt(2));
		cursorEntity.setParaOffset(cursor.getInt(3));
		cursorEntity.setContent(cursor.getString(4));
		cursorEntity.setType(cursor.getInt(5));
		cursorEntity.setBookId(cursor.getInt(6));
  }
  cursor.close();
  return cursorEntity;
 }
 
 public void delOldLastTimeRead(long bookId) {
	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	 // Deletes every last-read row of the book; bookmarks and selection endpoints stay.
	 mysql.delete("cursor", "bookId=? AND type=?", new String[] { "" + bookId,"3"});
 }
	  

 public synchronized void insertBookMark(long bookId,int filePart,int paraIndex,int paraOffset,String content){
  // Stores a bookmark as type 1 with the current time in milliseconds, which getBookMarkLists
  // sorts on.
  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
  ContentValues cv = new ContentValues();
  cv.put("content", content);
  cv.put("filePart", filePart);
  cv.put("paraIndex", paraIndex);
  cv.put("paraOffset", paraOffset);
  cv.put("type", 1);
  cv.put("bookId", bookId);
  cv.put("time", System.currentTimeMillis());
  mysql.insert("cursor", null, cv);
}
 
 public ArrayList<CursorEntity> getBookMarkLists(long bookId){
   ArrayList<CursorEntity> list=new ArrayList<CursorEntity>();
   SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
   // Column 7 holds the time written by insertBookMark, so the descending order puts the newest
   // bookmark first.
   Cursor cursor = mysql.rawQuery("SELECT * FROM "+"cursor"+" WHERE bookId="+bookId+" AND type=1 ORDER BY time DESC", null);
   // 最新的书签放在最前面
   while(cursor.moveToNext()){
	    CursorEntity cursorEntity=new CursorEntity();
		cursorEntity.setID(cursor.getInt(0));
		cursorEntity.setFilePart(cursor.getInt(1));
		cursorEntity.setParaIndex(cursor.getInt(2));
		cursorEntity.setParaOffset(cursor.getInt(3));
		cursorEntity.setContent(cursor.getString(4));
		cursorEntity.setType(cursor.getInt(5));
		cursorEntity.setBookId(cursor.getInt(6));
		cursorEntity.setTime(cursor.getLong(7));
		list.add(cursorEntity);
  }
  cursor.close();
  return list;
 }
 
 public void delAllOldBookMarks(long bookId) {
	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	 // Removes all bookmarks of the book; selection endpoints (type 2) and last-read rows stay.
	 mysql.delete("cursor", "bookId=? AND type=?", new String[] { "" + bookId,"1"});
 }
	  
 public synchronized void insertSelection(int filePart,int STparaIndex,int STparaOffset,int EDparaIndex,int EDparaOffset,long bookId , 
	      String content , String digestContent){
      // A highlight is three rows: two type-2 cursor rows for the start and end in the same
      // filePart, and a selection row linking their ids. The inserts are not in a transaction;
      // insert returns -1 on failure, and that -1 would be stored as the link.
      SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
      
      ContentValues cv = new ContentValues();
  	  cv.put("filePart",filePart);
  	  cv.put("paraIndex", STparaIndex);
  	  cv.put("paraOffset", STparaOffset);
  	  cv.put("type", 2);
  	  cv.put("bookId", bookId);
  	  cv.put("time", System.currentTimeMillis());
  	  long startID=mysql.insert("cursor", null, cv);
      
  	ContentValues cv1= new ContentValues();
	  cv1.put("filePart", filePart);
	  cv1.put("paraIndex", EDparaIndex);
	  cv1.put("paraOffset", EDparaOffset);
	  cv1.put("type", 2);
	  cv1.put("bookId", bookId);
	  cv1.put("time", System.currentTimeMillis());
   	  long endID=mysql.insert("cursor", null, cv1);
   	  
   	  ContentValues cv2= new ContentValues();
   	  cv2.put("bookId", bookId);
   	  cv2.put("content", content );
   	  cv2.put("digestContent", digestContent );
   	  cv2.put("endCursorId", endID );
   	  cv2.put("startCursorId", startID );
   	  mysql.insert("selection", null, cv2);
  }

 public synchronized void deleteSelectionContent(long id) {
	 SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	 // Removes the selection row only; its two type-2 cursor rows stay in the cursor table.
	 mysql.delete("selection", "id=?", new String[]{""+id});
 }
 
 public ArrayList<SelectionEntity> getSelectionLists(long bookId){
	   ArrayList<SelectionEntity> list=new ArrayList<SelectionEntity>();
	   SQLiteDatabase mysql = mMySqlitDatabase.getWritableDatabase();
	   // Column order is id, startCursorId, endCursorId, bookId, content, digestContent.
	   Cursor cursor = mysql.rawQuery("SELECT * FROM "+"selection"+" WHERE bookId="+bookId, null);
	   while(cursor.moveToNext()){
		   SelectionEntity selectionEntity=new SelectionEntity();
		   selectionEntity.setID(cursor.getInt(0));
		   selectionEntity.setStartID(cursor.getInt(1));
		   selectionEntity.setEndID(cursor.getInt(2));
		   selectionEntity.setBookID(cursor.getInt(3));
		   selectionEntity.setContent(cursor.getString(4));
		   selectionEntity.setDigestContent(cursor.getString(5));
		   // Runs one extra query per endpoint. When a linked cursor row is missing, the start or
		   // end stays unset on the entity.
		   Cursor cursorStart=mysql.rawQuery("SELECT * FROM "+"cursor"+" WHERE id="+selectionEntity.getStartID(), null);
		   if(cursorStart.moveToNext()){
			   CursorEntity cursorEntity=new CursorEntity();
			   cursorEntity.setID(cursorStart.getInt(0));
			   cursorEntity.setFilePart(cursorStart.getInt(1));
			   cursorEntity.setParaIndex(cursorStart.getInt(2));
			   cursorEntity.setParaOffset(cursorStart.getInt(3));
			   cursorEntity.setContent(cursorStart.getString(4));
			   cursorEntity.setType(cursorStart.getInt(5));
			   cursorEntity.setBookId(cursorStart.getInt(6));
			   cursorEntity.setTime(cursorStart.getLong(7));
			   selectionEntity.setStartCursor(cursorEntity);
		   }
		   cursorStart.close();
		   
		   Cursor cursorEnd=mysql.rawQuery("SELECT * FROM "+"cursor"+" WHERE id="+selectionEntity.getEndID(), null);
		   if(cursorEnd.moveToNext()){
			   CursorEntity cursorEntity=new CursorEntity();
			   cursorEntity.setID(cursorEnd.getInt(0));
			   cursorEntity.setFilePart(cursorEnd.getInt(1));
			   cursorEntity.setParaIndex(cursorEnd.getInt(2));
			   cursorEntity.setParaOffset(cursorEnd.getInt(3));
			   cursorEntity.setContent(cursorEnd.getString(4));
			   cursorEntity.setType(cursorEnd.getInt(5));
			   cursorEntity.setBookId(cursorEnd.getInt(6));
			   cursorEntity.setTime(cursorEnd.getLong(7));
			   selectionEntity.setEndCursor(cursorEntity);
		   }
		   cursorEnd.close();
		   list.add(selectionEntity);
	   }
	   cursor.close();
	   return list;
  }
 
 public  ArrayList<TOCEntity> getTOCLists(long bookId){
     ArrayList<TOCEntity> list=new ArrayList<TOCEntity>();
   	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
   	 // Column order is id, bookId, content, level, chapterIndex, paragraphIndexInChapter,
   	 // stringIndexInParagraph; rows arrive in SQLite's order.
   	 Cursor cursor=mysql.rawQuery("SELECT * FROM "+"toc"+" WHERE bookId="+bookId,null);
   	 while (cursor.moveToNext()) {
	    TOCEntity toc = new TOCEntity();
  	    toc.setId(cursor.getLong(0));
  	    toc.setBookId(cursor.getLong(1));
  	    toc.setContent(cursor.getString(2));
  	    toc.setLevel(cursor.getInt(3));
  	    toc.setChapterIndex(cursor.getInt(4));
  	    toc.setParagraphIndexInChapter(cursor.getInt(5));
  	    toc.setStringIndexInParagraph(cursor.getInt(6));
  	    list.add(toc);
   	  }
   	cursor.close();
   	 return list;
}
   
 public synchronized void insertTOC(long bookId,ArrayList<TOCEntity> list){
  		SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
  		try{
  		   mysql.beginTransaction();
  		   // Position 1 is left NULL. A null content string throws in bindString and rolls back
  		   // the whole list.
  		   SQLiteStatement stat = mysql.compileStatement("INSERT INTO " + "toc" + " VALUES(?,?,?,?,?,?,?)");
  		   for(TOCEntity toc:list){
  		     stat.clearBindings();
  			 stat.bindLong(2, bookId);
   			 stat.bindString(3,toc.getContent());
  			 stat.bindLong(4, toc.getLevel());
  			 stat.bindLong(5, toc.getChapterIndex());
  			 stat.bindLong(6, toc.getParagraphIndexInChapter());
  			 stat.bindLong(7, toc.getStringIndexInParagraph());
  			 stat.executeInsert();
  	       }
  		  mysql.setTransactionSuccessful();//设置事务标志是成功的，如果没有调用这个语句，则下面的事务处理。（回滚）
  		}catch(Exception e){e.printStackTrace();}
  		   finally{
  		   mysql.endTransaction();
  		}
	
 }
 
 public synchronized void deleteTOC(long bookId){
    // Deletes every toc row of the book; pair it with insertTOC to rebuild a table of contents.
    mMySqlitDatabase.getWritableDatabase().delete("toc", "bookId=?", new String[] { String.valueOf(bookId) });
 }

 public synchronized boolean isHaveTOC(long bookId){
    boolean boo=false;
    SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
    // Returns true once any toc row exists for the book.
    Cursor cursor=mysql.rawQuery("SELECT id FROM "+"toc"+" WHERE bookId="+bookId,null);
    while (cursor.moveToNext()) {
    	boo=true;
    }
  	 cursor.close();
     return boo;
 }
 
 /**
  * 文件夹是否含有图书
  * @param userid
  * @param folderid
  * @return
  */
 public synchronized boolean isFolderHasBooks(long userid,long folderid){
	    boolean boo=false;
	    SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	    // Both ids are longs concatenated as numbers; returns true when the user has any book in
	    // that folder.
	    Cursor cursor=mysql.rawQuery("SELECT id FROM book WHERE userID="+userid+" AND folderID="+folderid,null);
	    while(cursor.moveToNext()){
	    	boo=true;
	    }
	    cursor.close();
	    return boo;
 }
 
 public boolean isBookDownLoadWithInvoiceid(String bookinvoiceid,String uid){
	 boolean isDownLoad=false;
	  SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	  // Returns true if any of the user's rows with that invoice id has isCloud "1".
	  Cursor cursor=mysql.rawQuery("SELECT isCloud FROM book WHERE webID=? AND userID=?",new String[]{String.valueOf(bookinvoiceid),String.valueOf(uid)});
	  while(cursor.moveToNext()){
		 if(cursor.getString(0).equals("1")){
	    	isDownLoad=true;
		 }
	    }
	    cursor.close();
	    return isDownLoad;
}
 
 public synchronized long insertEventData(EventData event) {
	 	SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
		long id=-1;
		try{
		  mysql.beginTransaction();
		  // A single insert wrapped in a transaction, with position 1 left NULL. Returns the row
		  // id, or -1 if a getter returned null (bindString throws) or the insert failed.
		  SQLiteStatement stat = mysql.compileStatement("INSERT INTO EventData VALUES(?,?,?,?,?,?)");
		     stat.clearBindings();
		     stat.bindString(2, event.getType());
		     stat.bindString(3, event.getUid());	
		     stat.bindString(4, event.getBook_id());
		     stat.bindString(5, event.getLocal_book());	
		     stat.bindString(6, event.getDocument_id());
		     id=stat.executeInsert();
		  mysql.setTransactionSuccessful();//设置事务标志是成功的，如果没有调用这个语句，则下面的事务处理。（回滚）
		  }catch(Exception e){e.printStackTrace();}
		  finally{
		    mysql.endTransaction(); 
		}
		return id;
}

 public  ArrayList<EventData>  getAllEventDataList()
 {
	 SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
	 ArrayList<EventData>eventDataList=new ArrayList<EventData>();
	 EventData eventData;
	 String sql = "SELECT * from EventData";
	 // Fields are read by column name (type, uid, bookID, localBook, documentID), matching the
	 // positional insert in insertEventData.
	 Cursor cursor=mysql.rawQuery(sql,null);
	 
	  while (cursor.moveToNext()) {
		 eventData=new EventData();
		 	eventData.setType(cursor.getString(cursor.getColumnIndex("type")));
		 	eventData.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		 	eventData.setBook_id(cursor.getString(cursor.getColumnIndex("bookID")));
		 	
		 	eventData.setLocal_book((cursor.getString(cursor.getColumnIndex("localBook"))));
		 	eventData.setDocument_id(cursor.getString(cursor.getColumnIndex("documentID")));
		 eventDataList.add(eventData);
	 }
	 cursor.close();	 
	return eventDataList;
 }
 
 /**
  * 清空表event
  */
 public void clearEventDataTable(){
   // Empties the table, then resets its counter so new ids start from 1 again.
   String sql = "DELETE FROM EventData;";
   SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
   mysql.execSQL(sql);
   revertSeq();
 }
 
 
 /**
  * 重置自增长为0
  */
 private void revertSeq(){
   // sqlite_sequence holds the AUTOINCREMENT counters, and seq 0 means the next EventData row gets
   // id 1. If EventData has no entry there, the update matches nothing.
   String sql = "update sqlite_sequence set seq=0 where name='EventData'";
   SQLiteDatabase mysql=mMySqlitDatabase.getWritableDatabase();
   mysql.execSQL(sql);
 }
 
    //--数据库列名--
    public final static String BookTabeColm="id, path, name, type, isCloud, userID, folderID, webID, orderID, bookStar, picUrl, downloadUrl, lastOpenTime, purchasedID, purchasedOrderID, documentID";
}
