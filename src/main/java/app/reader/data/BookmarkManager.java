/*
 * Keeps an in-memory list of bookmarks for the book in the book field, copies each change to a
 * DigestSyncManager store, and asks the book which page a location falls on. book must be set
 * before loading, saving or creating bookmarks, because those read its fileLength, which keys the
 * stored bookmarks. Deleting flags a bookmark for sync and drops it from the list. Whether the
 * store keeps or removes the record depends on whether the bookmark has a server id.
 */
package app.reader.data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.digest.DigestSyncManager;
import app.reader.CBookReader;

public class BookmarkManager 
{
	public List<Bookmark> bookmarks;
	public DigestSyncManager store;
	
	public CBookReader book;
	
	public BookmarkManager()
	{
		store=new DigestSyncManager();
		bookmarks=new ArrayList<Bookmark>();
	}
	
	/**
	 * Returns true as soon as any listed bookmark's location lies on the page; returns false when
	 * there is no book or no bookmarks.
	 */
	public boolean hasBookmarkAt(int pageIndex) 
	{
		if(book==null || bookmarks==null || bookmarks.size()<=0) return false;
		
		int cnt=bookmarks.size();
		for(int i=0; i<cnt; i++)
		{
			if(book.isLocationInPageIndex(pageIndex, bookmarks.get(i).location))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replaces the list with the store's bookmarks for the current book; loadBookmarks does
	 * exactly the same.
	 */
	public void reloadBookmarks()
	{
		this.bookmarks = store.getDigestItems(book.fileLength);
	}
	
	public void loadBookmarks() 
	{
		this.bookmarks = store.getDigestItems(book.fileLength);
	}
	
	/**
	 * Collects bookmarks on the page that are not flagged deleted. Always returns a list, empty
	 * when there is no book or nothing matches.
	 */
	public ArrayList<Bookmark> getActiveBookmarks(int pageIndex) 
	{
		ArrayList<Bookmark> activeBookmarks=new ArrayList<Bookmark>();
		if(book==null) return activeBookmarks;
		
		if(bookmarks==null || bookmarks.isEmpty())
		{
			return activeBookmarks;
		}
		
		for(int i=0; i<bookmarks.size(); i++)
		{
			Bookmark bm=bookmarks.get(i);
			BookLocation loc=bm.location;
			if(book.isLocationInPageIndex(pageIndex, loc)  && bm.deleted==0)
			{
				activeBookmarks.add(bm);
			}
		}
		
		return activeBookmarks;
	}
	
	/**
	 * Ties the bookmark to the current book by fileLength, overwriting any bookId already set,
	 * then adds it to both the list and the store.
	 */
	public void saveBookmark(long userId, Bookmark bookmark)
	{		
		bookmark.bookId = book.fileLength;
		bookmarks.add(bookmark);
		
		store.saveDigestItem(userId, bookmark);
	}
	
	public void deleteBatch(ArrayList<Bookmark> bookmarks)
	{
		long begin=System.currentTimeMillis();
		// Bookmarks are only marked as deleted here
		for(int i=0;i<bookmarks.size();i++)
		{
			markDeleted(bookmarks.get(i));
		}
		long end=System.currentTimeMillis();
		
		// Let the whole batch take at least 200 ms
		long gap=end-begin;
		if(gap<200)
		{
			try 
			{
				// Blocks the calling thread for the rest of the 200 ms; for example, 50 ms of work
				// leads to a 150 ms sleep. An interrupt is printed and ends the wait early.
				Thread.sleep(200-gap);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}

	}
	
	public boolean markDeleted(Bookmark bookmark)
	{	
		// The flags are set before the list and store are touched, so the updated record sent to
		// the store carries deleted 1, syncFlag 1 and a fresh modifyTime.
		bookmark.deleted=1;
		bookmark.syncFlag=1;
		bookmark.modifyTime=System.currentTimeMillis();
		int cnt=bookmarks.size();
		
		// Removes only the first list entry with the same localId, and nothing if there is no
		// match; the store call below runs either way.
		for(int i=0; i<cnt; i++)
		{
			Bookmark vt = bookmarks.get(i);
			if(bookmark.localId==vt.localId)
			{
				bookmarks.remove(i);
				break;
			}
		}
		

		boolean result = false;
		// Synced bookmarks are kept and updated, local-only ones are removed
		if(bookmark.serverId>0)
		{
			result=store.updateDigestItem(bookmark);
		}
		else
		{
			result=store.removeDigestItem(bookmark.localId);
		}
		
		return result;
	}
	
	public void sortBookmarks()
	{
		// Sorts in place by chapter, then paragraph, then string index, in ascending order. Unlike
		// BookLocation.compareTo, this comparison includes the chapter.
		Collections.sort(bookmarks, new Comparator<Bookmark>() {
			@Override
			public int compare(Bookmark lhs, Bookmark rhs) {
				if(lhs.location.chapterIndex!=rhs.location.chapterIndex)
				{
					return (lhs.location.chapterIndex>rhs.location.chapterIndex) ? 1 : -1;
				}
				
				if(lhs.location.paragraphIndexInChapter!=rhs.location.paragraphIndexInChapter)
				{
					return (lhs.location.paragraphIndexInChapter>rhs.location.paragraphIndexInChapter) ? 1 : -1;
				}
				
				if(lhs.location.stringIndexInParagraph!=rhs.location.stringIndexInParagraph)
				{
					return (lhs.location.stringIndexInParagraph>rhs.location.stringIndexInParagraph) ? 1 : -1;
				}
				
				return 0;
			}
		});
	}
	
	public void createBookmark(int pageIndex, long userId)
	{ 
		Bookmark bookmark = new Bookmark();
		// This bookId is replaced with book.fileLength inside saveBookmark.
		bookmark.bookId = userId;
		
		BookLocation loc=book.getPageAt(pageIndex);
		// Returns without saving anything when the book has no location for the page.
		if(loc==null) 
			return;
		
		bookmark.location = loc;
		
		int pro = book.getProgressOf(loc);
		// The progress value is divided by 100 and shown with two decimals after the prefix, so
		// 1234 becomes 12.34 followed by a percent sign.
		bookmark.locationInfo="全书"+new DecimalFormat("0.00").format(pro*1.0f/100)+'%';
		
		bookmark.content = book.getTextOf(bookmark.location);
		
		saveBookmark(userId, bookmark);
	}
	

}
