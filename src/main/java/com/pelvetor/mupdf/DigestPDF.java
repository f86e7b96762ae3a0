/*
 * Models a PDF highlight (digest) with its page, highlight rectangles, colour, note text and sync
 * flags, and moves it between three forms: a JSON object for the server (parseToJson/parseJson), a
 * row of the SQLite table pdfnote (the nested DAOOpearator), and the live list a PageView shows.
 * Rectangles are stored as one string, written by getLinesStr and read back by parseLines, in both
 * the JSON and the digestLines column. add, delete and update keep the PageView list and the
 * database in step. Deletion is logical: the row is marked deleted and pending upload so a later
 * sync can send it.
 */
package com.pelvetor.mupdf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.storage.NoteDatabaseHelper;

import util.AppContext;

public class DigestPDF {

	/** 本地摘要id */
	public long localId;
	/**书籍id*/
	public long bookId;
	/**摘要所在页签*/
	public int pageIndex;
	/**导航摘要行头点坐标 pdf体系 */
	public List<RectF> lines;
	/**摘要内容 */
	public String content;
	/**摘要画笔颜色 */
	public int lineColor;
	/**批注*/
	public String noteContent;
	/**服务端id*/
	public long serverId;
	/**所属账号名称*/
	public String accountId;
	/**摘要创建时间*/
	public long createTime;
	/**摘要修改时间*/
	public long modifyTime;
	/**摘要是否被删除*/
	public int isDelete;
	/**摘要是否需要上传*/
	public int isNeedUpload;
	
	
	/**
	 * Fills defaults for a digest not yet saved: localId stays 0 until add stores the row id,
	 * serverId stays 0 until the server assigns one, accountId is "-1", both times are -1, and
	 * isNeedUpload is 1 so a fresh digest is picked up by getDigestNeedUpdate.
	 */
	public DigestPDF(long bookId,int pageIndex){
		
		this.localId =0;
		this.bookId = bookId;
		this.pageIndex = pageIndex;
		this.lines = new ArrayList<RectF>();
		this.content = "";
		this.lineColor = 0xfc3e39;
		this.noteContent = "";
		this.serverId = 0;
		this.accountId = "-1";
		this.createTime = -1;
		this.modifyTime = -1;
		this.isDelete = 0;
		this.isNeedUpload = 1;
		
	}
	
	/**
	 * Uses -1 for bookId and pageIndex; callers that use this constructor then fill the fields
	 * from JSON or a cursor.
	 */
	public DigestPDF(){
		this(-1,-1);
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes made through either reference show
	 * in both.
	 */
	public void setLines(List<RectF> rectfs){
		this.lines = rectfs;
	}
	
	/**
	 * Writes each rectangle as a quoted string of origin and size, joined by commas inside
	 * brackets; RectF(10,20,110,35) gives ["{{10.0,20.0},{100.0,15.0}}"]. The trailing comma is
	 * removed only when at least one entry was written, so an empty list gives [].
	 */
	private static String getLinesStr(List<RectF> lines){
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for(RectF r : lines){
			builder.append("\"{{").append(r.left).append(",").append(r.top).append("},");
			builder .append("{").append(r.right - r.left).append(",").append(r.bottom - r.top).append("}}\",");
		}
		if(lines.size() > 0){
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("]");
		return builder.toString();
	}
	
	
	public static JSONObject parseToJson(DigestPDF note) {
		JSONObject noteJson = new JSONObject();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			noteJson.put("localID",note.localId);
			noteJson.put("serverID",note.serverId);
			noteJson.put("createTime",df.format(new Date(note.createTime)));
			noteJson.put("modifyTime",df.format(new Date(note.modifyTime)));
			noteJson.put("isDelete",note.isDelete);
			JSONObject readInfoJson = new JSONObject();
			readInfoJson.put("content",note.content);
			readInfoJson.put("pageIndex",note.pageIndex);
			// Integer.toHexString drops leading zeros, and it gives eight digits for colours with
			// an alpha byte set; parseJson reads both forms back.
			readInfoJson.put("linecolor","#"+Integer.toHexString(note.lineColor));
			// The comment key is sent only for a non-empty note.
			if(!TextUtils.isEmpty(note.noteContent))
				readInfoJson.put("comment",note.noteContent);
			readInfoJson.put("textRects",getLinesStr(note.lines));
			noteJson.put("readInfo",readInfoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return noteJson;
		
		
	}
	
	/**
	 * Builds a digest from a server record. Missing optional keys give 0 or an empty string. A
	 * ParseException or JSONException stops filling at that point, and the partly filled object is
	 * returned with constructor defaults for the rest. bookId and accountId are not read from the
	 * JSON, so they keep -1 and "-1" unless the caller sets them.
	 */
	public static DigestPDF parseJson(JSONObject json){
		DigestPDF note = new DigestPDF();
		try {
			note.localId = json.optLong("localID");
			note.serverId = json.optLong("serverID");
			note.isDelete = json.optInt("isDelete");
			// Marked as not needing upload, since the data came from the server.
			note.isNeedUpload = 0;
			String time1 = json.optString("createTime");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			note.createTime = format.parse(time1).getTime();
			time1 = json.optString("modifyTime");
			note.modifyTime = format.parse(time1).getTime();
			JSONObject readInfo = json.getJSONObject("readInfo");
			note.content = readInfo.optString("content");
			String color = readInfo.getString("linecolor");
			// Parsed as long and narrowed to int so eight-digit colours survive: "#ff000000" gives
			// 4278190080, which becomes -16777216, the same int that toHexString wrote.
			// Integer.parseInt would throw on that value.
			note.lineColor =(int) Long.parseLong(color.substring(1),16); 
			String textLines = readInfo.optString("textRects");
			note.parseLines(textLines);
			note.pageIndex = readInfo.optInt("pageIndex");
			note.noteContent = readInfo.optString("comment");
			// An empty comment falls back to the note key when the record has one.
			if(TextUtils.isEmpty(note.noteContent)){
				if(readInfo.has("note"))
					note.noteContent = readInfo.optString("note");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return note;
		
	}

	/**
	 * Reverses getLinesStr and appends to the current list without clearing it. Braces become
	 * spaces and the string is split on commas, so "{{10.0,20.0},{100.0,15.0}}" yields four parts,
	 * which Float.valueOf reads after trimming whitespace. Adding width and height back gives
	 * right 110 and bottom 35. A JSON error ends parsing and keeps the rectangles read so far.
	 */
	private void parseLines(String lines){

		try {
			JSONArray array = new JSONArray(lines);
			for(int i = 0 ; i < array.length(); i++){
				String line = array.get(i).toString();
				line = line.replaceAll("[{]", " ");
				line = line.replaceAll("[}]", " ");
				String[] recs = line.split(",");
				float left = Float.valueOf(recs[0]);
				float top = Float.valueOf(recs[1]);
				float width =  Float.valueOf(recs[2]);
				float height = Float.valueOf(recs[3]);
				RectF rect = new RectF(left,top,left + width,top + height);
				this.lines.add(rect);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Inserts the row first so that localId holds the new row id before the digest joins the
	 * page's list and the page redraws.
	 */
	public long add(PageView pageView){
		long id = DAOOpearator.insertPDFDigest(this);
		localId = id;
		pageView.getDigestPDFs().add(this);
		pageView.refreshSearchView();
		return id;
	}
	
	public boolean delete(PageView pageView){
		// The digest leaves the page list before the database write, so the page stops showing it
		// even when the update returns false.
		pageView.getDigestPDFs().remove(this);
		return DAOOpearator.deletePDFDigestLocal(this);
		
	}
	/**
	 * Only the database row changes here; the page's list already holds this same object.
	 */
	public void update(PageView pageView){
		DAOOpearator.updatePDFDigest(this);
		pageView.refreshSearchView();
	}
	
	public static class DAOOpearator {

		/**
		 * Writable database opened lazily by getDb on first use, then shared by every method of
		 * this class.
		 */
		public static SQLiteDatabase db;
		
		private static void getDb(){
			if(db == null){
				NoteDatabaseHelper dbHelper = new NoteDatabaseHelper(AppContext.getContext());
				db = dbHelper.getWritableDatabase();
			}
		}
		
		public static List<DigestPDF> getDigestPDFList(String bookId, int pageIndex,String accountId) {
			getDb();
			// Rows marked deleted are left out, so logically deleted digests stay hidden while
			// they still await upload.
			String sql = "select * from pdfnote where bookId = ? and pageIndex = " + pageIndex + " and accountId = ?" +
					" and isDelete <> 1";
			Cursor cursor = db.rawQuery(sql, new String[]{bookId, accountId});
			return getDigests(cursor);
		}
		
		public static List<DigestPDF> getDigestPdfListAllPage(String bookId,String accountId){
			getDb();
			String sql = "select * from pdfnote where bookId = ? and accountId = ?" +
					" and isDelete <> 1 order by createTime asc";
			Cursor cursor = db.rawQuery(sql, new String[]{bookId, accountId});
			return getDigests(cursor);
		}

		
		/**
		 * 根据本地摘要id删除数据库摘要
		 * 
		 * **/
		public static boolean deletePDFDigest(long digestId) {
			getDb();
			String whereClause = "pdfnote where pdfNoteId = " + digestId;
			return db.delete(whereClause, null, null) > 0;
		}
		
		/** 
		 * 删除所有原生账号的该书籍摘要记录
		 * **/
		public static int deletePDFDigestAllNative(long bookId){
			getDb();
			String whereClause = "pdfnote where bookId = " + bookId;
			return db.delete(whereClause, null, null);
		}
		
		/**
		 * 重数据库中逻辑删除摘要
		 * **/
		public static boolean deletePDFDigestLocal(DigestPDF note){
			// Logical delete: the row stays, flagged deleted and pending upload with a fresh
			// modifyTime, and the caller's object is changed too. Only the columns that
			// updatePDFDigest writes are stored.
			getDb();
			note.isDelete = 1;
			note.isNeedUpload = 1;
			note.modifyTime =  System.currentTimeMillis();
			return updatePDFDigest(note);
		}
		
		

		/**
		 * 根据本地摘要id获取数据库摘要
		 * 
		 * **/
		public static DigestPDF getDigestByLocalId(long localId, String accountId) {
			getDb();
			// Returns the first row matching both the local id and the account, or null when none
			// match.
			String sql = "select * from pdfnote where pdfNoteId = " + localId + " and accountId = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{accountId});
			List<DigestPDF> digests = getDigests(cursor);
			if(digests.size() > 0){
				return digests.get(0);
			}else{
				return null;
			}
		}
		
		/**
		 * 根据服务端摘要id获取数据库摘要
		 * 
		 * **/
		public static DigestPDF getDigestByServerId(long serverId,String accountId){
			getDb();
			// Same lookup keyed by the server id; null when the account has no such row.
			String sql = "select * from pdfnote where serverId = " + serverId +" and accountId = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{accountId});
			List<DigestPDF> digests = getDigests(cursor);
			if(digests.size() > 0){
				return digests.get(0);
			}else{
				return null;
			}

		}
		
		/***
		 * 根据游标把乘列表返回的函数
		 * 
		 * **/
		public static List<DigestPDF> getDigests(Cursor cursor) {

			// Maps every remaining cursor row to a new digest and closes the cursor; a null cursor
			// yields an empty list.
			List<DigestPDF> digests = new ArrayList<DigestPDF>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DigestPDF digest = new DigestPDF();

					digest.localId = cursor.getLong(cursor.getColumnIndex("pdfNoteId"));
					digest.serverId = cursor.getLong(cursor.getColumnIndex("serverId"));
					digest.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
					digest.modifyTime = cursor.getLong(cursor.getColumnIndex("modifyTime"));
					digest.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
					digest.isNeedUpload = cursor.getInt(cursor.getColumnIndex("isNeedUpLoad"));
					digest.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
					digest.bookId = cursor.getLong(cursor.getColumnIndex("bookId"));
					digest.pageIndex = cursor.getInt(cursor.getColumnIndex("pageIndex"));
					digest.lineColor = cursor.getInt(cursor.getColumnIndex("underLineColor"));
					digest.content = cursor.getString(cursor.getColumnIndex("stringContent"));
					// digestLines holds text in the getLinesStr format, parsed back into
					// rectangles here.
					digest.parseLines(cursor.getString(cursor.getColumnIndex("digestLines")));
					digest.noteContent = cursor.getString(cursor.getColumnIndex("noteContent"));
					
					digests.add(digest);
				}
				cursor.close();
			}
			return digests;
		}

		/**
		 * 将摘要插入数据
		 * 
		 * **/
		public static long insertPDFDigest(DigestPDF note) {
			getDb();
			ContentValues values = new ContentValues();
			values.put("bookId", note.bookId);
			values.put("pageIndex", note.pageIndex);
			values.put("stringContent", note.content);
			values.put("digestLines", DigestPDF.getLinesStr(note.lines));
			values.put("underLineColor", note.lineColor);
			values.put("noteContent", note.noteContent);
			values.put("serverId", note.serverId);
			values.put("accountId", note.accountId);
			values.put("createTime", note.createTime);
			values.put("modifyTime", note.modifyTime);
			values.put("isNeedUpLoad", note.isNeedUpload);
			values.put("isDelete", note.isDelete);
			// Returns the new row id, which add keeps as localId; SQLiteDatabase.insert returns -1
			// on failure.
			long id = db.insert("pdfnote", null, values);
			return id;

		}

		/**
		 * Rewrites only the sync and content columns of the row whose pdfNoteId equals localId;
		 * bookId, pageIndex, rectangles, account and createTime keep their inserted values.
		 * Returns true when at least one row matched.
		 */
		public static boolean updatePDFDigest(DigestPDF note) {
			getDb();
			ContentValues values = new ContentValues();
			values.put("modifyTime",note.modifyTime);
			values.put("isDelete", note.isDelete);
			values.put("isNeedUpLoad",note.isNeedUpload);
			values.put("serverId",note.serverId);
			values.put("underLineColor",note.lineColor);
			values.put("noteContent", note.noteContent);
			values.put("stringContent",note.content);
			return db.update("pdfnote", values, "pdfNoteId=? ", new String[]{note.localId+""}) > 0;
		}
		
		
		/**
		 * 
		 * 根据账号和书籍id获取书籍的需要上传的摘要列表
		 * **/
		public static List<DigestPDF> getDigestNeedUpdate(String bookId,String accountId){
			getDb();
			// Unlike the list queries, this does not skip deleted rows, so logical deletions are
			// also returned for upload.
			String sql = "select * from pdfnote where bookId = ? and accountId = ? and isNeedUpLoad = 1" ;
			Cursor cursor = db.rawQuery(sql, new String[]{bookId, accountId});
			List<DigestPDF> digests = new ArrayList<DigestPDF>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DigestPDF digest = new DigestPDF();

					digest.localId = cursor.getLong(cursor.getColumnIndex("pdfNoteId"));
					digest.serverId = cursor.getLong(cursor.getColumnIndex("serverId"));
					digest.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
					digest.modifyTime = cursor.getLong(cursor.getColumnIndex("modifyTime"));
					digest.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
					digest.isNeedUpload = cursor.getInt(cursor.getColumnIndex("isNeedUpLoad"));
					digest.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
					digest.bookId = cursor.getLong(cursor.getColumnIndex("bookId"));
					digest.pageIndex = cursor.getInt(cursor.getColumnIndex("pageIndex"));
					digest.lineColor = cursor.getInt(cursor.getColumnIndex("underLineColor"));
					digest.content = cursor.getString(cursor.getColumnIndex("stringContent"));
					digest.parseLines(cursor.getString(cursor.getColumnIndex("digestLines")));
					digest.noteContent = cursor.getString(cursor.getColumnIndex("noteContent"));
					
					digests.add(digest);
				}
			}
			cursor.close();
			return digests;
		}
		
	
		
	}

}
