/*
 * Declares the callbacks through which the reader reports chapter and title changes, note and
 * highlight lists, loading state, reading progress, text selection, errors and opened links. The
 * outer interface only groups the nested ReaderListener, which ReaderListenerAdapter implements
 * with empty bodies.
 */
package com.pelvetor.hereader;

import com.pelvetor.hereader.model.BookChapter;
import com.pelvetor.hereader.model.BookInfo;
import com.pelvetor.hereader.model.ChapterCatalog;

import java.util.ArrayList;

public interface ReaderCallbacks {
	interface ReaderListener {
		void onChapterChanged(BookInfo bookInfo);

		void onTitleChanged(String title);

		void onNotesLoaded(ArrayList<BookChapter> bookMarkList);

		void onLoadStart();
		
		void onLoadEnd();

		void onLoadingChanged(boolean isLoading);

		void onProgressChanged(long readProgress);

		void onSelectionChanged(String words, String left, String right);
		
		void onNoteAdded(BookChapter newBookMark);
		
		void onNotesUpdated(ArrayList<BookChapter> notes);
		
		void onNoteRemoved(BookChapter newBookMark);
		
		void onError(int type, String details);

		void onLinkOpened(String link, String id);
		
		void onHighlightsLoaded(ArrayList<ChapterCatalog> list);
	}

}
