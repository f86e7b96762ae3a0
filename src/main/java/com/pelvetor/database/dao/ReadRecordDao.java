/*
 * Keeps one shared DAO over ReadRecord.db, opened through FontMsgDatabaseHelper, for last-read
 * locations, bookmarks and font list rows. getInstance creates it on first use. close releases the
 * helper and clears the shared reference, so the next getInstance builds a fresh one. All writers
 * are synchronized on the instance, and bookmark changes are announced on uri. Readers map columns
 * by position, so they depend on the column order in TableStructure's create methods.
 */
package com.pelvetor.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.storage.FontMsgDatabaseHelper;
import com.pelvetor.database.TableStructure;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide access to ReadRecord.db through FontMsgDatabaseHelper, covering the readlocation,
 * bookmark and fontlist tables. Rows travel as maps keyed by column name, with the primary key
 * under "ID".
 */
public class ReadRecordDao {
	private static ReadRecordDao readRecordDao = null;
	/**
	 * The content URI passed to notifyChange after a bookmark insert or a successful delete, so
	 * observers registered on it can reload.
	 */
	public static Uri uri = Uri.parse("content://com.pelvetor.bookmark");
	private FontMsgDatabaseHelper readRecordHelper;
	private Context context;
	private static final int DATABASE_VERSION = 9;
	
	
	/**
	 * Private, so getInstance is the only way to obtain the DAO; both the context and the helper
	 * use the application object.
	 */
	private ReadRecordDao(){
		context = DocinApplication.getInstance();
		readRecordHelper = new FontMsgDatabaseHelper(DocinApplication.getInstance(), "ReadRecord.db",
				null, DATABASE_VERSION);
	}
	
	
	
	public static synchronized ReadRecordDao getInstance(){
		if (readRecordDao == null) {
			readRecordDao = new ReadRecordDao();
		}
		return readRecordDao;
	}
	
	/**
	 * Once this returns, this object's helper is null and any later call on it throws
	 * NullPointerException; callers must go back through getInstance.
	 */
	public synchronized void close(){
		readRecordHelper.close();
		readRecordHelper = null;
		readRecordDao = null;
	}
	
	/**
	 * 插入或者更新 最后阅读位置
	 * @param map 
	 */
	public synchronized  void setLastTimeReadLocation(HashMap<String,Object> map){
		SQLiteDatabase sqLiteDatabase = readRecordHelper.getWritableDatabase();
		boolean bExist = false;
		// The map must hold Long values for bookID, accountID, serverID, createTime (insert only)
		// and modifyTime, and Integer values for isDelete and doNotNeedUpdate. A missing key fails
		// on unboxing, and a wrong boxed type throws ClassCastException.
		long bookID = (long) map.get("bookID");
		long accountID = (long) map.get("accountID");
		long serverID = (long) map.get("serverID");
		// A row counts as existing when bookID, accountID and serverID all match. For example,
		// bookID 12, accountID 3, serverID 0 updates any row with that triple, while serverID 5
		// for the same book and account inserts a second row.
		Cursor cursor = sqLiteDatabase.rawQuery(
				"SELECT  id FROM readlocation WHERE bookID=" + bookID + " AND accountID=" + accountID + " AND serverID="+serverID, null); 
		while (cursor.moveToNext()) {
			bExist  = true;
			break;
		}
		ContentValues contentValues = new ContentValues();
		// The update rewrites only the changeable fields and leaves createTime and the three key
		// columns as first inserted.
		if (bExist) {
			contentValues.put(TableStructure.Table_ReadLocation_IsDelete, (int)map.get("isDelete"));
			contentValues.put(TableStructure.Table_ReadLocation_DoNotNeedUpdate, (int) map.get("doNotNeedUpdate"));
			contentValues.put(TableStructure.Table_ReadLocation_ModifyTime, (long) map.get("modifyTime"));
			contentValues.put(TableStructure.Table_ReadLocation_ReadInfo, (String) map.get("readInfo"));
			contentValues.put(TableStructure.Table_ReadLocation_DeviceInfo, (String) map.get("deviceInfo"));
			String[] whereArgs = {String.valueOf(bookID), String.valueOf(accountID), String.valueOf(serverID)};
			sqLiteDatabase.update(TableStructure.Table_ReadLocation_Name, contentValues, TableStructure.Table_ReadLocation_BookID + "=? AND " +
					TableStructure.Table_ReadLocation_AccountID + "=? AND " + TableStructure.Table_ReadLocation_ServerID + "=?", whereArgs);
		} else {
			contentValues.put(TableStructure.Table_ReadLocation_ServerID, serverID);
			contentValues.put(TableStructure.Table_ReadLocation_BookID, bookID);
			contentValues.put(TableStructure.Table_ReadLocation_AccountID, accountID);
			contentValues.put(TableStructure.Table_ReadLocation_IsDelete, (int)map.get("isDelete"));
			contentValues.put(TableStructure.Table_ReadLocation_DoNotNeedUpdate, (int) map.get("doNotNeedUpdate"));
			contentValues.put(TableStructure.Table_ReadLocation_CreateTime, (long) map.get("createTime"));
			contentValues.put(TableStructure.Table_ReadLocation_ModifyTime, (long) map.get("modifyTime"));
			contentValues.put(TableStructure.Table_ReadLocation_ReadInfo, (String) map.get("readInfo"));
			contentValues.put(TableStructure.Table_ReadLocation_DeviceInfo, (String) map.get("deviceInfo"));
			sqLiteDatabase.insert(TableStructure.Table_ReadLocation_Name, null, contentValues);
		}
		cursor.close();
		
	}
	
	/**
	 * 根据book的id,获取最后阅读位置
	 * @param bookID
	 * @return
	 */
	public HashMap<String,Object> getLastTimeReadLocation(long bookID){
		 HashMap<String,Object> map = null;
		SQLiteDatabase sqLiteDatabase = readRecordHelper.getWritableDatabase();
		// Filters on bookID alone, so rows of any account or server match; with no ORDER BY,
		// moveToLast takes whichever row SQLite returns last, and null comes back when none match.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM readlocation WHERE bookID=" + bookID, null);
		if (cursor.moveToLast()) {
			map = new HashMap<String, Object>();
			// Indexes 0 to 9 follow CreateReadLocationTable; the primary key goes under "ID" and
			// the other fields under their column-name constants.
			map.put("ID", cursor.getInt(0));
			map.put(TableStructure.Table_ReadLocation_ServerID, cursor.getLong(1));
			map.put(TableStructure.Table_ReadLocation_BookID, cursor.getLong(2));
			map.put(TableStructure.Table_ReadLocation_AccountID, cursor.getLong(3));
			map.put(TableStructure.Table_ReadLocation_IsDelete, cursor.getInt(4));
			map.put(TableStructure.Table_ReadLocation_DoNotNeedUpdate, cursor.getInt(5));
			map.put(TableStructure.Table_ReadLocation_CreateTime, cursor.getLong(6));
			map.put(TableStructure.Table_ReadLocation_ModifyTime, cursor.getLong(7));
			map.put(TableStructure.Table_ReadLocation_ReadInfo, cursor.getString(8));
			map.put(TableStructure.Table_ReadLocation_DeviceInfo, cursor.getString(9));		
		}
		cursor.close();
		return map;	
	}
	
	public boolean isBookMarkExist(String readInfo,long userId) {
		boolean bool = false;
		SQLiteDatabase sqLiteDatabase = readRecordHelper.getWritableDatabase();
		// String.valueOf turns a null readInfo into the text "null", so a null argument never
		// matches a SQL NULL column.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT id FROM bookmark WHERE readInfo=? AND accountID=?",
				new String[]{String.valueOf(readInfo), String.valueOf(userId)});
		while (cursor.moveToNext()) {
			bool = true;
			break;
		}
		cursor.close();
		return bool;
	}
	
	/**
	 * Returns -1 without writing when this account already has a bookmark with the same readInfo
	 * in any book; otherwise it returns the insert result, which is also -1 if the insert fails.
	 * The check and the insert run under the same instance lock.
	 */
	public synchronized long insertBookMark(HashMap<String,Object> map){
		long rowID = -1;
		if (isBookMarkExist((String)map.get(TableStructure.Table_BookMark_ReadInfo),
				(long)map.get(TableStructure.Table_BookMark_AccountID))) {
			return rowID;
		}
		SQLiteDatabase sqLiteDatabase = readRecordHelper.getWritableDatabase();		
		ContentValues contentValues = new ContentValues();
		contentValues.put(TableStructure.Table_BookMark_ServerID, (long) map.get("serverID"));
		contentValues.put(TableStructure.Table_BookMark_BookID, (long)map.get("bookID"));
		contentValues.put(TableStructure.Table_BookMark_AccountID, (long) map.get("accountID"));
		contentValues.put(TableStructure.Table_BookMark_IsDelete, (int) map.get("isDelete"));
		contentValues.put(TableStructure.Table_BookMark_DoNotNeedUpdate, (int) map.get("doNotNeedUpdate"));
		contentValues.put(TableStructure.Table_BookMark_CreateTime, (long) map.get("createTime"));
		contentValues.put(TableStructure.Table_BookMark_ModifyTime, (long) map.get("modifyTime"));
		contentValues.put(TableStructure.Table_BookMark_ReadInfo, (String)map.get("readInfo"));
		rowID=  sqLiteDatabase.insert(TableStructure.Table_BookMark_Name, null, contentValues);
		// Notifies after every insert attempt that passed the duplicate check.
		context.getContentResolver().notifyChange(uri, null);
		return rowID;
	}
	
	/**
	 * 删除书签
	 * @param id
	 */
	public synchronized boolean delBookMark(long id){
		boolean bool = true;
		SQLiteDatabase sqLiteDatabase = readRecordHelper.getWritableDatabase();	
		// id is the primary key, so zero or one row is deleted, and true plus a notification
		// follow only when exactly one row went.
		int i = sqLiteDatabase.delete(TableStructure.Table_BookMark_Name, TableStructure.Table_BookMark_Id + "=?", new String[]{""+id});
		if (i == 1) {
			context.getContentResolver().notifyChange(uri, null);
		} else {
			bool = false;
		}
		return bool;
	}
	
	/**
	 * 获取所有书签
	 * @param bookID
	 * @return
	 */
	public ArrayList<HashMap<String,Object>> getAllBookMarks(long bookID){
		SQLiteDatabase sqLiteDatabase = readRecordHelper.getWritableDatabase();	
		ArrayList<HashMap<String,Object>> arrayLish=new ArrayList<HashMap<String,Object>>();
		// Returns bookmarks of every account for the book, with indexes 0 to 8 following
		// CreateBookMarkTable; the list is empty, not null, when none exist.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM bookmark WHERE bookID=" + bookID, null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ID", cursor.getInt(0));
			map.put(TableStructure.Table_BookMark_ServerID, cursor.getLong(1));
			map.put(TableStructure.Table_BookMark_BookID, cursor.getLong(2));
			map.put(TableStructure.Table_BookMark_AccountID, cursor.getLong(3));
			map.put(TableStructure.Table_BookMark_IsDelete, cursor.getInt(4));
			map.put(TableStructure.Table_BookMark_DoNotNeedUpdate, cursor.getInt(5));
			map.put(TableStructure.Table_BookMark_CreateTime, cursor.getLong(6));
			map.put(TableStructure.Table_BookMark_ModifyTime, cursor.getLong(7));
			map.put(TableStructure.Table_BookMark_ReadInfo, cursor.getString(8));
			arrayLish.add(map);
		}
		cursor.close();
		return arrayLish;
		
	}
		
	/**
	 * 插入字体数据
	 * @param map
	 * @return
	 */
	public synchronized long insertFontInfo(HashMap<String,Object> map){		
		// There is no duplicate check, so each call adds a new row; it returns the row id, or -1
		// on failure, and sends no notification.
		SQLiteDatabase sqLiteDatabase = readRecordHelper.getWritableDatabase();	
		ContentValues contentValues = new ContentValues();
		contentValues.put(TableStructure.Table_FontList_FontName,(String) map.get("fontName"));
		contentValues.put(TableStructure.Table_FontList_FontId, (String) map.get("fontId"));
		long rowID = sqLiteDatabase.insert(TableStructure.Table_FontList_Name, null, contentValues);
		return rowID;		
	}
	
	/**
	 * 获取字体列表
	 * @return
	 */
	public ArrayList<HashMap<String,Object>> getFontList(){
		SQLiteDatabase sqLiteDatabase = readRecordHelper.getWritableDatabase();
		ArrayList<HashMap<String,Object>> arrayLish=new ArrayList<HashMap<String,Object>>();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM fontlist", null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ID", cursor.getInt(0));
			map.put(TableStructure.Table_FontList_FontName, cursor.getString(1));
			map.put(TableStructure.Table_FontList_FontId, cursor.getString(2));
			arrayLish.add(map);
		}
		cursor.close();
		return arrayLish;		
	}
}
