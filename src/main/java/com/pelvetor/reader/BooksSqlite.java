/*
 * Keeps the reader's library in one SQLite file, books.db, across four tables: Files holds folder
 * rows and content rows (name, size, parent_id, folder and sort ids, cover image), Books gives
 * opened files a book_id and title, RecentBooks keeps the latest book at book_index 1, and Folder
 * holds named folders with a folder_sort order. Opening a file goes through insertRecentBooke,
 * which finds or creates its Books row and points RecentBooks at it, and getRecentFilePath later
 * follows that chain back to a full path. Most methods wrap one statement in the same loop, which
 * waits for isDbLockedByOtherThreads to report false, prints and swallows statement failures, and
 * sleeps only when the lock check throws. Methods that return a Cursor leave it open for the
 * caller, and the rest close their own. All of them share one handle, which closeDataBase closes
 * and openDatabase replaces.
 */
package com.pelvetor.reader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.pelvetor.reader.shelves.ShelvesFileInfoList;
import com.pelvetor.util.L;

public class BooksSqlite {

	/**
	 * getDatabase hands out this same object, and openDatabase replaces it with a new one.
	 */
	private SQLiteDatabase myDatabase = null;
	Object lockObject = null;

	/**
	 * Opens or creates books.db in the application's database directory through the Context; no
	 * tables are created here, so every query below expects Files, Books, RecentBooks and Folder
	 * to exist already.
	 */
	public BooksSqlite(Context context) {
		if (myDatabase != null) {
			if (!myDatabase.isOpen())
				myDatabase = context.openOrCreateDatabase("books.db", 0, null);
		} else {
			Boolean open = false;
			// Keeps calling openOrCreateDatabase until it returns a non-null database. An
			// exception prints its stack trace and the loop waits 100 ms before trying again.
			while (!open) {
				try {
					myDatabase = context.openOrCreateDatabase("books.db", 0,
							null);
					if (myDatabase != null)
						open = true;
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						SystemClock.sleep(100);
					}
					SystemClock.sleep(100);
				}
			}
		}
	}

	/**
	 * Closes the shared handle in the finally block once isDbLockedByOtherThreads reports false;
	 * while another thread holds the lock the loop checks again without pausing, and only an
	 * exception from the check brings the 200 ms sleep.
	 */
	public void closeDataBase() {
		Boolean close = false;
		while (!close) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {						
						close = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDatabase.close();
					}
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	/**
	 * Statements run through this handle directly bypass the lock-wait loops the other methods
	 * use.
	 */
	public SQLiteDatabase getDatabase() {
		return myDatabase;
	}

	// 根据文件ID得到文件信息
	public Cursor getCursorFromId(long file_id) {
		// Returns a cursor over name, size and parent_id for the Files row with this id, empty
		// when none matches; the long id is concatenated straight into the SQL text, and the
		// caller must close the cursor, which is null if the query threw.
		Cursor mCursor = null;
		Boolean select_over = false;
		while (!select_over) {
			try {
				// While another thread holds the lock the loop re-checks at once; the 200 ms sleep
				// runs only when the check itself throws, and a failure inside the inner try still
				// ends the loop, so the query runs at most once per call.
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase
								.rawQuery(
										"SELECT name,size,parent_id FROM Files WHERE file_id = "
												+ file_id, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return mCursor;
	}

	// 插入最近阅读
	public void insertRecentBooke(long file_id_infiles) {

		// Records a book open: it reads the file's name, reuses or allocates a book_id in Books,
		// then points the RecentBooks row at book_index 1 at that book.
		Cursor mCursor = null;
		long file_id = -1;
		String title = "";
		int book_id = -1;
		Boolean select_over = false;
		Boolean first_Click = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase.rawQuery(
								"select file_id,name from files where file_id = "
										+ file_id_infiles, null);
						// 根据file_id查询 name
						while (mCursor != null && mCursor.moveToNext()) {
							file_id = mCursor.getLong(0);
							title = mCursor.getString(1);
							// Strips the extension, so "Novel.txt" becomes "Novel"; a name with no
							// '.' makes lastIndexOf return -1, substring throws, and the catch
							// ends the call with nothing written.
							title = title.substring(0, title.lastIndexOf('.'));
						}
						// 根据file_id查询插入没，插入过，则不插入到books表中，只是修改到book_id
						if (mCursor != null)
							mCursor.close();
						mCursor = myDatabase.rawQuery(
								"select book_id,file_id from books", null);
						// Every Books row is scanned in Java rather than filtered in SQL; a match
						// sets book_id and first_Click, and the cursor ends up after its last row
						// for the branch below.
						while (mCursor != null && mCursor.moveToNext()) {
							long file_id_books = mCursor.getLong(1);
							if (file_id_books == file_id) {
								book_id = mCursor.getInt(0);
								first_Click = true;
							}
						}

						// first_Click is true when this file already has a Books row; in that case
						// only RecentBooks is repointed and Books is untouched.
						if (first_Click) {// 不是第一次点击，则修改
							SQLiteStatement insertBook = myDatabase
									.compileStatement("UPDATE RecentBooks SET book_id = ? WHERE  book_index=1");
							insertBook.bindLong(1, book_id);
							insertBook.execute();
						} else {
							// 取出最后一条的book_id+1
							while (mCursor != null && book_id < 0) {
								if (mCursor.moveToLast()) {
									book_id = mCursor.getInt(0) + 1;
								} else {
									book_id = 1;
								}
							}

							// 插入数据库books
							SQLiteStatement insertBook = myDatabase
									.compileStatement("insert into Books(book_id,title,file_id) values(?,?,?) ");
							insertBook.bindLong(1, book_id);
							insertBook.bindString(2, title);
							insertBook.bindLong(3, file_id);

							insertBook.execute();
							// An empty Books table gives book_id 1, so that case inserts the
							// RecentBooks row at book_index 1, and each later new book updates
							// that row instead.
							if (book_id == 1) {
								SQLiteStatement Rbook = myDatabase
										.compileStatement("insert into RecentBooks(book_index,book_id) values(?,?)");
								Rbook.bindLong(1, 1);
								Rbook.bindLong(2, book_id);
								Rbook.execute();
							} else {
								SQLiteStatement Rbook = myDatabase
										.compileStatement("UPDATE RecentBooks SET book_id = ? WHERE  book_index=1");
								Rbook.bindLong(1, book_id);
								Rbook.execute();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
					mCursor.close();
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 得到最近阅读文件的路径
	public String getRecentFilePath() {
		// Builds the full path of the most recently opened file from two lookups that follow
		// RecentBooks index 1 to Books and then to Files.
		Cursor mCursor = null;
		String path = "";
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						// First lookup, the directory part: RecentBooks gives book 4, Books maps
						// it to file 12, file 12 has parent_id 3, and the name of row 3 is
						// returned.
						mCursor = myDatabase
								.rawQuery(
										"select name from files where file_id="
												+ "(select parent_id from files where file_id ="
												+ "(select file_id from Books where book_id="
												+ "(select book_id from RecentBooks where book_index =1)))",
										null);

						if (mCursor != null && mCursor.moveToFirst())
							path = mCursor.getString(0);// 路径

						if (mCursor != null)
							mCursor.close();
						// Second lookup, the file's own name, appended after "/": a parent named
						// "/sdcard/books" and a file "Novel.txt" give "/sdcard/books/Novel.txt".
						mCursor = myDatabase
								.rawQuery(
										"select name from files where file_id ="
												+ "(select file_id from Books where book_id="
												+ "(select book_id from RecentBooks where book_index =1))",
										null);
						if (mCursor != null) {
							if (mCursor.moveToFirst())
								path += "/" + mCursor.getString(0);// 路径+名称
							else {
								// Without a file row the result is reset, so a parent name is
								// never returned alone; a file whose parent row is missing still
								// yields "/" followed by its name.
								path = "";
							}
						} else {
							path = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					select_over = true;
					mCursor.close();
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return path;
	}

	// 拼接扩展名列表，用于SQL的in子句
	public static String getSqlString(String[] expStrings) {
		// Quotes each extension and joins them with commas for an IN list, so {".txt", ".pdf"}
		// becomes ".txt",".pdf" with the double quotes included; values go in as given, with no
		// escaping. SQLite reads a double-quoted token that names no column as a string literal,
		// which is why the list compares as text.
		String tempString = "";
		for (int i = 0; i < expStrings.length; i++) {
			if ((i + 1) != expStrings.length)
				tempString += "\"" + expStrings[i] + "\"" + ",";
			else {
				tempString += "\"" + expStrings[i] + "\"";
			}
		}

		return tempString;
	}

	// file_id,name,size,parent_id, 根据扩展名得到文件信息
	public Cursor getCursorFromExp(long folder_id, String[] expString) {
		Cursor mCursor = null;
		Boolean select_over = false;
		// substr(name, Length-3, Length) keeps the last four characters, because SQLite's substr
		// counts from 1 and stops at the end of the string: "book.txt" (length 8) yields ".txt". A
		// list entry can match only if it is exactly four characters. This form ignores folder_id,
		// keeps rows with parent_id > 0, and lists the newest insertTime first.
		String sqlSetence1 = "select file_id,name,size,parent_id,sort_id from (select *,length(name) as Length "
				+ "from Files) where  substr(name,Length-3,Length)  in ("
				+ getSqlString(expString)
				+ ") "
				+ "and parent_id > 0 "
				+ " order by insertTime desc";
		// Same filter limited to one folder_id; callers index the columns in the order file_id,
		// name, size, parent_id, sort_id, and getFile_FolderCursor reads the name at position 1.
		String sqlSetence2 = "select file_id,name,size,parent_id,sort_id from (select *,length(name) as Length "
				+ "from Files) where  substr(name,Length-3,Length)  in ("
				+ getSqlString(expString)
				+ " ) and folder_id="
				+ folder_id
				+ " and parent_id > 0  order by insertTime desc";
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						// folder_id 1 selects the unfiltered query, so that id lists matching
						// files from every folder.
						if (folder_id == 1) {
							mCursor = myDatabase.rawQuery(sqlSetence1, null);
						} else {
							mCursor = myDatabase.rawQuery(sqlSetence2, null);
							L.l("sqlSetence2===" + sqlSetence2);
							L.l("================count:" + mCursor.getCount());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed query is logged here, and the method returns null. The caller
					// closes the returned cursor.
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return mCursor;
	}

	// 得到file_id
	public Cursor select_file_idFromFiles(String path) {
		// Returns a cursor of file_id for each Files row whose name matches; the name is bound as
		// a parameter, SQLite's NOCASE folds only ASCII letters, and the caller closes the cursor,
		// which is null if the query threw.
		Cursor SearchCover = null;
		boolean isSelectOver = false;
		String sql = "select file_id from Files where name = ? COLLATE NOCASE";// 不区分大小写
		while (!isSelectOver) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SearchCover = myDatabase.rawQuery(sql,
								new String[] { String.valueOf(path) });
					} catch (Exception e) {
						e.printStackTrace();
					}
					isSelectOver = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}

		return SearchCover;

	}

	// 插入内容或文件夹
	public void insertDataIntoFiles(String name, int parent_id, long size,
			int type) {

		// 先查询当前目录下的有无文件夹
		boolean isSelectOver = false;
		while (!isSelectOver) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {					
						// select_file_idFromFiles runs its own lock-wait loop nested inside this
						// one.
						Cursor cursor = select_file_idFromFiles(name);
						SQLiteStatement insert = null;
						// Type 0 writes a folder row with only a name, and type 1 a content row
						// with parent_id and size. Any other type leaves insert null, execute
						// throws, and the catch ends the call with nothing written. Names already
						// stored are not rejected.
						if (type == 0) {
							// 如果为文件夹
							insert = myDatabase
									.compileStatement("insert into Files(name) values(?)");
							insert.bindString(1, name);

						} else if (type == 1) {
							// 如果为内容
							insert = myDatabase
									.compileStatement("insert into Files(name,parent_id,size)"
											+ " values(?,?,?)");
							insert.bindString(1, name);
							insert.bindLong(2, parent_id);
							insert.bindLong(3, size);
						}
						insert.execute();
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					isSelectOver = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 根据file_id得到book_id
	public long getBookIdFromFileId(long FileId) {
		Cursor mCursor = null;
		// Returns 0 when the file has no Books row or the query fails; ids allocated by
		// insertRecentBooke start at 1.
		long bookid = 0;
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase
								.rawQuery(
										"SELECT book_id from books where file_id="
												+ FileId, null);
						if (mCursor != null && mCursor.moveToFirst())
							bookid = mCursor.getLong(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
					mCursor.close();
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return bookid;
	}

	// 根据文件ID判断是否访问过
	public boolean getVisited(long file_id) {
		Cursor mCursor = null;
		Boolean select_over = false;
		// True when at least one Books row refers to the file, which insertRecentBooke creates the
		// first time the file is opened.
		Boolean isHave = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase.rawQuery(
								"SELECT title from Books where file_id="
										+ file_id, null);
						if (mCursor != null && mCursor.getCount() > 0)
							isHave = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
					mCursor.close();
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return isHave;
	}

	// 查询所有文件夹
	public Cursor getFolderCursor() {
		// Returns every Folder column in ascending folder_sort order; the caller closes the
		// cursor, which is null if the query threw.
		Cursor mCursor = null;
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase.rawQuery("SELECT * from Folder"
								+ " order by folder_sort Asc", null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return mCursor;
	}

	// 查询系统推荐的文件（parent_id=1）
	public Cursor getSystemRecommandCursor() {
		Cursor mCursor = null;
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						// Columns come as name then file_id, the reverse of the other Files
						// lookups here.
						mCursor = myDatabase
								.rawQuery(
										" select name,file_id  from Files where parent_id=1",
										null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return mCursor;
	}

	// 插入Files表中的排序ID
	public void insertFileSortId(long file_id, long sort_id) {
		// Sets the sort_id that getCursorFromExp returns in its last column; an id with no Files
		// row changes nothing.
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement updateSort = myDatabase
								.compileStatement("UPDATE Files SET sort_id= ? WHERE file_id= ?");
						updateSort.bindLong(1, sort_id);
						updateSort.bindLong(2, file_id);
						updateSort.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 插入如folder表中
	public void insertFolder(String folder_name, int folder_sort) {

		Boolean select_over = false;

		// No name check happens here; getIfExist is the case-insensitive check for an existing
		// folder_name.
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement insert = myDatabase
								.compileStatement("insert into Folder(folder_name,folder_sort) values(?,?)");
						insert.bindString(1, folder_name);
						insert.bindLong(2, folder_sort);
						insert.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 查询该文件夹名字是否存在
	public boolean getIfExist(String folder_name) {
		// Reads every folder_name and compares each in Java ignoring case, so "Novels" matches a
		// stored "novels". If the query throws, the result is true and the name is reported as
		// taken.
		Cursor mCursor = null;
		Boolean select_over = false;
		boolean isExist = false;

		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase.rawQuery(
								"SELECT folder_name from Folder ", null);
					} catch (Exception e) {
						e.printStackTrace();
						isExist = true;
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(100);
			}
		}

		String olderFolderName;
		if (mCursor != null) {
			while (mCursor != null && mCursor.moveToNext()) {
				olderFolderName = mCursor.getString(0);
				if (folder_name.equalsIgnoreCase(olderFolderName)) {
					isExist = true;
				}
			}
			mCursor.close();
		}

		return isExist;
	}

	// 取出folder表中最大的folder_sort
	public int foldersort_Max() {
		Boolean select_over = false;
		// Defaults to 1, which both an empty Folder table and a failed query return; that
		// exception is dropped without printing. Sorts 2, 5 and 3 return 5, the first row of the
		// descending query.
		int folder_sort_Max = 1;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						Cursor mCursor = myDatabase
								.rawQuery(
										"SELECT folder_sort from Folder order by folder_sort desc ",
										null);
						if (mCursor != null && mCursor.moveToFirst()) {
							folder_sort_Max = mCursor.getInt(0);
						}
						if (mCursor != null)
							mCursor.close();

					} catch (Exception e) {
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(100);
			}
		}
		return folder_sort_Max;
	}

	// 查找执行parent_id的文件名
	public String getpath(long parent_id) {
		// Returns the name of the Files row with this id, which getRecentFilePath uses as a
		// directory for a parent row; pathString is returned unchanged when no row matches.
		Cursor mCursor = null;
		Boolean select_over = false;
		String pathString = "";

		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase.rawQuery(
								"SELECT name FROM Files WHERE file_id ="
										+ parent_id, null);
						if (mCursor != null && mCursor.moveToFirst())
							pathString = mCursor.getString(0);
					} catch (Exception e) {
						e.printStackTrace();
					}

					select_over = true;
					mCursor.close();
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return pathString;
	}

	// 根据文件名得到文件信息
	public Cursor getCursorFromName(String filename) {
		// Exact, case-sensitive match on name, unlike the NOCASE lookup in
		// select_file_idFromFiles; the caller closes this cursor of file_id, size and parent_id,
		// which is null if the query threw.
		Cursor mCursor = null;
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase.rawQuery(
								"SELECT file_id,size,parent_id " + " FROM Files"
										+ " WHERE name = ?",
								new String[] { String.valueOf(filename) });

					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return mCursor;
	}

	// 得到封面
	public Bitmap getBitMap(long file_id) {
		// Returns null when the row is missing, its img is NULL, or BitmapFactory cannot decode
		// the bytes; the blob is fetched once for the null check, again for the data and again for
		// its length.
		Bitmap mBitmap = null;
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						Cursor mCursor = myDatabase.rawQuery(
								"SELECT img FROM Files WHERE file_id = "
										+ file_id, null);
						if (mCursor.moveToFirst()
								&& mCursor.getBlob(mCursor
										.getColumnIndex("img")) != null) {
							mBitmap = BitmapFactory
									.decodeByteArray(
											mCursor.getBlob(mCursor
													.getColumnIndex("img")),
											0,
											mCursor.getBlob(
													mCursor.getColumnIndex("img"))
													.length);
						}
						mCursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}

		return mBitmap;

	}

	// 更新img
	public void updateImageData(byte[] img, long file_id) {
		// Replaces the cover blob of one Files row; a null img makes bindBlob throw, and the catch
		// ends the call with nothing written.
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement updateImg = myDatabase
								.compileStatement("UPDATE Files SET img = ? WHERE file_id = ?");
						updateImg.bindBlob(1, img);
						updateImg.bindLong(2, file_id);
						updateImg.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 根据name更新img
	public void updateImageDataByName(byte[] img, String name) {
		// Name is matched exactly, so every Files row with that name gets the same image.
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement updateImg = myDatabase
								.compileStatement("UPDATE Files SET img = ? WHERE name = ?");
						updateImg.bindBlob(1, img);
						updateImg.bindString(2, name);
						updateImg.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 删除指定封面图片的文件信息
	public void deleteCoverImageInfo(String tempName, Long parent_id) {
		// The row name to delete is the text from the last '.' of tempName onward with ".jpg"
		// appended, so "a.txt" gives ".txt.jpg"; a tempName with no '.' makes substring throw
		// before the loop, and that exception reaches the caller.
		String name = "";
		L.l("------77777   -delt  tempName: " + tempName);
		if (tempName != null) {
			String keyNametemp = tempName.substring(tempName.lastIndexOf('.'))
					+ ".jpg";
			name = keyNametemp;
		}
		L.l("------8888888888888  -delt  name: " + name);
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement deletestmt = myDatabase
								.compileStatement("DELETE FROM Files WHERE name = ? and parent_id = ?");
						deletestmt.bindString(1, name);
						// A null parent_id fails when unboxed for bindLong; the catch logs it and
						// nothing is deleted.
						deletestmt.bindLong(2, parent_id);
						deletestmt.execute();
						L.l("---success - delect local image--------------------------");
					} catch (Exception e) {
						e.printStackTrace();
						L.l("---error - delect local image--: " + e.toString());
					}

					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 删除指定文件的信息
	public void deleteFileInfo(Long file_id) {
		// Only the Files row is removed; Books and RecentBooks rows that point at this file_id
		// stay as they are.
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement deletestmt = myDatabase
								.compileStatement("DELETE FROM Files WHERE file_id = ?");
						deletestmt.bindLong(1, file_id);
						deletestmt.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}

	}

	// 删除所有name以".jpg"结尾的信息
	public void deleteFileNameLikeJPG() {
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement deletestmt = myDatabase
								.compileStatement("DELETE FROM Files WHERE name LIKE '%.jpg'");
						deletestmt.execute();

					} catch (Exception e) {
						e.printStackTrace();
						L.l("---error - delect all jpg--: " + e.toString());
					}

					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}

	}

	// 整个database是否打开
	protected boolean isOpen() {
		// Reports on the current handle only; after closeDataBase this is false until openDatabase
		// replaces it.
		return myDatabase.isOpen();
	}

	// 打开database database
	protected void openDatabase() {
		// Opens a new read-write handle on the file path of the current one and stores it in the
		// shared field.
		myDatabase = SQLiteDatabase.openDatabase(myDatabase.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	// 更新file_id,folder_id 的文件信息
	public void updateFileFolder(int file_id, int folder_id) {
		// Moves one file into a folder; folder_id 1 is the id that getCursorFromExp treats as
		// every folder.
		Boolean select_over = false;

		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement deleteFolder = myDatabase
								.compileStatement("UPDATE Files SET folder_id = ? WHERE file_id = ?");
						deleteFolder.bindLong(1, folder_id);
						deleteFolder.bindLong(2, file_id);
						deleteFolder.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 更新所有folder_id=folder_id 为folder_id=1
	public void updateFileFolder(int folder_id) {
		// deleteFolder removes only the Folder row, so files keep the old folder_id unless this
		// moves them to 1.
		Boolean select_over = false;

		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement deleteFolder = myDatabase
								.compileStatement("UPDATE Files SET folder_id = ? WHERE folder_id= ?");
						deleteFolder.bindLong(1, 1);
						deleteFolder.bindLong(2, folder_id);
						deleteFolder.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 更新folder表中指定文件的排序信息
	public void updateFolderSort(int folder_id, int sort_id) {
		Boolean select_over = false;

		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						// Sets one folder's display order, which getFolderCursor sorts by.
						SQLiteStatement updateFolder = myDatabase
								.compileStatement("UPDATE Folder SET folder_sort= ? WHERE folder_id= ?");
						updateFolder.bindLong(1, sort_id);
						updateFolder.bindLong(2, folder_id);
						updateFolder.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 更新folder_id
	public void updateFolderId(int folder_id, int sort_id) {
		Boolean select_over = false;

		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						// Keyed by folder_sort, not by id: every Folder row with that sort value
						// receives the new folder_id.
						SQLiteStatement updateFolderId = myDatabase
								.compileStatement("UPDATE Folder SET folder_id= ? WHERE folder_sort= ?");
						updateFolderId.bindLong(1, folder_id);
						updateFolderId.bindLong(2, sort_id);
						updateFolderId.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 获取指定文件夹中符合扩展名的书籍数
	public int getFile_FolderCursor(int folder_id) {
		// Counts books in one folder in two passes: getCursorFromExp filters by the extensions
		// from ShelvesFileInfoList.getExpString(0) in SQL, then each name is checked again with
		// isAcceptExtension. Folder 1 counts across every folder, and a null cursor makes getCount
		// throw inside the try, leaving the count at 0.
		Cursor mCursor = null;
		int file_folderNumber = 0;
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = getCursorFromExp(folder_id, ShelvesFileInfoList.getExpString(0));
						L.l("============cursor count:" + mCursor.getCount());
						while (mCursor != null && mCursor.moveToNext()) {
							if (ShelvesFileInfoList.isAcceptExtension(
									mCursor.getString(1), 0)) {
								L.l("============cursor same_folderNumber:"
										+ file_folderNumber);
								file_folderNumber = file_folderNumber + 1;
							}
						}
						mCursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return file_folderNumber;
	}

	// 根据folder_id得到folder_name
	public String getFolderNameFromId(int folder_id) {
		// Returns nameString unchanged when no Folder row has this id; the int id is concatenated
		// into the SQL text.
		Cursor mCursor = null;
		String nameString = "";
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						mCursor = myDatabase.rawQuery(
								"SELECT folder_name FROM Folder WHERE folder_id = "
										+ folder_id, null);
						if (mCursor.moveToFirst())
							nameString = mCursor.getString(0);
						mCursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return nameString;
	}

	// 删除指定folder_id的文件夹
	protected void deleteFolder(int folder_id) {
		// Only the Folder row is deleted; Files rows keep this folder_id unless
		// updateFileFolder(int) moves them.
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement deleteFolder = myDatabase
								.compileStatement("DELETE FROM Folder WHERE folder_id = ?");
						deleteFolder.bindLong(1, folder_id);
						deleteFolder.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	// 更新folder_name
	public void updateFolderName(String orginalString, String newFolderName) {
		// Matches folder_name exactly and case-sensitively, so it renames every folder with that
		// name, while getIfExist compares ignoring case.
		Boolean select_over = false;
		while (!select_over) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						SQLiteStatement updateFolderName = myDatabase
								.compileStatement("UPDATE Folder SET folder_name = ? WHERE folder_name= ?");
						updateFolderName.bindString(1, newFolderName);
						updateFolderName.bindString(2, orginalString);
						updateFolderName.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					select_over = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

}
