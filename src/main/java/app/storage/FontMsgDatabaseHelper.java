/*
 * Opens the database for the font list, read locations, bookmarks, system messages and the
 * play-document list. onCreate builds all five tables through TableSchemas, and onUpgrade brings
 * older files forward; the file name and version come from the caller.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * @involve 字体表,阅读位置表，书签表,系统消息表,播放文档表的数据库控制器类
 */
public class FontMsgDatabaseHelper extends SQLiteOpenHelper {	
	
	public FontMsgDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableSchemas.createReadLocationTable(db);
		TableSchemas.createBookmarkTable(db);
		TableSchemas.createFontlistTable(db);
		TableSchemas.createSystemMsgTable(db);
		TableSchemas.createPlayDocumentListTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases have no break, so an older file runs its own step and every later one in
		// order; version 7, for example, creates PlayDocumentList and then adds the five
		// system_msg columns. Versions above 8 match no case and nothing runs.
		switch(oldVersion){
		case 1:
			TableSchemas.createFontlistTable(db);
		case 2:
		case 3:
		case 4:
		case 5:
			db.execSQL("drop table if exists fontlist");
			TableSchemas.createFontlistTable(db);
		case 6:
			TableSchemas.createSystemMsgTable(db);
		case 7:
			TableSchemas.createPlayDocumentListTable(db);
		case 8:
			db.execSQL("alter table system_msg add msgId integer default 0");
			db.execSQL("alter table system_msg add msgType integer default 0");
			db.execSQL("alter table system_msg add imgUrl text");
			db.execSQL("alter table system_msg add documentId text");
			db.execSQL("alter table system_msg add read integer default 1");
		}
	}

}
