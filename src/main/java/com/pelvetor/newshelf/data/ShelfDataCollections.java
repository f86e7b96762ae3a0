/*
 * Holds the shelf's books and folders and serves the books of one folder. listBook filters
 * mAllBookDatas by folder id into mCurrentListBookDatas; when asked for the folder already open,
 * it re-sorts the current list instead. Sorting uses bookComparator, which orders books by
 * ascending order id.
 */
package com.pelvetor.newshelf.data;

import app.cover.PageState;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShelfDataCollections {
	private ArrayList<BookMetaInfo> mAllBookDatas;
	private ArrayList<PageState> mAllFolderDatas;
	private ArrayList<BookMetaInfo> mCurrentListBookDatas;
	private int currentOpenFolder;
	
	Comparator<BookMetaInfo> bookComparator = new Comparator<BookMetaInfo>() {
		
		@Override
		public int compare(BookMetaInfo lhs, BookMetaInfo rhs) {
			// Sorts in ascending order of order id: ids 3 and 5 give -1 and equal ids give 0.
			int res = -1;
			if (lhs.getBookOrderId() > rhs.getBookOrderId())
				res = 1;
			else if (lhs.getBookOrderId() == rhs.getBookOrderId())
				res = 0;
			return res;
		}
	};
	
	public void initDataFromDB(Context context) {
		
	}
	
	public ArrayList<BookMetaInfo> listBook(int path) {
		// Any other folder id builds a new list that is not sorted and replaces the current one.
		if (path == currentOpenFolder) {
			sortCurrentBook();
		}else {
			ArrayList<BookMetaInfo> data = new ArrayList<BookMetaInfo>();
			for (BookMetaInfo bookData : mAllBookDatas) {
				if (bookData.getBookFolderId() == path) {
					data.add(bookData);
				}
			}
			
			mCurrentListBookDatas = data;
		}
		
		return mCurrentListBookDatas;
	}
	
	public void sortCurrentBook() {
		// The lock is taken on whichever list object is current at the time of the call.
		synchronized (mCurrentListBookDatas) {
			// Books from other folders are collected first and removed afterwards, because
			// removing them while iterating would throw ConcurrentModificationException.
			ArrayList<BookMetaInfo> data = new ArrayList<BookMetaInfo>();
			for (BookMetaInfo bookData : mCurrentListBookDatas) {
				if (bookData.getBookFolderId() != currentOpenFolder) {
					data.add(bookData);
				}
			}
			
			for (BookMetaInfo bookData : data) {
				mCurrentListBookDatas.remove(bookData);
			}
			
			Collections.sort(mCurrentListBookDatas, bookComparator);
		}
	}

}
