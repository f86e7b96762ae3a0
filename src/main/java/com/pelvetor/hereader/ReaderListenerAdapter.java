/*
 * Implements every ReaderCallbacks.ReaderListener method as an empty body, so a listener can
 * extend this class and override only the callbacks it needs.
 */
package com.pelvetor.hereader;

import com.pelvetor.hereader.model.BookChapter;
import com.pelvetor.hereader.model.BookInfo;
import com.pelvetor.hereader.model.ChapterCatalog;

import java.util.ArrayList;

/**
 * Concrete rather than abstract, so it can also be instantiated directly as a listener that
 * ignores all events.
 */
public class ReaderListenerAdapter implements ReaderCallbacks.ReaderListener {

	@Override
	public void onChapterChanged(BookInfo bookInfo) {
	}

	@Override
	public void onNotesLoaded(ArrayList<BookChapter> bookMarkList) {
	}
	
	@Override
	public void onLoadStart() {
	}
	
	@Override
	public void onLoadEnd() {
	}
	
	@Override
	public void onLoadingChanged(boolean isLoading) {
	}
	
	/**
	 * Unless overridden, errors reported to this listener are dropped without logging.
	 */
	@Override
	public void onError(int type, String details) {
		
	}

	@Override
	public void onProgressChanged(long readProgress) {
	}

	@Override
	public void onNoteAdded(BookChapter newBookMark) {
	}
	
	@Override
	public void onNoteRemoved(BookChapter newBookMark) {
	}
	

	@Override
	public void onTitleChanged(String title) {
	}

	@Override
	public void onLinkOpened(String link, String id) {
	}
	@Override
	public void onSelectionChanged(String words, String left, String right) {
	}

	@Override
	public void onHighlightsLoaded(ArrayList<ChapterCatalog> lists) {
	}

	@Override
	public void onNotesUpdated(ArrayList<BookChapter> notes) {
	}

}
