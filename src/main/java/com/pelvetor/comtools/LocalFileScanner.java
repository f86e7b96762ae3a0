/*
 * Imports files found in CloudSettings.booksDir. Book files with a supported extension and a path
 * not yet on the shelf become BookMetaInfo records. They are inserted into ShelfDatabase in one
 * batch, given ids derived from the insert result, and merged into DocinApplication.mAllBookData,
 * which is then re-sorted. Font files are copied from booksDir into CloudSettings.wifiDir and
 * their originals deleted by importFonts, while listFontFiles only reads what already sits in
 * wifiDir.
 */
package com.pelvetor.comtools;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.bookreader.settingView.FontInfo;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.download2.DownloadListener.DownloadStatus;
import com.pelvetor.filter.DocumentFileFilter;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.data.BookSorter;
import com.pelvetor.newshelf.plugin.PluginPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFileScanner {
	/**
	 * Entries must be lowercase, because every caller lowercases the suffix before comparing.
	 */
	public static final String[] fontExtensions = new String[]{"ttf"};
	/**
	 * 导入本地的书籍
	 */
    public static ArrayList<String> importLocalBooks(Context context) {
    	File externalBooksDir = new File(CloudSettings.booksDir);
    	File[] files = externalBooksDir.listFiles();
    	// listFiles gives null when the directory is missing or unreadable, and the caller then
    	// gets null rather than a list.
    	if (files == null) {
    		return null;
    	} else {
    		// Without a live session the level stays "-1". The same level is used for the
    		// duplicate check and stored on each new book.
    		String level = "-1";
				CloudAccount ca = new CloudAccount(context);
				if (ca.refreshSession()) {
					level = ca.level;
				}
    		ArrayList<BookMetaInfo> newImportBooks = new ArrayList<BookMetaInfo>();
    		ArrayList<String> newImportBooksPath = new ArrayList<String>();
    		// Each imported book takes an order id 100 below the one before: with a minimum of 500
    		// the first gets 400 and the second 300.
    		float minOrderId = ShelfDatabase.getInstance().getMinOrderId();
    		for (File file : files) {
    			if (file.isFile()) {
    				// The suffix is whatever follows the last dot, so "a.EPUB" gives "epub". A
    				// name with no dot yields the whole name, and a trailing dot yields "".
    				String suffix = file.getName().substring(Math.min(file.getName().length(), file.getName().lastIndexOf('.') + 1));
    				suffix = suffix.toLowerCase();
    				
    				if (isSupportedBook(suffix)) {
    					// Files whose path is already recorded for this level are skipped, so
    					// repeated scans do not add duplicates.
    					boolean unused = ShelfDatabase.getInstance().isPathUnused(file.getAbsolutePath(), level);
    					if (unused) {
    						BookMetaInfo book = new BookMetaInfo();
    						book.update(file.getAbsolutePath(), file.getName(), "1", "0", 0, level, "", minOrderId -= 100, "0", "", 0);
    						book.setFileExtension(suffix);
    						book.setBookVersion("1");
    						book.setBookFlag("0");
    						book.setDownloadStateByCode(DownloadStatus.DOWNLOAD_FINISH.getValue());
    						book.setProgress(100);
    						book.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
    						book.setFileSize(file.length());
    						book.setOrderDate(System.currentTimeMillis());
    						book.setNew(true);
    						
    						newImportBooks.add(book);
    						newImportBooksPath.add(file.getAbsolutePath());
    					}
    				}
    			}
    		}
    		// -1 means the insert failed. Otherwise ret is taken as the id of the last row, and
    		// ids count back from it: for three books and ret 20 they get 18, 19 and 20.
    		long ret = ShelfDatabase.getInstance().insertBooks(newImportBooks);
    		if (ret != -1) {
    			//设置bookId
    			for (int i = 0; i < newImportBooks.size(); i++) {
					newImportBooks.get(i).setBookId(ret - (newImportBooks.size() - 1 - i));
				}
    			// After reversing, the last-scanned book comes first. The books are prepended to a
    			// copy of the shared list, sorted, and the copy replaces the old reference, so the
    			// old list is never changed in place.
    			Collections.reverse(newImportBooks);
    			ArrayList<BookMetaInfo> allBooks = new ArrayList<BookMetaInfo>(DocinApplication.getInstance().mAllBookData);
    			allBooks.addAll(0, newImportBooks);
				BookSorter.sortBooks(allBooks);
				DocinApplication.getInstance().mAllBookData = allBooks;
    			return newImportBooksPath;
    		} else {
    			return null;
    		}
    	}
    }
    
    /**
     * Exact, case-sensitive match against DocumentFileFilter.SUPPORTED_EXTENSIONS, and the loop
     * does not stop at the first hit.
     */
    private static boolean isSupportedBook(String suffix) {
    	boolean result = false;
    	for(int i=0;i<DocumentFileFilter.SUPPORTED_EXTENSIONS.length;i++){
    		if(suffix.equals(DocumentFileFilter.SUPPORTED_EXTENSIONS[i])){
    			result = true;
    		}
    	}
    	return result;
    }
    
    /**
     * A null or empty extension is rejected before the loop.
     */
    private static boolean isFontFile(String extension) {
    	boolean result = false;
    	if(!TextUtils.isEmpty(extension)) {
    		for(int i=0;i<fontExtensions.length;i++){
    			if(extension.equals(fontExtensions[i])){
    				result = true;
    			}
    		}
    	}
    	return result;
    }
    
    public static List<FontInfo> importFonts() {
    	File externalBooksDir = new File(CloudSettings.booksDir);
    	File[] files = externalBooksDir.listFiles();
    	if (files == null) {
    		return null;
    	} else {
    		List<FontInfo> items = new ArrayList<FontInfo>();
    		for (File file : files) {
    			if (file.isFile()) {
    				String fileName = file.getName();
    				String suffix = fileName.substring(Math.min(fileName.length(), fileName.lastIndexOf(".") + 1));
    				suffix = suffix.toLowerCase();
    				
    				if (isFontFile(suffix)) {
    					String displayName;
    					String fontName;
    					String originPath;
    					String targetPath;
    					// Only the last extension is cut, so "Song.Bold.ttf" gives display name
    					// "Song.Bold". The target is wifiDir plus that name plus ".ttf", and
    					// fontName is the decimal hash of the display name, which may be negative.
    					int nameEndIndex = fileName.lastIndexOf(".");
    					displayName = nameEndIndex >= 0 ? fileName.substring(0, nameEndIndex) : fileName;
    					originPath = file.getAbsolutePath();
    					targetPath = CloudSettings.wifiDir + "/" + displayName + ".ttf";
    					fontName = "" + displayName.hashCode();
    					FontInfo fontItem = new FontInfo(displayName, fontName, originPath, false);
    					fontItem.fileSize = file.length();
    					
    					// The original is deleted, and the font listed, only after a successful
    					// copy. A failed copy leaves the file in booksDir and out of the result.
    					boolean result = PluginPaths.copyFileFromPath(originPath, targetPath);
    					if(result) {
    						File oldFile = new File(originPath);
    				    	if(oldFile.exists()) {
    				    		oldFile.delete();
    				    	}
    						
    						fontItem.setFilePath(targetPath);
        					items.add(fontItem);
    					}
    				}
    			}
    		}
    		return items;
    	}
    }
    
    /**
     * Reads wifiDir, the destination of importFonts. Nothing is copied or deleted here.
     */
    public static List<FontInfo> listFontFiles() {
    	File externalBooksDir = new File(CloudSettings.wifiDir);
    	File[] files = externalBooksDir.listFiles();
    	if (files == null) {
    		return null;
    	} else {
    		List<FontInfo> items = new ArrayList<FontInfo>();
    		for (File file : files) {
    			if (file.isFile()) {
    				String fileName = file.getName();
    				String suffix = fileName.substring(Math.min(fileName.length(), fileName.lastIndexOf('.') + 1));
    				suffix = suffix.toLowerCase();
    				
    				if (isFontFile(suffix)) {
    					String displayName;
    					String fontName;
    					String originPath;
    					// Splitting on dots keeps only the first segment, so "Song.Bold.ttf" gives
    					// "Song" here but "Song.Bold" in importFonts, and the fontName hashes
    					// differ.
    					String [] tmps = fileName.split("\\.");
    					if(tmps !=null && tmps.length > 1) {
    						displayName = tmps[0];
    					} else {
    						displayName = fileName;
    					}
    					originPath = file.getAbsolutePath();
    					fontName = "" + displayName.hashCode();
    					FontInfo fontItem = new FontInfo(displayName, fontName, originPath, false);
    					fontItem.fileSize = file.length();
    					items.add(fontItem);
    				}
    			}
    		}
    		return items;
    	}
    }
}
