/*
 * Manages DocinReader.db: books, folders, users, logs, reading cursors, selections, tables of
 * contents, download progress, event data and ad statistics. onCreate builds every table through
 * TableSchemas and then seeds two bundled books with their covers. onUpgrade walks a chain of
 * schema steps, then reruns the seeding in update mode and gives unowned books to the logged-in
 * user.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.cloud.CloudSettings;
import app.notify.BookInfo;
import download2.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReaderDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * 将封面以png保存到封面目录
	 */
    public static void savePngCover(String subDir, String bookPath, Bitmap bitmap) {
        // A null bitmap returns before any file or directory is created.
        if (bitmap == null) {
            return;
        }

        // The name joins subDir and the hashCode of bookPath with no separator, so subDir "1" with
        // a hash of 42 gives "142.docinpng"; a negative hash keeps its minus sign.
        File localCover = new File(CloudSettings.getCoversDir()
                + "/" + subDir + bookPath.hashCode()+".docinpng");
        localCover.getParentFile().mkdirs();
        try {
            if (!bitmap.isRecycled()) {
                FileOutputStream fout = new FileOutputStream(localCover);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();

            }

        } catch (Exception e) {
            // Write errors are printed and swallowed, so the caller gets no sign that the cover
            // was not saved.
            e.printStackTrace();
        }
    }
    
	public final float queryMinOrderId(SQLiteDatabase db) {
        String query = "SELECT MIN(orderID) FROM book";
        // MIN gives a single row, so the loop reads at most one value. It is read with getLong,
        // which drops any fractional part, so a minimum of -150.5 comes back as -150.
        Cursor cur = db.rawQuery(query, null);
        float retv = 0;
        while (cur.moveToNext()) {
            retv = cur.getLong(0);
        }
        cur.close();

        return retv;
    }
    
    //根据名字查询表floder中id列
    public final long queryFolderIdByName(SQLiteDatabase db, String name) {
        String query = "SELECT id FROM floder WHERE name=?";
        Cursor cur = db.rawQuery(query, new String[] { name });
        // Long.MAX_VALUE means that no folder has this name, and callers test for it. If several
        // rows share the name, the last one read wins.
        long retv = Long.MAX_VALUE;
        while (cur.moveToNext()) {
            retv = cur.getLong(0);
        }
        cur.close();

        return retv;
    }
    
	/**
	 * 初始化默认的书和默认的文件夹
	 */
	public final void insertDefaultBooks(SQLiteDatabase db, boolean isUpgrade) {
		
		// 检查是否存在“未分类”floder，没有则创建之
		long notClassified = queryFolderIdByName(db, "未分类");
		// The folder is created with an explicit id of 0, so books can refer to it by a fixed
		// folderID.
		if (notClassified == Long.MAX_VALUE) {
			ContentValues fV = new ContentValues();
			fV.put("id", 0);
			fV.put("name", "未分类");
			fV.put("userID", "-1");
			fV.put("orderId", -1.0f);
			fV.put("webID", "0");
			db.insert("floder", null, fV);
		} else if(notClassified != 0) {
			// 修改“未分类”文件夹的ID为0
			ContentValues values = new ContentValues();
			values.put("id", 0);
			// A row already at id 0 gives way, so "未分类" ends at id 0 either way.
			db.updateWithOnConflict("floder", values, "id=?",
					new String[] { String.valueOf(notClassified) }, SQLiteDatabase.CONFLICT_REPLACE);
			values = new ContentValues();
			values.put("folderID", 0);
			db.update("book", values, "folderID=?",
					new String[] { String.valueOf(notClassified) });
			db.delete("floder", "id=?",
					new String[] { String.valueOf(notClassified) });
		}
		
		// 检查是否存在“系统推荐”floder，如果有则删除之
		long sysRecomFolderId = queryFolderIdByName(db, "系统推荐");
		// The folder is removed and its books fall back to folder 0, the 未分类 folder set up just
		// above.
		if (sysRecomFolderId != Long.MAX_VALUE) {
			db.delete("floder", "id=?",
					new String[] { String.valueOf(sysRecomFolderId) });
			ContentValues bV = new ContentValues();
			bV.put("folderID", 0);
			db.update("book", bV, "folderID=?",
					new String[] { String.valueOf(sysRecomFolderId) });
		}

		// Book paths below are built by plain concatenation with this string, so it must end in a
		// separator for the files to land inside the directory.
		String BOOK_READER_DIR = CloudSettings.bookReaderRootDir;
		File f = new File(BOOK_READER_DIR);
		if (!f.exists()) {
			f.mkdirs();
		}

		// 创建存放封面的文件夹
		File coverDir = new File(CloudSettings.getCoversDir());
		if (!coverDir.exists()) {
			coverDir.mkdirs();
		}
		// 默认书籍1:每天学点为人处世技巧.epub
		{
			BookInfo bk = new BookInfo();
			
			
			String name = "每天学点为人处世技巧.epub";
			String path = BOOK_READER_DIR + name;
			// The book is placed 100 below the current lowest orderID so it sorts ahead of
			// existing books; with a lowest value of 5 it gets -95.
			float originOrderId = queryMinOrderId(db);
			bk.setBookPath(path);
			bk.setBookName("每天学点为人处世技巧");
			bk.setBookFolderId(Integer.valueOf("0"));
			bk.setBookOrderId(originOrderId - 100);
			bk.setBookType("101");
			bk.setBookIsCloud("0");
			bk.setBookUserId("-1");
			
			bk.setBookStar("0");
			bk.setBookWebId("-100");

			// On upgrade only type and webID are rewritten, on the row with the same name, so the
			// path, order and folder set above go unused in this branch.
			if (isUpgrade) {
				updateBookByName(db, bk);
			} else {
				// insertBook returns -1 when the insert fails, and that value is then written to
				// the config file like any other id.
				long id  = insertBook(db, bk);
				// The new id is appended to what the config file holds, joined by File.separator:
				// "7" plus id 12 becomes "7/12" where the separator is /, while a null or empty
				// file simply gets "12".
				if (CloudSettings.readConfigFile() != null
						&& !"".equals(CloudSettings.readConfigFile())) {
					CloudSettings.writeConfigFile(CloudSettings.readConfigFile()
							+ File.separator + id);
				} else {
					CloudSettings.writeConfigFile("" + id);
				}
				
				// 书籍1封面：现从assets中读取出
				Bitmap img = null;
				InputStream in;
				try {
					in = DocinApplication.getInstance().getAssets()
							.open("data/everydaycover.png");
					img = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The second argument is the title, not the path, so the cover file name is "1"
				// followed by the title's hashCode.
				savePngCover("1", "每天学点为人处世技巧", img);
				img.recycle();
				
			}

		}
		// 默认书籍2：封神演义.epub
		{
			
			BookInfo bk = new BookInfo();
			
			String name = "封神演义.epub";
			String path = BOOK_READER_DIR + name;
			// On a fresh install the first book is already inserted by this point, so this minimum
			// includes it and the second book lands another 100 lower.
			float originOrderId = queryMinOrderId(db);
	
			bk.setBookPath(path);
			bk.setBookName("封神演义");
			bk.setBookFolderId(Integer.valueOf("0"));
			bk.setBookOrderId(originOrderId - 100);
			bk.setBookType("101");
			bk.setBookIsCloud("0");
			bk.setBookUserId("-1");
			
			bk.setBookStar("0");
			bk.setBookWebId("-200");

			if (isUpgrade) {
				updateBookByName(db,bk);
			} else {
				long id  = insertBook(db,bk);
				
				if (CloudSettings.readConfigFile() != null
						&& !"".equals(CloudSettings.readConfigFile())) {
					
					CloudSettings.writeConfigFile(CloudSettings.readConfigFile()
							+ File.separator + id);
				} else {
					CloudSettings.writeConfigFile("" + id);
				}

				// 书籍2封面：从assets中读取
				Bitmap img = null;
				InputStream in;
				try {
					in = DocinApplication.getInstance().getAssets()
							.open("data/fsyycover.png");
					img = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				savePngCover("2", "封神演义", img);
				img.recycle();
				
				
			}
			
		}

	
	}

	public final long insertBook(SQLiteDatabase db,BookInfo book) {
    	// Every column is set explicitly, including those that onUpgrade added with a default, so
    	// the row does not depend on those defaults.
    	ContentValues values = new ContentValues();
        values.put("path", book.getBookPath());
        // updateBookByName matches on this same stripped name, which is how the upgrade path finds
        // these rows again.
        values.put("name",
        		book.stripNameExtension());

        values.put("type",
        		book.getBookType());
        values.put("isCloud",
        		book.getBookIsCloud());
        values.put("folderID",
        		Integer.valueOf(book.getBookFolderId()));
        values.put("userID",
        		book.getBookUserId());
        values.put("webID",
        		book.getBookWebId());
        values.put("orderID", 
        		Float.valueOf(book.getBookOrderId()));
        values.put("slt",
        		book.getBookSlt());
        
        values.put("bookStar",
        		book.getBookStar());
        
        values.put("picUrl",
        		book.getBookSltUrl());
        
        values.put("format",
        		"epub");
        values.put("visibility",
                "1");
        values.put("isPushed",
                "0");
        values.put("downloadState",
        		Integer.valueOf(DownloadListener.DownloadStatus.DOWNLOAD_NO.getValue()));
        
        values.put("finished",
        		0);
        values.put("fileType",
        		0);
        values.put("bookPropertyType",
        		0);
        values.put("expiry_start",
        		"0");
        values.put("expiry_end",
        		"0");
        values.put("expiry_current",
        		"0");
        
        values.put("document_type", 0);
        values.put("document_amount", 0);
        values.put("document_first_category", "");
        values.put("document_pay_mode", "");
        values.put("document_is_pay", 1);
        values.put("document_is_private", 1);
        values.put("xmly_id", "");
        values.put("xmly_tracks", 0);
        // size is filled only for the two bundled titles, found by substring on the stripped name;
        // any other book gets 0.
        int defaultBookLength = 0;
        if (book.stripNameExtension().contains("每天学点为人处世技巧")) {
			defaultBookLength = 413925;
		}
		
		else if (book.stripNameExtension().contains("封神演义")) {
			defaultBookLength = 1049583;
		}
        values.put("size",
        		defaultBookLength);
		
        return db.insert("book", null, values);
        
		
    }
	
	
	public final void assignBooksToUser(SQLiteDatabase db) {
		// 查找登录用户
		String curUserId = null;
		// state 1 marks the logged-in user; if several rows match, the last one read is used.
		String query = "SELECT id FROM user WHERE state=" + 1;
		Cursor cur = db.rawQuery(query, null);
		while (cur.moveToNext()) {
			curUserId = cur.getString(0);
		}
		cur.close();

		// 将登录用户ID关联到未被关联的书
		if (curUserId != null) {
			// Only books whose userID is "-1", the owner given to the bundled books, move to that
			// user. With no logged-in user, nothing changes.
			ContentValues cV = new ContentValues();
			cV.put("userID", curUserId);
			db.update("book", cV, "userID=?",
					new String[] { String.valueOf(-1) });
		}
	}
	
	public final boolean updateBookByName(SQLiteDatabase db,BookInfo book) {
		ContentValues values = new ContentValues();
        values.put("type",
        		book.getBookType());
        values.put("webID",
        		book.getBookWebId());
        
        // Only type and webID change, on every row whose name equals the stripped name. The method
        // returns true when at least one row was updated.
        int count = db.update("book", values,
        		"name" +"=?",
                new String[] { String.valueOf(book.stripNameExtension()) });
        return (count != 0);
		
    }

	/**
	 * SQLiteOpenHelper runs onCreate for a new file and onUpgrade when the stored version is lower
	 * than 21.
	 */
	public ReaderDatabaseHelper(Context context) {
		// 数据库名为DocinReader.db,版本为21
		super(context, "DocinReader.db", null, 21);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableSchemas.createBookTable(db);
		TableSchemas.createFolderTable(db);
		TableSchemas.createLogTable(db);
		TableSchemas.createUserTable(db);
		TableSchemas.createCursorTable(db);
		TableSchemas.createSelectionTable(db);
		TableSchemas.createTocTable(db);
		TableSchemas.createDownloadInfoTable(db);
		TableSchemas.createEventDataTable(db);
		TableSchemas.createAdStatisticsTable(db);
		insertDefaultBooks(db,false);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No case ends with break, so a file runs its own step and every later one; version 18,
		// for example, adds the xmly columns, the two document_is columns and the AdStatisticsData
		// table. Case 5 has no statements and shares case 6's step.
		switch (oldVersion) {
		case 1:
			TableSchemas.createCursorTable(db);
			TableSchemas.createSelectionTable(db);
			TableSchemas.createTocTable(db);
			db.execSQL("alter table book add downloadUrl text");
		case 2:
			db.execSQL("alter table book add lastOpenTime Integer");
		case 3:
			TableSchemas.createDownloadInfoTable(db);
		case 4:
			db.execSQL("alter table user add nickname text");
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
			TableSchemas.createEventDataTable(db);
		case 10:
			// This drop has no IF EXISTS, so it needs EventData to be present; a version 9 file
			// gets the table from case 9 just before.
			db.execSQL("drop table EventData");
			TableSchemas.createEventDataTable(db);
			db.execSQL("alter table book add format text");
		case 11:
			db.execSQL("alter table log add bookType text");
		case 12:
			db.execSQL("alter table book add visibility integer default 1");
			db.execSQL("alter table book add isPushed integer default 0");
		case 13:
			db.execSQL("alter table book add downloadState integer default 0");
			db.execSQL("alter table book add finished integer default 0");
			db.execSQL("alter table book add size integer default 0");
		case 14:
			db.execSQL("alter table book add orderDate integer default 0");
			db.execSQL("alter table log add orderDate integer default 0");
		case 15:
			db.execSQL("alter table user add cmobile_user_id text ");
			db.execSQL("alter table book add fileType integer default 0");
		case 16:
			db.execSQL("alter table book add bookPropertyType integer default 0");
			db.execSQL("alter table book add expiry_start text");
			db.execSQL("alter table book add expiry_end text");
			db.execSQL("alter table book add expiry_current text");
		case 17:
			db.execSQL("alter table book add document_type integer default 0");
			db.execSQL("alter table book add document_first_category text");
			db.execSQL("alter table book add document_amount integer default 0");
			db.execSQL("alter table book add document_pay_mode text");
		case 18:
			db.execSQL("alter table book add xmly_id text");
			db.execSQL("alter table book add xmly_tracks integer default 0");
		case 19:
			db.execSQL("alter table book add document_is_pay integer default 0");
			db.execSQL("alter table book add document_is_private integer default 0");
		case 20:
			TableSchemas.createAdStatisticsTable(db);
		
		}

		// 初始化默认的书和分类
		insertDefaultBooks(db,true);

		// 将用户ID关联到默认的书上
		assignBooksToUser(db);
	}

	

}
