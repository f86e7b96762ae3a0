/*
 * Opens a database whose file name and version the caller supplies, creating the read location,
 * bookmark and font list tables on first use. Upgrading from versions 1 through 5 drops the font
 * list and rebuilds it empty, so its rows are lost.
 */
package com.pelvetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FontDbHelper extends SQLiteOpenHelper {

	public FontDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Tables.createReadLocationTable(db);
		Tables.createBookmarkTable(db);
		Tables.createFontListTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		// Version 1 creates fontlist, then falls through into the drop and rebuild below it.
		case 1:
			Tables.createFontListTable(db);
		case 2:
		case 3:
		case 4:
		case 5:
			db.execSQL("drop table if exists fontlist");
			Tables.createFontListTable(db);
		}
	}
}
