/*
 * Creates and upgrades a SQLite database of reading annotations: notes over text ranges, position
 * markers, reading records, per-book request times, and page-indexed notes for PDFs. onCreate
 * builds all five tables. onUpgrade from version 1 adds only the pdfnote table, so its DDL sits in
 * one private method that both paths call. Every statement uses IF NOT EXISTS, so running one
 * again over an existing table changes nothing.
 */
package com.pelvetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookNoteDbHelper extends SQLiteOpenHelper{

	public BookNoteDbHelper(Context context) {
		// Version 2: a file still at version 1 goes through onUpgrade case 1, which adds the
		// pdfnote table it lacks.
		super(context, "BookNote.db", null, 2);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A note covers a range given as chapter, paragraph and string position at both its start
		// and its end. Delete and upload state are kept as integer columns on the row.
		db.execSQL("CREATE TABLE IF NOT EXISTS bookNote (" +
				"noteId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,bookId INTEGER," +
				"accountId TEXT,startChapter INTEGER,startParagraph INTEGER," +
				"startString INTEGER,endChapter INTEGER,endParagraph INTEGER," +
				"endString INTEGER,createTime INTEGER,modifyTime INTEGER," +
				"underLineColor INTEGER,noteContent TEXT,isDelete INTEGER," +
				"serverId INTEGER,chapterTitle TEXT,isNeedUpLoad INTEGER," +
				"stringContent TEXT);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS bookMarker ("+
						"markerId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,bookId INTEGER," +
						"accountId TEXT,serverId INTEGER,chapterIndex INTEGER," +
						"paragraphIndex INTEGER,stringIndex INTEGER," +
						"createTime INTEGER,modifyTime INTEGER,stringContent TEXT," +
						"locationInfo TEXT,isDelete INTEGER,isNeedUpLoad INTEGER);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS bookRecord ("+
						"recordId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,bookId INTEGER," +
						"accountId TEXT,serverId INTEGER,chapterIndex INTEGER," +
						"paragraphIndex INTEGER,stringIndex INTEGER,createTime INTEGER," +
						"modifyTime INTEGER,isDelete INTEGER,chapterTitle TEXT," +
						"locationInfo TEXT,isNeedUpLoad INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS requestTime ("+
						"requestTimeId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,bookId INTEGER," +
						"accountId TEXT,requestType INTEGER,requestTime INTEGER);");
		
		createPdfNoteTable(db);
	}	


	
	/**
	 * Shared by onCreate and onUpgrade, so a fresh file and one upgraded from version 1 get the
	 * same pdfnote columns.
	 */
	private void createPdfNoteTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS pdfnote ("+
						"pdfNoteId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,bookId INTEGER," +
						"accountId TEXT,serverId INTEGER,createTime INTEGER," +
						"modifyTime INTEGER,isDelete INTEGER," +
						"isNeedUpLoad INTEGER,pageIndex INTEGER,digestLines TEXT," +
						"underLineColor INTEGER,noteContent TEXT,stringContent TEXT);");
	}
	

	

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only oldVersion 1 has work to do. Any other value matches no case and the schema is left
		// as it is.
		switch (oldVersion) {

			case 1:
				createPdfNoteTable(db);
		
		} //end switch
	}

}
