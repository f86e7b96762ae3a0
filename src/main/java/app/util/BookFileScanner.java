/*
 * Finds files in the books and wifi directories and turns them into shelf records or font entries.
 * scanImportedBooks lists the books directory and builds a hidden BookMetaInfo for each file that
 * has a book extension and whose path is not yet stored for the current user. It inserts them in
 * one batch, gives them ids from the returned row id, and replaces the application's in-memory
 * book list with a sorted copy that includes them. listFontFiles reads fonts already in the wifi
 * directory, while convertFontFiles moves ttf files from the books directory into it. All three
 * return null when their directory cannot be listed.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.cover.BookSorter;
import app.files.BookFileFilter;
import app.plugin.PluginFileUtils;
import app.reader2.FontInfo;
import app.storage.BookDao;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;

import download2.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookFileScanner {
	/**
	 * Compared with equals, so callers must lower-case the extension first, as each scan here
	 * does.
	 */
	public static final String[] FONT_EXTENSIONS = {"ttf"};
	
	/**
	 * Returns the absolute paths of newly stored books, an empty list when nothing new was found
	 * and the insert did not return -1, or null when listing or inserting fails.
	 */
	public static ArrayList<String> scanImportedBooks(Context context) {
		ArrayList<String> addedPaths = null;
		
		File books = new File(CloudSettings.booksDir);
		File[] files = books.listFiles();
		if (files == null) {
			return null;
		} else {
			String fileExtension = null;
			String userId = "";
			UserAccountManager userAccountManager = new UserAccountManager(
					context);
			// The user id scopes the duplicate-path check and each new record; "-1" stands for no
			// synced user.
			if (userAccountManager.syncUserInfo()) {
				userId = userAccountManager.userScore;
			} else {
				userId = "-1";
			}
			ArrayList<BookMetaInfo> newBooks = new ArrayList<BookMetaInfo>();
			ArrayList<String> newBookPaths = new ArrayList<String>();
			// Each new book gets 100 less than the previous one, so with a stored minimum of 500
			// the first two files get 400 and 300 and sort below everything already stored.
			float maxTopIndex = BookDao.getInstance().getMinOrderId();
			for (File file : files) {
				if (file.isFile()) {
					// Extension is everything after the last dot, lower-cased: "Novel.TXT" gives
					// "txt", while a name with no dot such as "README" yields the whole name,
					// "readme".
					fileExtension = file.getName().substring(
							Math.min(file.getName().length(),
									file.getName().lastIndexOf('.') + 1));
					fileExtension = fileExtension.toLowerCase();

					if (isBookExtension(fileExtension)
							&& (BookDao.getInstance().isPathNotExists(
									file.getAbsolutePath(), userId))) {
						BookMetaInfo book = new BookMetaInfo();
						maxTopIndex -= 100;
						book.update(file.getAbsolutePath(), file.getName(), "1",
								"0", 0, userId, "",maxTopIndex ,"0", "",
								0L);
						book.setFileExtension(fileExtension);
						book.setSourceType("1");
						book.setCloudFlag("0");
						book.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue());
						book.setPageCount(100);
						book.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
						book.setFileSize(file.length());
						book.setDownloadedSize(System.currentTimeMillis());
						book.setHidden(true);
						newBooks.add(book);
						newBookPaths.add(file.getAbsolutePath());
					}
				}
			}

			// The result is treated as the row id of the last inserted book, and -1 as failure.
			long insertedRowId = BookDao.getInstance().insertBooks(newBooks);
			if (insertedRowId != -1) {
				for (int count = 0; count < newBooks.size(); count++) {
					// Ids count back from the returned one: three books and a returned 42 give ids
					// 40, 41 and 42 in scan order.
					newBooks.get(count).setBookId(insertedRowId - (newBooks.size() - 1 - count));
				}
				// Reversed so the newest ids, which also carry the lowest order values, come first
				// before being prepended.
				Collections.reverse(newBooks);
				
				// Update the book list in memory
				ArrayList<BookMetaInfo> allBooksData = new ArrayList<BookMetaInfo>(DocinApplication.getInstance().mAllBookData);
				allBooksData.addAll(0, newBooks);
				BookSorter.sortBooks(allBooksData);
				DocinApplication.getInstance().mAllBookData = allBooksData;
				
				
				addedPaths = newBookPaths;
			}
		}

		return addedPaths;
	}
	
	/**
	 * Exact, case-sensitive match against BookFileFilter.BOOK_EXTENSIONS; the loop keeps going
	 * after a match but the result is unaffected.
	 */
	public static boolean isBookExtension(String ext) {
		boolean isBook = false;
		for (int i = 0; i < BookFileFilter.BOOK_EXTENSIONS.length; i++) {
			if (ext.equals(BookFileFilter.BOOK_EXTENSIONS[i])) {
				isBook = true;
			}
		}
		
		return isBook;
	}
	
	/**
	 * Null or empty extensions give false before the list is checked.
	 */
	public static boolean isFontExtension(String ext) {
		if (TextUtils.isEmpty(ext))
			return false;
		
		boolean isFont = false;
		for (int i = 0; i < FONT_EXTENSIONS.length; i++) {
			if (ext.equals(FONT_EXTENSIONS[i])) {
				isFont = true;
			}
		}
		
		return isFont;
	}
	
	public static List<FontInfo> listFontFiles() {
		File wifi = new File(CloudSettings.wifiDir);
		File[] files = wifi.listFiles();
		if (files == null) {
			return null;
		} else {
			String fileExtension = null;
			List<FontInfo> fontList = new ArrayList<FontInfo>();
			for (File file : files) {
				if (file.isFile()) {
					String fileName = file.getName();
					fileExtension = fileName.substring(
							Math.min(fileName.length(),
									fileName.lastIndexOf('.') + 1));
					fileExtension = fileExtension.toLowerCase();
					if (isFontExtension(fileExtension)) {
						// get file name
						String[] parts = fileName.split("\\.");
						if (parts != null && parts.length > 1) {
							fileName = parts[0];
						}
						
						FontInfo fontInfo = new FontInfo(fileName, "" + fileName.hashCode(), file.getAbsolutePath(), false);
						fontInfo.fileSize = file.length();
						fontList.add(fontInfo);
					}
				}
			}
			
			return fontList;
		}
	}
	
	public static List<FontInfo> convertFontFiles() {
		File books = new File(CloudSettings.booksDir);
		File[] files = books.listFiles();
		if (files == null) {
			return null;
		} else {
			String fileExtension = null;
			List<FontInfo> fontList = new ArrayList<FontInfo>();
			for (File file : files) {
				if (file.isFile()) {
					String fileName = file.getName();
					fileExtension = fileName.substring(
							Math.min(fileName.length(),
									fileName.lastIndexOf('.') + 1));
					fileExtension = fileExtension.toLowerCase();
					if (isFontExtension(fileExtension)) {
						// file name without the last extension
						fileName = fileName.substring(0, fileName.lastIndexOf('.'));

						String srcFilePath = file.getAbsolutePath();
						String dstFilePath = CloudSettings.wifiDir + "/" + fileName + ".ttf";
						FontInfo fontInfo = new FontInfo(fileName, "" + fileName.hashCode(), srcFilePath, false);
						fontInfo.fileSize = file.length();
						
						// The source is deleted and the entry listed only after a successful copy;
						// a failed copy leaves the file in place and out of the result.
						if (PluginFileUtils.copyFileToPath(srcFilePath, dstFilePath)) {
							File oldFile = new File(srcFilePath);
							if (oldFile.exists()) {
								oldFile.delete();
							}
							
							fontInfo.setFilePath(dstFilePath);
							fontList.add(fontInfo);
						}
					}
				}
			}
			
			return fontList;
		}
	}
}
