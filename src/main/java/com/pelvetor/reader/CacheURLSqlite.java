/*
 * Wraps the app's books.db SQLite database and its url_table, which holds a url, a thumbnail url
 * and thumbnail blob, a value, a file name, a download flag and an exp text per row. Every
 * operation uses the same loop: it runs its statement once isDbLockedByOtherThreads reports false,
 * re-checks at once while locked, and sleeps 100 or 200 ms only when that check throws. Errors
 * from the statement itself are caught inside and end the loop, so a failed write has no effect
 * and a failed query yields a null cursor or the default result. The constructor opens the
 * database and runs createTable before any other method can be called.
 */
package com.pelvetor.reader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.SystemClock;

import com.pelvetor.util.L;

public class CacheURLSqlite {

	/**
	 * Single handle shared by every method; set in the constructor and replaced by openDatabase.
	 */
	private SQLiteDatabase myDatabase=null;
	public CacheURLSqlite(Context context ){
		
		// The field starts null for a new object, so the retry branch below is the one that opens
		// the database.
		if (myDatabase!=null) {
			if (!myDatabase.isOpen()) {
				myDatabase=context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
			}
		} else {
			Boolean exit = false;
			// Opening is retried with a short delay until a database object is returned.
			while (!exit) {
				try {
					myDatabase=context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
					if (myDatabase!=null) {
						exit = true;
					}
				} catch (Exception e) {
					SystemClock.sleep(200);
				}
			}


		}
		// The statement uses if not exists, so constructing again on an existing database leaves
		// its rows in place.
		createTable();
	}
	
	public Boolean needUpgrade(int newVersion) {
		Boolean exit = false;
		Boolean needUpgrade = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					// SQLiteDatabase.needUpgrade is true when newVersion is greater than the
					// version stored in the file; setVersion below stores a new one.
					needUpgrade = myDatabase.needUpgrade(newVersion);
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return needUpgrade;
	}
	
	public void execSQL(String sql) {
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					myDatabase.execSQL(sql);
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	public void setVersion(int newVersion) {
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					myDatabase.setVersion(newVersion);
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	public void closeDataBase(){
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						// The flag is set before closing and close runs in finally, so the loop
						// ends after a single close once the lock check passes.
						exit = true;
					} catch (Exception e) {}
					finally {myDatabase.close();}
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	public void createTable(){
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						//创建url表
						myDatabase.execSQL("create table if not exists url_table(" +
								"[id] integer PRIMARY KEY AUTOINCREMENT UNIQUE,"+
								"url text ," +
								"thumburl text ," +
								"thumb blob," +
								"value int," +
								"fileName text," +
								"download_flag  int DEFAULT 1," +
								"exp text) ");
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	public void deleteContentTable()
	{
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						myDatabase.execSQL("delete from url_table");
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	
	public void insertURL(String url,String fileName,String exp){
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {						
					try {
						// thumburl and thumb stay null here. Android's bindString throws on a null
						// argument; the inner catch swallows it and no row is inserted.
						SQLiteStatement stmt = myDatabase.compileStatement("insert into url_table(url,fileName,exp) values(?,?,?) ");
						stmt.bindString(1, url);
						stmt.bindString(2, fileName);
						stmt.bindString(3, exp);
						stmt.execute();
						stmt.close();
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	public void insertURL(String url,String thumburl,String fileName,String exp,byte[] img){
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {						
					try {
						// bindBlob likewise throws on a null img, in which case the error is
						// logged and no row is written.
						SQLiteStatement stmt = myDatabase.compileStatement("insert into url_table(url,thumburl,fileName,exp,thumb) values(?,?,?,?,?) ");
						stmt.bindString(1, url);
						stmt.bindString(2, thumburl);
						stmt.bindString(3, fileName);
						stmt.bindString(4, exp);
						stmt.bindBlob(5, img);
						L.l("================!?????====after insert=====");
						stmt.execute();
						stmt.close();
					} catch (Exception e) {
						L.l("================!?????====insertURL===e: "+e.toString());
					}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	public void insertURLNoThumb(String url,String thumburl,String fileName,String exp){
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {						
					try {
						// Same row as the five-argument insert but with thumb left null, to be
						// filled later by saveThumb, which matches on thumburl.
						SQLiteStatement stmt = myDatabase.compileStatement("insert into url_table(url,thumburl,fileName,exp) values(?,?,?,?) ");
						stmt.bindString(1, url);
						stmt.bindString(2, thumburl);
						stmt.bindString(3, fileName);
						stmt.bindString(4, exp);
						L.l("================!?????===no Thumb=after insert=====");
						stmt.execute();
						stmt.close();
					} catch (Exception e) {
						L.l("================!?????====insertURL===e: "+e.toString());
					}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	public void updateDownloadFlag(String url,int download_flag){
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {						
					try {
						// Updates every row with this url; if none matches, nothing changes and no
						// error is raised.
						SQLiteStatement stmt = myDatabase.compileStatement("UPDATE url_table SET download_flag = ? WHERE url = ?  ");
						stmt.bindLong(1, download_flag);
						stmt.bindString(2, url);
						stmt.execute();
						stmt.close();
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	public int getDownloadFlag(String url){
		Cursor urlCursor=null;
		Boolean exit = false;
		int download_flag = -1;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {						
					try {
						urlCursor=myDatabase.rawQuery("SELECT download_flag from url_table where url=?", new String[]{url});
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(100);
			}
		}
		// With several matching rows the last one read wins; -1 means no row or a failed query.
		if (urlCursor!=null) {
			while (urlCursor != null && urlCursor.moveToNext()) {
				download_flag = urlCursor.getInt(0);
			}
			urlCursor.close();
		}
		return download_flag;
	}
	
	public String getUrlByFileName(String fileName){
		Cursor urlCursor=null;
		Boolean exit = false;
		String url = null;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {						
					try {
						// The leading wildcard matches stored names ending in fileName, e.g. a.pdf
						// matches /books/a.pdf; a % or _ inside fileName also acts as a wildcard,
						// and SQLite's LIKE ignores ASCII case.
						urlCursor=myDatabase.rawQuery("SELECT url from url_table where fileName LIKE ?", new String[]{"%"+fileName});
					} catch (Exception e) {
						L.l("-----------error: "+e.toString());
						e.printStackTrace();
					}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(100);
			}
		}
		if (urlCursor!=null) {
			while (urlCursor != null && urlCursor.moveToNext()) {
				// Rows with a null url are skipped; the last non-null url read is returned, or
				// null if there is none.
				if (urlCursor.getString(urlCursor.getColumnIndex("url"))!=null) {
					url =urlCursor.getString(urlCursor.getColumnIndex("url"));
					L.l("========00==========bbj --url: "+url);
				}
			}
			urlCursor.close();
		}
		return url;
	}
	
	public void updateValue(String url,int value){
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {	
					L.l("==================999===================="+value);
					try {
						SQLiteStatement stmt = myDatabase.compileStatement("UPDATE url_table SET value = ? WHERE url = ?  ");
						stmt.bindLong(1, (long)value);
						stmt.bindString(2, url);
						stmt.execute();
						stmt.close();
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(100);
			}
		}
	}
	
	public boolean ifUrlExistsFromName(String fileName)
	{
		Cursor urlCursor=null;
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {						
					try {
						// Every file name is read and compared in Java, case-insensitively and on
						// the whole string, unlike the suffix match in getUrlByFileName.
						urlCursor=myDatabase.rawQuery("SELECT fileName from url_table ", null);
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(100);
			}
		}
		boolean exist = false;
		if (urlCursor!=null) {
			while (urlCursor != null && urlCursor.moveToNext()) {
				String previousURL = urlCursor.getString(0);
				if (fileName.equalsIgnoreCase(previousURL)) {
					exist = true;
				}
			}
			urlCursor.close();
		}
		return exist;
	}
	
	public boolean ifUrlExists(String url)
	{
		// A null url returns false without running a query.
		if (url!=null) {
			Cursor urlCursor=null;
			Boolean exit = false;
			while (!exit) {
				try {
					if (!myDatabase.isDbLockedByOtherThreads()) {						
						try {
							urlCursor=myDatabase.rawQuery("SELECT url from url_table ", null);
						} catch (Exception e) {}
						exit = true;
					}
				} catch (Exception e) {
					SystemClock.sleep(100);
				}
			}
			boolean exist = false;
			if (urlCursor!=null) {
				while (urlCursor != null && urlCursor.moveToNext()) {
					String previousURL = urlCursor.getString(0);
					if (url.equalsIgnoreCase(previousURL)) {
						exist = true;
					}
				}
				urlCursor.close();
			}			
			return exist;
		} else {			
			return false;
		}
	}
	
	public void deleteURL(String url)
	{
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {	
					try {
						// Removes every row with this url.
						SQLiteStatement stmt = myDatabase.compileStatement("DELETE FROM url_table WHERE url = ?");  
						stmt.bindString(1, url);
						stmt.execute();
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		
	}
	
	public Cursor getURLCursor()
	{
		Cursor urlCursor=null;
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {	
					try {
						// Column order is url, value, fileName, download_flag, exp, thumburl,
						// thumb; the caller owns the cursor and must close it, and it is null if
						// the query failed.
						urlCursor=myDatabase.rawQuery("SELECT url,value,fileName,download_flag,exp,thumburl,thumb from url_table", null);
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return urlCursor;
	}
	
	public Cursor getthumbCursor(String thumburl){
        Cursor urlCursor=null;
        Boolean exit = false;
        while (!exit) {
        	try {
				if (!myDatabase.isDbLockedByOtherThreads()) {	
					try {
						// The one argument is matched against either thumburl or url;
						// String.valueOf turns a null argument into the text null, so the query
						// searches for that text instead of failing.
						urlCursor=myDatabase.rawQuery("SELECT thumb from url_table where thumburl=? or url=?",
								new String[]{String.valueOf(thumburl), String.valueOf(thumburl)});
					} catch (Exception e) { }
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
        }
		return urlCursor;
	}
	
	public Cursor getThumbAndNameCursorByUrl(String url){
		L.l("--------getThumbCursorByUrl: "+url);
        Cursor urlCursor=null;
        Boolean exit = false;
        while (!exit) {
        	try {
				if (!myDatabase.isDbLockedByOtherThreads()) {	
					try {
						// Columns come back as thumb then fileName; a failed query is logged and
						// leaves the cursor null.
						urlCursor=myDatabase.rawQuery("SELECT thumb,fileName from url_table where url=?", new String[]{String.valueOf(url)});
					} catch (Exception e) { 
						e.printStackTrace();
						L.l("-------error--getThumbCursorByUrl: "+e.toString());
					}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
        }
		return urlCursor;
	}
	
	public void saveThumb(String urll,byte[] b){
		Boolean exit = false;
		while (!exit) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try{
						// Rows are chosen by thumburl, not url, so rows inserted without a
						// thumburl are never matched here.
						SQLiteStatement stmt = myDatabase.compileStatement("UPDATE url_table SET thumb = ? WHERE thumburl = ?");  
						stmt.bindBlob(1, b);
						stmt.bindString(2, urll);
						stmt.execute();
						stmt.close();
					} catch (Exception e) {}
					exit = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}
	
	
	public void openDatabase()
	{
		// Reopens read-write at the path of the current handle, so it relies on the handle the
		// constructor set.
		myDatabase = SQLiteDatabase.openDatabase(myDatabase.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
