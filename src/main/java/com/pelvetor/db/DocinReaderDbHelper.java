/*
 * Opens the main bookshelf database, creates its tables, migrates older files step by step, and
 * seeds an uncategorized folder and two bundled EPUB books. onCreate builds the tables, removes
 * the docin directory, then calls initDefaultData with upgrade false. That call inserts the book
 * rows, appends their ids to the CloudSettings config and writes their cover images. onUpgrade
 * runs the fall-through migrations, then calls initDefaultData with upgrade true, which only
 * rewrites existing seeded rows by name. It then calls resetBookUserId. The folder table is named
 * "floder" in every statement here.
 */
package com.pelvetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.book.sync.BookInfo;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.newshelf.plugin.PluginPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DocinReaderDbHelper extends SQLiteOpenHelper {

	public DocinReaderDbHelper(Context context) {
		// Version 21 is the state reached after the last case in onUpgrade, the same schema and
		// version as app.storage.ReaderDatabaseHelper and database.MySqlitDatabase, which open
		// the same file. Raising it needs a new case placed before the break.
		super(context, "DocinReader.db", null, 21);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create tables
		Tables.createBookTable(db);
		Tables.createFolderTable(db);
		Tables.createLogTable(db);
		Tables.createUserTable(db);
		Tables.createCursorTable(db);
		Tables.createSelectionTable(db);
		Tables.createTocTable(db);
		Tables.createDownloadInfoTable(db);
		Tables.createEventDataTable(db);
		// The same call ends the onUpgrade chain at case 20, so new and upgraded files both have
		// the ad statistics table.
		app.storage.TableSchemas.createAdStatisticsTable(db);
		
		File file = new File(CloudSettings.docinDir);
		if (file.exists()) {
			PluginPaths.deleteRecursively(file);
		}
		
		//初始化默认书籍
		initDefaultData(db, false);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// No case breaks before 20, so a file at version N runs every step from N through 20 in
		// order. For example, oldVersion 18 adds the xmly columns, then document_is_pay and
		// document_is_private, then the ad statistics table. After the switch, default data and
		// user ids are processed on every upgrade.
		switch (oldVersion) {

		// A version-1 file lacks the cursor, selection and toc tables and the downloadUrl column,
		// which later createBookTable builds include.
		case 1:
			// alter table
			Tables.createCursorTable(db);
			Tables.createSelectionTable(db);
			Tables.createTocTable(db);
			db.execSQL("alter table book add downloadUrl text");

		case 2:
			db.execSQL("alter table book add lastOpenTime Integer");

		case 3:
			Tables.createDownloadInfoTable(db);

		case 4:
			db.execSQL("alter table user add nickname text");
			
		// A version-5 file needs no change of its own and shares the uid step with version 6.
		case 5:
		case 6:
			db.execSQL("alter table user add uid text");

		case 7:
			db.execSQL("alter table book add purchasedID text");
			db.execSQL("alter table book add purchasedOrderID text");
			db.execSQL("alter table user add channel text");

		case 8:
			db.execSQL("alter table book add documentID Integer");

		case 9:
			Tables.createEventDataTable(db);

		case 10:
			// EventData is dropped and rebuilt, so its rows do not survive. For a file coming from
			// version 9, the table made in case 9 is replaced here as well.
			db.execSQL("drop table EventData");
			Tables.createEventDataTable(db);
			db.execSQL("alter table book add format text");
			
		case 11:
			db.execSQL("alter table log add bookType text");
			
		case 12:
			// Columns added with a default give existing rows that value. Those added without one,
			// such as the expiry columns, read as NULL on old rows.
			db.execSQL("alter table book add visibility integer default 1");
			db.execSQL("alter table book add isPushed integer default 0");
			
		case 13:
			db.execSQL("alter table book add downloadState integer default 0");
			db.execSQL("alter table book add finished integer default 0");
			db.execSQL("alter table book add size integer default 0");
			
		case 14:
			//书籍排序时间
			db.execSQL("alter table book add orderDate integer default 0");
			db.execSQL("alter table log add orderDate integer default 0");
			
		case 15:
			//添加cmobile_user_id字段
			db.execSQL("alter table user add cmobile_user_id text ");
			//添加fileType字段
			db.execSQL("alter table book add fileType integer default 0");
			
		case 16:
			//添加bookPropertyType字段
			//添加expiry_start， expiry_end， expiry_current字段
			db.execSQL("alter table book add bookPropertyType integer default 0");
			db.execSQL("alter table book add expiry_start text");
			db.execSQL("alter table book add expiry_end text");
			db.execSQL("alter table book add expiry_current text");
		case 17:
			//添加document相关字段
			db.execSQL("alter table book add document_type integer default 0");
			db.execSQL("alter table book add document_first_category text");
			db.execSQL("alter table book add document_amount integer default 0");
			db.execSQL("alter table book add document_pay_mode text");
		case 18:
			//添加xmly字段
			db.execSQL("alter table book add xmly_id text");
			db.execSQL("alter table book add xmly_tracks integer default 0");
		case 19:
			db.execSQL("alter table book add document_is_pay integer default 0");
			db.execSQL("alter table book add document_is_private integer default 0");
		case 20:
			// The break ends the chain after the last step. A new step needs its own case placed
			// above it.
			app.storage.TableSchemas.createAdStatisticsTable(db);
			break;

		} //end switch
		
		// With upgrade true, seeded books are not inserted again. Only their type and webID are
		// rewritten on rows matching their names.
		initDefaultData(db, true);
		
		resetBookUserId(db);
	}

	/**
	 * Takes the id of a user row with state 1; if several match, the last row the cursor returns
	 * wins. Books stored with userID -1, as insertBook seeds them, are then moved to that user.
	 * With no such user, nothing changes.
	 */
	private void resetBookUserId(SQLiteDatabase db) {
		String userId = null;
		Cursor cursor = db.rawQuery("SELECT id FROM user WHERE state=1", null);
		while (cursor.moveToNext()) {
			userId = cursor.getString(0);
		}
		cursor.close();
		
		if (userId != null) {
			ContentValues values = new ContentValues();
			values.put("userID", userId);
			
			db.update("book", values, "userID=?", 
					new String[] {String.valueOf(-1)});
		}
	}
	
	/**
	 * Brings the folder table to a known state before seeding books: the uncategorized folder ends
	 * at id 0 and any system-recommended folder is removed. The seeded books are then inserted or
	 * updated.
	 */
	private void initDefaultData(SQLiteDatabase db, boolean upgrade) {
		long folderId = queryFolderId(db, "未分类");
		// Long.MAX_VALUE is queryFolderId's answer when no folder has that name, so this branch
		// creates the folder.
		if (folderId == Long.MAX_VALUE) {
			// 保存新默认分类
			ContentValues values = new ContentValues();
			// Id 0 is the folder every seeded book points at through setFolderId(0).
			values.put("id", 0);
			values.put("name", "未分类");
			values.put("userID", "-1");
			values.put("orderId", Float.valueOf("-1"));
			values.put("webID", "0");
			db.insert("floder", null, values);
		} else if (folderId != 0) {
			//修改原有未分类id为0

			ContentValues values = new ContentValues();
			// The folder exists under another id: move it to id 0 (a row already there gives way),
			// move its books to 0, then delete the old row.
			values.put("id", 0);
			db.updateWithOnConflict("floder", values, "id=?", new String[] {String.valueOf(folderId)}, SQLiteDatabase.CONFLICT_REPLACE);
			
			//更新原有未分类书籍到新未分类
			values = new ContentValues();
			values.put("folderID", 0);
			db.update("book", values, "folderID=?", new String[] {String.valueOf(folderId)});
			
			//删除原有未分类
			db.delete("floder", "id=?", new String[] {String.valueOf(folderId)});
		}

		// 删除原有系统推荐分类
		long id = queryFolderId(db, "系统推荐");
		// The system-recommended folder is removed when present, and its books are moved into
		// folder 0.
		if (id != Long.MAX_VALUE) {
			db.delete("floder", "id=?", 
					new String[] {String.valueOf(id)});
			
			//将变为唯一系统推荐的书籍所属分类变为未分类
			ContentValues values = new ContentValues();
			values.put("folderID", 0);
			db.update("book", values, "folderID=?", 
					new String[] {String.valueOf(id)});
		}
		

		// 保存默认书籍
		String path = CloudSettings.bookReaderPath;
		// Book paths are built by plain concatenation onto bookReaderPath, so it must end with a
		// separator for the files to land inside it.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		//添加默认cover文件夹
		File coverFile = new File(CloudSettings.getCoversDir());
		if (!coverFile.exists()) {
			coverFile.mkdirs();
		}
		
		// 添加《每天学点为人处世技巧》epub
		BookInfo bookInfo = new BookInfo();
		bookInfo.setBookPath(path + "每天学点为人处世技巧.epub");
		bookInfo.setBookName("每天学点为人处世技巧");
		bookInfo.setFolderId(Integer.valueOf("0"));
		// Subtracting 100 from the lowest orderID places each seeded book before all existing
		// ones. On a fresh file MIN over no rows is NULL, which the cursor reads as 0, so this
		// book gets -100. The next book then reads -100 and gets -200.
		bookInfo.setOrderId(getMinOrderId(db) - 100f);
		bookInfo.setBookType("101");
		bookInfo.setBookIsCloud("0");
		bookInfo.setUserId("-1");
		bookInfo.setStar("0");
		// The webIDs -100 and -200 tag the two seeded books. updateBook rewrites them on upgrade.
		bookInfo.setWebId("-100");
		
		// The upgrade path touches only rows whose name matches. If the user has removed the book,
		// no row is added back.
		if (upgrade) {
			updateBook(db, bookInfo);
		} else {
			// The new row id is appended to the saved config, separated by File.separator. For
			// example, a config of "5" and a new id 7 become "5/7", while an empty or null config
			// becomes just "7".
			id = insertBook(db, bookInfo);

			//保存添加的默认epub
			if (CloudSettings.loadConfig() == null || "".equals(CloudSettings.loadConfig()))
				CloudSettings.saveConfig(id + "");
			else
				CloudSettings.saveConfig(CloudSettings.loadConfig() + File.separator + id);
			
			Bitmap bitmap = null;
			try {
				// If the asset cannot be read, bitmap stays null and saveCover writes no file.
				InputStream is = DocinApplication.getInstance().getAssets().open("data/everydaycover.png");
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Type "1" with this name fixes the cover file name. The second book uses type "2".
			saveCover("1", "每天学点为人处世技巧", bitmap);
			if (bitmap != null) {
				// Recycled only after saveCover has finished compressing it, since saveCover skips
				// recycled bitmaps.
				bitmap.recycle();
			}
		}
		
		// 添加《封神演义》文件
		bookInfo = new BookInfo();
		bookInfo.setBookPath(path + "封神演义.epub");
		bookInfo.setBookName("封神演义");
		bookInfo.setFolderId(Integer.valueOf("0"));
		bookInfo.setOrderId(getMinOrderId(db) - 100f);
		bookInfo.setBookType("101");
		bookInfo.setBookIsCloud("0");
		bookInfo.setUserId("-1");
		bookInfo.setStar("0");
		bookInfo.setWebId("-200");
		
		if (upgrade) {
			updateBook(db, bookInfo);
		} else {
			id = insertBook(db, bookInfo);

			//保存添加的默认epub
			if (CloudSettings.loadConfig() == null || "".equals(CloudSettings.loadConfig()))
				CloudSettings.saveConfig(id + "");
			else
				CloudSettings.saveConfig(CloudSettings.loadConfig() + File.separator + id);
			
			Bitmap bitmap = null;
			try {
				InputStream is = DocinApplication.getInstance().getAssets().open("data/fsyycover.png");
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			saveCover("2", "封神演义", bitmap);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		
	}
	
	/**
	 * Writes the cover as a PNG to coversDir/ + type + name.hashCode() + ".docinpng". For example,
	 * type "2" and a name hashing to -123 give "2-123.docinpng". A null or recycled bitmap writes
	 * nothing. File errors are printed, not thrown, so callers cannot tell whether a file was
	 * written.
	 */
	public static void saveCover(String type, String name, Bitmap bitmap) {
			if (bitmap != null) {
				FileOutputStream fos = null;
				File file = new File(CloudSettings.getCoversDir() + "/" +type+ name.hashCode() + ".docinpng");
				try {
					if (bitmap != null && !bitmap.isRecycled()) {
						fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					} 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Sets every column the migrations added to an explicit value, because createBookTable
	 * declares them without defaults. The format is always "epub". Returns the new row id from
	 * db.insert.
	 */
	private long insertBook(SQLiteDatabase db, BookInfo bookInfo) {
		ContentValues values = new ContentValues();
		values.put("path", bookInfo.getBookPath());
		values.put("name", bookInfo.getBookName());
		values.put("type", bookInfo.getBookType());
		values.put("isCloud", bookInfo.getBookIsCloud());
		values.put("folderID", bookInfo.getFolderId());
		values.put("userID", bookInfo.getUserId());
		values.put("webID", bookInfo.getWebId());
		values.put("orderID", bookInfo.getOrderId());
		values.put("slt", bookInfo.getThumbnail());
		values.put("bookStar", bookInfo.getStar());
		values.put("picUrl", bookInfo.getThumbnailUrl());
		values.put("format", "epub");
		values.put("visibility", "1");
		values.put("isPushed", "0");
		values.put("downloadState", DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue());
		values.put("finished", 0);
		values.put("fileType", 0); //新添加fileType字段
		values.put("bookPropertyType", 0);
		values.put("expiry_start", "0");
		values.put("expiry_end", "0");
		values.put("expiry_current", "0");

		values.put("document_type", 0);
		values.put("document_amount", 0);
		values.put("document_first_category", "");
		values.put("document_pay_mode", "");//支付模式

		values.put("xmly_id", "");
		values.put("xmly_tracks", 0);

		// Size comes from a fixed value matched on the book name. Names other than the two seeded
		// books get 0.
		int size = 0;
		if (bookInfo.getBookName().contains("每天学点为人处世技巧")) {
			size = 413925;
		} else if (bookInfo.getBookName().contains("封神演义")) {
			size = 1049583;
		}
		values.put("size", size);
		
		return db.insert("book", null, values);
	}
	
	/**
	 * Changes only type and webID on rows whose name equals the book name. Returns true when at
	 * least one row was changed.
	 */
	private boolean updateBook(SQLiteDatabase db, BookInfo bookInfo) {
		ContentValues values = new ContentValues();
		values.put("type", bookInfo.getBookType());
		values.put("webID", bookInfo.getWebId());
		
		return db.update("book", values, "name=?", 
				new String[] {String.valueOf(bookInfo.getBookName())}) != 0;
	}
	
	/**
	 * Returns the smallest orderID, fraction included, e.g. -3.5.
	 */
	private float getMinOrderId(SQLiteDatabase db) {
		float orderId = 0;
		Cursor cursor = db.rawQuery("SELECT MIN(orderID) FROM book", null);
		// The MIN aggregate yields exactly one row, so the loop reads it once. A NULL result, as
		// on an empty table, is read as 0.
		while (cursor.moveToNext()) {
			orderId = cursor.getFloat(0);
		}
		cursor.close();
		return orderId;
	}
	
	/**
	 * Returns Long.MAX_VALUE when no folder has this name. When several do, the id from the last
	 * row the cursor returns is used.
	 */
	private long queryFolderId(SQLiteDatabase db, String name) {
		long id = Long.MAX_VALUE;
		Cursor cursor = db.rawQuery("SELECT id FROM floder WHERE name=?", 
				new String[] {name});
		while (cursor.moveToNext()) {
			id = cursor.getLong(0);
		}
		cursor.close();
		return id;
	}
}
