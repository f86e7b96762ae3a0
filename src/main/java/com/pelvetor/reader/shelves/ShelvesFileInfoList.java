/*
 * Builds the sorted entry list for one shelf view from two SQLite stores. For kind 0 with
 * folder_kind 1, it first adds download entries from CacheURLSqlite. For every kind, it then adds
 * local files from BooksSqlite matching getExpString(kind). Rows whose file no longer exists on
 * disk are skipped and deleted from the database. Both constructors run initFileInfo, so the list
 * is complete once construction returns. Static helpers filter names by extension, test one
 * extension against a kind, and register a file with its folder in the books database.
 */
package com.pelvetor.reader.shelves;

import android.content.Context;
import android.database.Cursor;

import com.pelvetor.reader.BooksSqlite;
import com.pelvetor.reader.CacheURLSqlite;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.library.ZLAndroidApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ShelvesFileInfoList {

	public ArrayList<ShelvesFileInfo> bsList  = new ArrayList<ShelvesFileInfo>();
	long directoryId = -1;

	/**
	 * Selects the extension set: 0 all types, 2 books, 3 documents, any other value epub and pdf.
	 */
	private int kind = 0;
	private int folder_kind = 0;
	private Context mContext;
	/**
	 * Static and shared by all instances. It becomes true after the first initFileInfo finishes
	 * and is not reset in this class.
	 */
	static boolean initFileInfoFlag = false;

	/**
	 * Entries mix dotted forms such as ".txt" with bare ones such as "epub". filterFiles accepts
	 * both by also comparing a dot-prefixed copy.
	 */
	public static String[] extensionFile = new String[] {
			".txt", ".ini", ".lrc", ".xml", ".log",
			"epub", ".pdf", ".doc", "docx", ".ppt", "pptx", ".xls", "xlsx",".umd"
	};

	public ShelvesFileInfoList(int kind, int folder_kind) {
		this.kind = kind;
		this.folder_kind = folder_kind;
		mContext = ZLAndroidApplication.Instance().getApplicationContext();
		DocinCon.startTime("=init=");
		initFileInfo();
		DocinCon.endTime("=init=");
	}

	public ShelvesFileInfoList(Context context, int kind, int folder_kind) {
		this.kind = kind;
		this.folder_kind = folder_kind;
		mContext = ZLAndroidApplication.Instance().getApplicationContext();
		DocinCon.startTime("=init=");
		initFileInfo();
		DocinCon.endTime("=init=");
	}
	
	public void initFileInfo() {
		
		if(kind == 0 && folder_kind == 1){
			CacheURLSqlite curlSqite = new CacheURLSqlite(mContext); 
			Cursor mCursor = curlSqite.getURLCursor(); 
			// Columns are read by index: 0 URL, 1 progress, 2 base name, 3 download flag, 4
			// extension without dot, 5 thumbnail URL. For example, "guide" and "pdf" become
			// "guide.pdf".
			while(mCursor!=null && mCursor.moveToNext()) { 
				String url = mCursor.getString(0);
				int value = (int)mCursor.getLong(1);
				String valueString = Integer.toString(value);
				String expString = "."+mCursor.getString(4);
				String fileName = mCursor.getString(2)+expString;
				
				int download_flag = mCursor.getInt(3);
				String imgurl =  mCursor.getString(5);
				
				// Id -1 because download entries have no row in the files table.
				ShelvesFileInfo tempBShelvesFileInfo = new ShelvesFileInfo(-1, fileName,imgurl);
				tempBShelvesFileInfo.setURL(url);
				tempBShelvesFileInfo.setProgressValue(valueString);
				tempBShelvesFileInfo.setDownload_flag(download_flag);
				bsList.add(tempBShelvesFileInfo);
			}
				
			if(mCursor!=null) mCursor.close();

			curlSqite.closeDataBase();

		}

		BooksSqlite bSqlite = new BooksSqlite(mContext);
		 // Columns are read by index: 0 file id, 1 name, 2 size, 3 parent id, 4 sort id.
		 Cursor myCursor = bSqlite.getCursorFromExp(folder_kind, getExpString(kind));
		while (myCursor != null && myCursor.moveToNext()) {
			String fileNameString = myCursor.getString(1);
			long file_id = myCursor.getLong(0);
			long  size = myCursor.getLong(2);
			long pid = myCursor.getLong(3);
			long sort_id = myCursor.getLong(4);
			// Each row costs further queries for book id, parent path and visited state, so load
			// time grows with the number of files.
			long bookid = bSqlite.getBookIdFromFileId(file_id);
			String path = bSqlite.getpath(pid);
			ShelvesFileInfo tempBShelvesFileInfo = new ShelvesFileInfo(file_id, fileNameString,
					size, pid, bookid, null,path);

			boolean visited = bSqlite.getVisited(file_id);
			tempBShelvesFileInfo.setVisited(visited);
			/*没有排序id时以file_id作为排序id*/
			if(sort_id == -1) {
				// The fallback is written back, so later loads read it instead of -1.
				bSqlite.insertFileSortId(file_id, file_id);
				sort_id = file_id;
			}
			tempBShelvesFileInfo.setSortId(sort_id);
			// The parent folder path joined with the name, so "/sdcard/books" and "a.epub" give
			// "/sdcard/books/a.epub".
			String filePathString = path + "/" + fileNameString;
			File tempFile = new File(filePathString);
			if(tempFile.exists()) {
				bsList.add(tempBShelvesFileInfo);
			}else { // 删除数据库里对应的数据
				bSqlite.deleteFileInfo(file_id);
			}


		}
		if(myCursor!=null) myCursor.close();
		bSqlite.closeDataBase();
		// Download and local entries are sorted together by ComparatorFiles.
		Collections.sort(bsList, new ComparatorFiles());
		initFileInfoFlag = true;
	}

	public static boolean getInitFileInfoFlag() {
		
		return initFileInfoFlag;
	}
	
	/**
	 * Keeps names whose suffix from the last dot matches extensionFile, ignoring case. A name
	 * without a dot throws StringIndexOutOfBoundsException from substring(-1).
	 */
	public static ArrayList<String> filterFiles(ArrayList<String> name) {
		ArrayList<String> tempList = new ArrayList<String>();
		for (int n = 0; n < name.size(); n++) {
			String str = name.get(n);
			String suffix = str.substring(str.lastIndexOf("."));


			for (int i = 0; i < extensionFile.length; i++) {
				if (extensionFile[i].equalsIgnoreCase(suffix)
						|| ("." + extensionFile[i]).equalsIgnoreCase(suffix)) {
					tempList.add(str);
				}
			}
		}
		return tempList;
	}

	/**
	 * The set is passed to BooksSqlite.getCursorFromExp with its dotted and bare forms as written.
	 * kind 0 returns the static extensionFile array itself.
	 */
	public static String []  getExpString(int kind){
		String[] books_extensionFile = new String[] {
				"epub", ".txt",".umd"
		};

		String[] document_extensionFile = new String[] {
				".ini", ".lrc", ".xml", ".log",
				 ".pdf", ".doc", "docx", ".ppt", "pptx", ".xls", "xlsx"
		};

		String[] extensionImg = new String[] {
				"epub", ".pdf"
		};
		String [] extension = extensionFile;

		if (kind == 0){
			extension = extensionFile;
		}else if(kind == 2) {
			extension = books_extensionFile;
		}else if(kind == 3){
			extension = document_extensionFile;
		}else {
			extension = extensionImg;
		}

		return extension;
	}

	/**
	 * Takes the text from the last dot, so "a.Pdf" gives ".Pdf", and compares it ignoring case
	 * against a dotted set for kind, mapped like getExpString. Input without a dot is compared
	 * whole, so "pdf" is rejected while ".pdf" is accepted.
	 */
	public static boolean isAcceptExtension(String fileExtension, int kind) {
		boolean acceptTag = false;
		String fileExtension1 = fileExtension;
		if(fileExtension.length()>fileExtension.lastIndexOf('.')
				&&fileExtension.lastIndexOf('.')!=-1) {
			fileExtension1 = fileExtension.substring(fileExtension.lastIndexOf('.'), fileExtension.length());
		}

		String[] extensionFile = new String[] {
			".txt", ".ini", ".lrc", ".xml", ".log",
			".epub", ".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx",".umd"
		};

		String[] books_extensionFile = new String[] {
				".epub", ".txt"
		};

		String[] document_extensionFile = new String[] {
				".ini", ".lrc", ".xml", ".log",
				 ".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx"
		};

		String[] extensionImg = new String[] {
				".epub", ".pdf"
		};

		String []extension = extensionFile;

		if (kind == 0){
			extension = extensionFile;
		}else if (kind==2){
			extension = books_extensionFile;
		}else if (kind==3){
			extension = document_extensionFile;
		}else {
			extension = extensionImg;
		}
		
		for (int i = 0; i < extension.length; i++) {
			if (fileExtension1.equalsIgnoreCase(extension[i])) {
				acceptTag = true;
			}
		}
		return acceptTag;
	}
	
	/**
	 * 获得position位置的文件信息
	 * @param position
	 * @return
	 */
	public synchronized ShelvesFileInfo getPositionFileInfo(final int position) {
		return bsList.get(position);
	}
	
	public synchronized ArrayList<ShelvesFileInfo> getFileArrayList() {
		if(bsList == null) {
			new ShelvesFileInfoList(ZLAndroidApplication.Instance(),kind,folder_kind);
		}
		return bsList;
	}

	public synchronized void deleteListItem(int position) {
		// Removes the entry from memory only; its database row stays.
		bsList.remove(position);
	}

	/**
	 * Registers a file in BooksSqlite. It looks up the folder row for path, inserting one as
	 * (path, 0, 0, 0) when none exists and reading back its id. It then inserts the lower-cased
	 * file name with that folder id, the size and a final 1.
	 */
	public static void moveToShelf(String path,int file_size,
					  String file_name, Context context){

		BooksSqlite mySqlite = new BooksSqlite(context);
		Cursor temp = mySqlite.select_file_idFromFiles(path);
		if (temp != null) {

			// Existing folder: the id of its first matching row becomes the parent.
			if (temp.getCount() > 0) {
				temp.moveToNext();
				int temp_file_id = temp.getInt(0);
				L.l("****----000---------temp_file_file_name--------:"
						+ MM.shiftStringToLowerCase(file_name));
				mySqlite.insertDataIntoFiles(MM.shiftStringToLowerCase(file_name),
						temp_file_id, file_size, 1);
			} else {
				// 1.
				mySqlite.insertDataIntoFiles(path, 0, 0, 0);
				//2.
				Cursor cursor = mySqlite.select_file_idFromFiles(path);
				L.l("****------------- insert new path------count:" + cursor.getCount());
				// Reads back the id of the folder row just inserted.
				cursor.moveToNext();
				int file_id = cursor.getInt(0);
				L.l("------****-------file_id--------:" + file_id);
				//3.
				L.l("****-----1111--------temp_file_file_name--------:"
						+ MM.shiftStringToLowerCase(file_name));
				mySqlite.insertDataIntoFiles(MM.shiftStringToLowerCase(file_name),
						file_id, file_size, 1);
				cursor.close();
			}
			temp.close();
		}
		mySqlite.closeDataBase();
	}
}
