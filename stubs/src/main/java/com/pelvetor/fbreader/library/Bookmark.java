package com.pelvetor.fbreader.library;

import com.pelvetor.zlibrary.text.view.ZLTextFixedPosition;
import com.pelvetor.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public class Bookmark extends ZLTextFixedPosition {
	private static final List<Bookmark> ourBookmarks = new ArrayList<Bookmark>();
	private static long ourNextId = 1;

	public long myId = -1;
	public final boolean IsVisible;
	private final long myBookId;
	private final long myCreationTime = System.currentTimeMillis();
	private int myChapterNumber;

	/**
	 * This stub drops the text and modelId arguments; FBReader's Bookmark keeps the text.
	 */
	public Bookmark(Book book, String modelId, ZLTextPosition position, String text, boolean isVisible) {
		super(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
		myBookId = book != null ? book.getId() : -1;
		IsVisible = isVisible;
	}

	public static synchronized List<Bookmark> bookmarks() {
		return new ArrayList<Bookmark>(ourBookmarks);
	}

	public long getBookId() {
		return myBookId;
	}

	public int getChapterNumber() {
		return myChapterNumber;
	}

	public void setChapterNumber(int chapterNumber) {
		myChapterNumber = chapterNumber;
	}

	/**
	 * This stub keeps bookmarks only in a static list that lasts for the process; FBReader saves
	 * them to its books database.
	 */
	public void save() {
		synchronized (Bookmark.class) {
			if (myId == -1) {
				myId = ourNextId++;
			}
			for (int i = 0; i < ourBookmarks.size(); i++) {
				if (ourBookmarks.get(i).myId == myId) {
					ourBookmarks.set(i, this);
					return;
				}
			}
			ourBookmarks.add(this);
		}
	}

	public void delete() {
		synchronized (Bookmark.class) {
			for (int i = 0; i < ourBookmarks.size(); i++) {
				if (ourBookmarks.get(i).myId == myId) {
					ourBookmarks.remove(i);
					return;
				}
			}
		}
	}

	public static class ByTimeComparator implements Comparator<Bookmark> {
		public int compare(Bookmark bm0, Bookmark bm1) {
			return Long.compare(bm1.myCreationTime, bm0.myCreationTime);
		}
	}
}
