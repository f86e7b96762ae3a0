/*
 * Creates and versions a local SQLite database holding one download table whose columns come from
 * DownloadModel constants. SQLiteOpenHelper calls onCreate on first creation and onUpgrade when
 * the stored version is older.
 */
package com.caldanex.open.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldanex.open.download.DownloadModel;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "caldanex.db";

	/**
	 * Raising this above the stored version triggers onUpgrade on next open.
	 */
	private static final int VERSION = 2;

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Sizes and dates are stored as text, and status and RANGE as integers. IF NOT EXISTS lets
		// onUpgrade reuse this after dropping.
		String tabCreateStr = "CREATE TABLE IF NOT EXISTS "
				+ DownloadModel.DOWNLOAD + " (" + DownloadModel._ID
				+ " integer primary key autoincrement, "
				+ DownloadModel.FILENAME + " varchar(100), "
				+ DownloadModel.DOWNLOAD_PATH + " varchar(100), "
				+ DownloadModel.LOCAL_PATH + " varchar(100), "
				+ DownloadModel.COUNT_SIZE + " varchar(100), "
				+ DownloadModel.CURRENT_SIZE + " varchar(100), "
				+ DownloadModel.START_DATE + " varchar(100), "
				+ DownloadModel.DOWNLOAD_STATUS + " integer, "
				+ DownloadModel.POSTFIX + " varchar(100), "
				+ DownloadModel.SPEED + " varchar(100), "
				+ DownloadModel.CONTENT_TYPE + " varchar(100), "
				+ DownloadModel.DOWNLOAD_START_TIME + " varchar(100), "
				+ DownloadModel.DOWNLOAD_END_TIME + " varchar(100), "
				+ DownloadModel.RANGE + " integer " + ") ";

		db.execSQL(tabCreateStr);
	}

	public DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every saved download row instead of migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + DownloadModel.DOWNLOAD);
		onCreate(db);
	}

}
