/*
 * Keeps the in-memory bookmark list for one book engine and mirrors each change into an
 * AnnotationManager store. The book field must be set before any load, create or page query,
 * because those methods read the engine's bookId and positions. createBookMark asks the engine for
 * the position, a progress label and the text, then hands off to addBookMark, which appends to the
 * list and saves. Removal drops the bookmark from the list and either updates its stored row or
 * deletes it. Page queries ask the engine whether each bookmark's position falls on the given
 * page.
 */
package com.pelvetor.bookreader.book;

import com.pelvetor.bookreader.book.storage.AnnotationManager;
import com.pelvetor.bookreader.book.engine.CBookEngine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookMarkManager {
	
	private	AnnotationManager store = new AnnotationManager();
	
	public CBookEngine book;
	
	public List<Bookmark> bookMarks = new ArrayList<Bookmark>();
	
	public void loadBookMarks() {
		this.bookMarks = this.store.getMarks(this.book.bookId);
	}
	
	public void addBookMark(long path, Bookmark mark) {
		mark.syncTime = this.book.bookId;
		this.bookMarks.add(mark);
		store.saveMark(path, mark);
	}
	
	public boolean removeBookMark(Bookmark mark) {
		mark.deleted = 1;
		mark.isNew = 1;
		mark.modifyTime = System.currentTimeMillis();
		int size = this.bookMarks.size();
		for (int i = 0; i < size; i++) {
			// Matching is by localId, and only the first match is removed from the list.
			if (mark.localId == bookMarks.get(i).localId) {
				bookMarks.remove(i);
				break;
			}
		}
		// A bookmark the server knows (serverId > 0) keeps its row, now flagged deleted and new,
		// so a later sync can report the deletion. A local-only bookmark's row is deleted
		// outright. The store's result is returned.
		return mark.serverId > 0? store.updateMark(mark): store.deleteMark(mark.localId);
	}
	
	public ArrayList<Bookmark> getBookMarksOnPage(int pageIndex) {
		ArrayList<Bookmark> result = new ArrayList<Bookmark>();
		if(this.book != null && this.bookMarks != null && !this.bookMarks.isEmpty()) {
			for(int i = 0; i < this.bookMarks.size();i++) {
				Bookmark bookMark = this.bookMarks.get(i);
				ReadPosition location = bookMark.position;
				// Bookmarks flagged deleted are skipped even if they are still in the list.
				if(this.book.isPositionInPage(pageIndex, location) && bookMark.deleted==0) {
					result.add(bookMark);
				}
			}
		}
		return result;
	}
	
	public boolean hasBookMarkOnPage(int pageIndex) {
		if(this.book != null && this.bookMarks != null && this.bookMarks.size() > 0) {
			int size = this.bookMarks.size();
			for(int i = 0; i < size; i++) {
				// Returns true on the first bookmark the engine places on the page. Unlike
				// getBookMarksOnPage, this does not check the deleted flag.
				boolean isPositionInPage = this.book.isPositionInPage(pageIndex, this.bookMarks.get(i).position);
				if(isPositionInPage) {
					return true;
				}
			}
		}
		return false;	
	}
	
	public void createBookMark(int pageIndex, long path) {
		Bookmark mark = new Bookmark();
		mark.syncTime = path;
		ReadPosition location = this.book.getCurrentPosition(pageIndex);
		// When the engine returns no position, nothing is created or saved.
		if(location != null){
			mark.position = location;
			int i = this.book.getPageIndexOf(location);
			// The engine's page index is divided by 100 and shown with two decimals. For example,
			// index 250 gives "全书2.50%".
			mark.locationInfo = "全书" + new DecimalFormat("0.00").format(i/100f) + "%";
			mark.content = this.book.getPositionLabel(location);
			this.addBookMark(path,mark);	
		}
	}

	// 删除书签，耗时不足200毫秒时补足等待
	public void removeBookMarks(final ArrayList<Bookmark> marks) {
		final long oldTime = System.currentTimeMillis();
		
		for (int i = 0; i < marks.size(); i++)
			this.removeBookMark(marks.get(i));
		
		long timeRange = System.currentTimeMillis() - oldTime;
		// If the removals took 30 ms, the thread sleeps 170 ms. The calling thread is blocked for
		// the whole wait.
		if (timeRange < 200) {
			try {
				Thread.sleep(200 - timeRange);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void reloadBookMarks() {
		this.bookMarks = this.store.getMarks(this.book.bookId);
	}
	
	public void sortBookMarks(){
		
		// Raw Comparator that orders by chapter, then by paragraph in chapter, then by character
		// in paragraph.
		Collections.sort(bookMarks, new Comparator(){

			@Override
            public int compare(Object arg0, Object arg1) {
				return compareBookmarks((Bookmark)arg0, (Bookmark)arg1);
            }

            public int compareBookmarks(Bookmark b1, Bookmark b2) {
            	// The result starts at 1, so b1 sorts after b2 unless an earlier index is found.
            	// Identical positions return 0.
            	int result = 1;
        		if (b1.position.chapterIndex != b2.position.chapterIndex) {
        			if (b1.position.chapterIndex <= b2.position.chapterIndex)
        				result = -1;
        		} else if (b1.position.paragraphIndexInChapter != b2.position.paragraphIndexInChapter) {
        			if (b1.position.paragraphIndexInChapter <= b2.position.paragraphIndexInChapter)
        				result = -1;
        		} else if (b1.position.stringIndexInParagraph < b2.position.stringIndexInParagraph)
        			result = -1;
        		else if (b1.position.stringIndexInParagraph == b2.position.stringIndexInParagraph)
        			result = 0;
        		return result;
            }
		});
	}
}
