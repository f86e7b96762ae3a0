/*
 * Keeps one shared in-memory copy of the shelf's book metadata and derives filtered views from it.
 * getAllBookList(userId) loads the books stored under user id "-1" and those under the given user
 * from the database once, sorts them together, and caches the list. Each filter method walks that
 * cached list and returns a new list holding the same BookMetaInfo objects, so
 * getAllBookList(userId) must have run first. The current folder and show lists are only stored
 * and handed back for callers.
 */
package com.pelvetor.newshelf.data;

import com.pelvetor.cloud.CloudJsonParser;
import com.pelvetor.database.DatabaseModel;

import java.util.ArrayList;
import java.util.Collections;

public class DocinDocumentManager {

    private static DocinDocumentManager manager = null;
    
    /**
     * Null until getAllBookList(userId) first runs; the filter methods iterate it directly.
     */
    ArrayList<BookMetaInfo> allBookList = null;
    ArrayList<BookMetaInfo> currentFolderBookList = null;
    ArrayList<BookMetaInfo> currentShowBookList = null;
    
    
    private DocinDocumentManager(){
    }
    
    /**
     * Creates the single manager on first call.
     */
    public static DocinDocumentManager getInstance(){
        if(manager==null){
            manager = new DocinDocumentManager();
        }
        return manager;
    }

    /**
     * @return the currentFolderBookList
     */
    public ArrayList<BookMetaInfo> getCurrentFolderBookList() {
        return currentFolderBookList;
    }

    public void setCurrentFolderBookList(ArrayList<BookMetaInfo> currentFolderBookList) {
        this.currentFolderBookList = currentFolderBookList;
    }

    public ArrayList<BookMetaInfo> getCurrentShowBookList() {
        return currentShowBookList;
    }

    public void setCurrentShowBookList(ArrayList<BookMetaInfo> currentShowBookList) {
        this.currentShowBookList = currentShowBookList;
    }

    public ArrayList<BookMetaInfo> getAllBookList() {
        return allBookList;
    }
    
    public synchronized ArrayList<BookMetaInfo> getAllBookList(String userId) {
        // Loaded once: later calls return the same cached list, whatever userId is passed.
        if (allBookList == null) {
            allBookList = new ArrayList<BookMetaInfo>();
            allBookList.addAll(DatabaseModel.getInstance().getAllNewBookInfoByUserId("-1"));
            allBookList.addAll(DatabaseModel.getInstance().getAllNewBookInfoByUserId(userId)); // 登录用户书
            // Sorting happens after both groups are merged, so the final order comes from the
            // comparator across all books rather than keeping the groups apart.
            Collections.sort(allBookList, CloudJsonParser.cmrBook);
        }
        return allBookList;
    }
    
    public synchronized ArrayList<BookMetaInfo> getBookListByKeyword(String keywords) {
        ArrayList<BookMetaInfo> bookListByKeyword = new ArrayList<BookMetaInfo>();
        for (BookMetaInfo itemMetaInfo : allBookList) {
            String bookName = itemMetaInfo.getBookName();
            // Matching is a case-sensitive substring test; an empty keyword matches every book,
            // and a null keyword or book name throws.
            if (bookName.contains(keywords)) {
                bookListByKeyword.add(itemMetaInfo);
            }
        }
        
        return bookListByKeyword;
    }
    
    public synchronized ArrayList<BookMetaInfo> getUploadBookList() {
        ArrayList<BookMetaInfo> uploadBookList = new ArrayList<BookMetaInfo>();
        for (BookMetaInfo itemMetaInfo : allBookList) {
            String bookType = itemMetaInfo.getBookType();
            // A book is listed when its type is one of the four codes "1", "3", "6" or "7"; a null
            // type throws.
            if (bookType.equals("1") || bookType.equals("3") || bookType.equals("6")
                    || bookType.equals("7")) {
                uploadBookList.add(itemMetaInfo);
            }
        }
        return uploadBookList;
    }

    public synchronized ArrayList<BookMetaInfo> getBookListByFolderID(int folderID) {
        ArrayList<BookMetaInfo> bookListByFolderID = new ArrayList<BookMetaInfo>();
        for (BookMetaInfo itemMetaInfo : allBookList) {
            int BookFolderId = itemMetaInfo.getBookFolderId();
            // Plain int equality on the folder id, so each book lands in at most one folder's
            // list.
            if (BookFolderId==folderID) {
                bookListByFolderID.add(itemMetaInfo);
            }
        }
        return bookListByFolderID;
    }
    
    public synchronized ArrayList<BookMetaInfo> getStarBookList() {
        ArrayList<BookMetaInfo> starBookList = new ArrayList<BookMetaInfo>();
        for (BookMetaInfo itemMetaInfo : allBookList) {
            // Calling equals on the literal means a null star value simply fails to match instead
            // of throwing.
            if ("1".equals(itemMetaInfo.getBookStar())) {
                starBookList.add(itemMetaInfo);
            }
        }
        return starBookList;
    }
    
    /**
     * 购买书籍
     */
    public synchronized ArrayList<BookMetaInfo> getPurchasedBookList(){
        ArrayList<BookMetaInfo> purchasedBookList = new ArrayList<BookMetaInfo>();
        for (BookMetaInfo itemMetaInfo : allBookList) {
            // Only books whose type string equals "12" are included; a null type throws.
            if(itemMetaInfo.getBookType().equals("12")){
                purchasedBookList.add(itemMetaInfo);
            }
        }
        return purchasedBookList;
    }
    
    /**
     * 最近阅读书籍
     */
    public synchronized ArrayList<BookMetaInfo> getRecentBookList(){
        ArrayList<BookMetaInfo> recentBookList = new ArrayList<BookMetaInfo>();
        for (BookMetaInfo itemMetaInfo : allBookList) {
            Long bookRecentTime = itemMetaInfo.getBookRecentTime();
            // The Long is unboxed, so a null time throws; a time of 0 or below leaves the book
            // out, while any positive time includes it.
            if(bookRecentTime > 0){
                recentBookList.add(itemMetaInfo);
            }
        }
        return recentBookList;
    }
}
