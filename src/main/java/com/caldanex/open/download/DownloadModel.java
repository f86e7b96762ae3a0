/*
 * Maps DownloadFileInfo records to and from rows of a content provider table, reached through a
 * URI built from the app package name, and serves as the DBModel used by DownloadService. Writes
 * turn a record into ContentValues with setContentValues and send them to the resolver. Update and
 * delete use a per-row URI ending in the id. Reads run a query and turn each row back into a
 * record with setFileInfoFromCursor. The URI and the category are static, so every instance shares
 * them.
 */
package com.caldanex.open.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.caldanex.open.util.DBModel;

import java.util.ArrayList;
import java.util.List;

public class DownloadModel implements DBModel{
	public static String DOWNLOAD = "download";

	/**
	 * Column names of the download table; _ID and RANGE are read by setFileInfoFromCursor but not
	 * written by setContentValues.
	 */
	public static String _ID = "_id", FILENAME = "filename",
			DOWNLOAD_PATH = "download_path", LOCAL_PATH = "local_path",
			COUNT_SIZE = "count_size", CURRENT_SIZE = "current_size",
			START_DATE = "start_date", DOWNLOAD_STATUS = "download_status",
			POSTFIX = "postfix", SPEED = "speed",//ContentValues不存此項
			DOWNLOAD_START_TIME = "download_start_time", DOWNLOAD_END_TIME = "download_end_time",
			CONTENT_TYPE = "content_type", RANGE = "range";
	private Context mContext;
	private ContentResolver mCResolver; 

	private static String mUri;
	
	private static String mCategory;

	public String getmCategory() {
		return mCategory;
	}

	/**
	 * Writes the static field, so the category changes for every instance.
	 */
	public void setmCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public DownloadModel(Context context){
		this.mContext = context;
		if(mUri == null || "".equals(mUri))
			mUri = "content://"+context.getPackageName()+".authority/"+DOWNLOAD;
		mCResolver = mContext.getContentResolver();
	}
	
	public Uri save(DownloadFileInfo asyncFileInfo){
		Uri uri = Uri.parse(mUri);
		ContentValues values = new ContentValues();
		this.setContentValues(asyncFileInfo, values);
		// DownloadService treats a null result from this insert as a failed save.
		Uri resultUri=  mCResolver.insert(uri, values);
		return resultUri;
	}

	public int update(DownloadFileInfo asyncFileInfo) {
		// Targets one row by appending the id, e.g. id 7 gives .../download/7, with no selection;
		// returns the row count the provider reports.
		Uri uri = Uri.parse(mUri+"/"+asyncFileInfo.getId());
		ContentValues values = new ContentValues();
		this.setContentValues(asyncFileInfo, values);
		return mCResolver.update(uri, values, null, null);
	}

	public int delete(DownloadFileInfo asyncFileInfo) {
		Uri uri = Uri.parse(mUri+"/"+asyncFileInfo.getId());
		return mCResolver.delete(uri, null, null);
	}

	/**
	 * Counts rows matching both filename and postfix as bound arguments; a null cursor yields 0,
	 * and any returned cursor is closed.
	 */
	public int getCount(String filename, String postfix){
		Uri uri = Uri.parse(mUri+"/");
		Cursor cursor = mCResolver.query(uri, null, FILENAME+" = ? and "+POSTFIX+" = ?", new String[]{filename, postfix}, null); 
		if(cursor == null)
			return 0;
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	
	public int deleteByUrl(String url){
		Uri uri = Uri.parse(mUri+"/");
		return mCResolver.delete(uri, DOWNLOAD_PATH+" = ?", new String[]{url});
	}
	
	public int deleteAllUncompleted(){
		Uri uri = Uri.parse(mUri+"/");
		// The COMPLETED id is concatenated into the selection, so every row whose status differs
		// from it is deleted.
		return mCResolver.delete(uri, DOWNLOAD_STATUS+" != "+TaskStatus.COMPLETED.getId(), null);
	}
	
	/**
	 * Returns only the first row whose download path equals the url, or null if none matches.
	 */
	public DownloadFileInfo query(String url){
		Uri uri = Uri.parse(mUri+"/");
		Cursor cursor = mCResolver.query(uri, null, DOWNLOAD_PATH+" = ? ", new String[]{url},null);
		return cursorToDownloadFileInfo(cursor);
	}
	
	public DownloadFileInfo query(int id){
		Uri uri = Uri.parse(mUri+"/"+id);
		Cursor cursor = mCResolver.query(uri, null, null, null, null);
		return cursorToDownloadFileInfo(cursor);
	}
	
	public Cursor queryReturnCursor(){
		Uri uri = Uri.parse(mUri);
		return mCResolver.query(uri, null,null, null, null);
	}
	
	public List queryExceptDownloadStatus(int status, String orderby){
		Uri uri = Uri.parse(mUri);
		// The status is bound as text, e.g. 2 becomes "2"; orderby passes through as the sort
		// clause.
		return cursorToDownloadFileInfoList(mCResolver.query(uri, null, DOWNLOAD_STATUS+" != ?", new String[]{status+""}, orderby));
	}
	
	public List queryByDownloadStatus(int status){
		Uri uri = Uri.parse(mUri);
		return cursorToDownloadFileInfoList(mCResolver.query(uri, null, DOWNLOAD_STATUS+" = ?", new String[]{status+""}, DOWNLOAD_START_TIME+" desc"));
	}
	
	public List query(String orderby, String pattern){
		Uri uri = Uri.parse(mUri);
		// The sort clause is orderby and pattern joined by a space, e.g. "start_date" and "desc"
		// give "start_date desc".
		return cursorToDownloadFileInfoList(mCResolver.query(uri, null, null, null, orderby+" "+pattern));
	}
	
	public List query(){
		Uri uri = Uri.parse(mUri);
		return cursorToDownloadFileInfoList(mCResolver.query(uri, null, null, null, null));
	}
	
	private List cursorToDownloadFileInfoList(Cursor cursor){
		List dfList = new ArrayList();
		try {
			// Walks every row in order and closes the cursor even when a row fails to convert.
			while(cursor.moveToNext()){
				dfList.add(setFileInfoFromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return dfList;
	}
	
	/**
	 *取出数据库中数据  
	 * @param cursor
	 * @return DownloadFileInfo
	 */
	private DownloadFileInfo cursorToDownloadFileInfo(Cursor cursor) {
		DownloadFileInfo df = null;
		try {
			// Converts only the first row; with no rows, or if reading throws, the exception is
			// printed and null is returned.
			if(cursor.moveToNext()){
				df = setFileInfoFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null)
				cursor.close();
		}
		return df;
	}

	/**
	 * 设置数据库值到DownloadInfo对象中 
	 * @param cursor
	 * @return
	 */
	private DownloadFileInfo setFileInfoFromCursor(Cursor cursor){
		DownloadFileInfo df = new DownloadFileInfo();
		// Each column is looked up by name, so table column order does not matter; start and end
		// time come back as strings, start date as a long.
		df.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
		df.setCountSize(cursor.getLong(cursor.getColumnIndex(COUNT_SIZE)));
		df.setCurrentSize(cursor.getLong(cursor.getColumnIndex(CURRENT_SIZE)));
		df.setDownloadPath(cursor.getString(cursor.getColumnIndex(DOWNLOAD_PATH)));
		df.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATUS)));
		df.setFileName(cursor.getString(cursor.getColumnIndex(FILENAME)));
		df.setLocalPath(cursor.getString(cursor.getColumnIndex(LOCAL_PATH)));
		df.setStartDate(cursor.getLong(cursor.getColumnIndex(START_DATE)));
		df.setRange(cursor.getInt(cursor.getColumnIndex(RANGE)));
		df.setPostfix(cursor.getString(cursor.getColumnIndex(POSTFIX)));
		df.setStartTime(cursor.getString(cursor.getColumnIndex(DOWNLOAD_START_TIME)));
		df.setEndTime(cursor.getString(cursor.getColumnIndex(DOWNLOAD_END_TIME)));
		df.setcontentType(cursor.getString(cursor.getColumnIndex(CONTENT_TYPE)));
		return df;
	}
	
	
	
	public void setContentValues(DownloadFileInfo df, ContentValues values){
		values.put(DownloadModel.FILENAME, df.getFileName());
		values.put(DownloadModel.DOWNLOAD_PATH, df.getDownloadPath());
		values.put(DownloadModel.LOCAL_PATH, df.getLocalPath());
		values.put(DownloadModel.COUNT_SIZE, df.getCountSize());
		values.put(DownloadModel.CURRENT_SIZE, df.getCurrentSize());
		values.put(DownloadModel.START_DATE, df.getStartDate());
		values.put(DownloadModel.CONTENT_TYPE, df.getContentType());
		values.put(DownloadModel.DOWNLOAD_STATUS, df.getDownloadStatus());
		values.put(DownloadModel.POSTFIX, df.getPostfix());
		values.put(DownloadModel.DOWNLOAD_START_TIME, df.getStartTime());
		values.put(DownloadModel.DOWNLOAD_END_TIME, df.getEndTime());
	}

	/**
	 * These DBModel overrides cast to DownloadFileInfo, so any other object type throws
	 * ClassCastException.
	 */
	@Override
	public int delete(Object obj) {
		return delete((DownloadFileInfo) obj);
	}

	@Override
	public Uri save(Object obj) {
		return save((DownloadFileInfo) obj);
	}

	@Override
	public int update(Object object) {
		return update((DownloadFileInfo) object);
	}
	
}
