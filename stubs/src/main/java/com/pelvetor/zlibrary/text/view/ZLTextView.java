package com.pelvetor.zlibrary.text.view;

import com.pelvetor.zlibrary.core.view.ZLView;
import com.gardanex.hpad.ireader.tts.SentenceStruct;

import java.util.List;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: only the members the legacy reader calls. */
public abstract class ZLTextView extends ZLView {
	public final ZLTextPage myCurrentPage = new ZLTextPage();

	public interface Model {
		int getParagraphsNumber();
	}

	public abstract Model getModel();

	/**
	 * Returns the page's start cursor as it stands; FBReader first lays out the current page while
	 * that cursor is still empty.
	 */
	public ZLTextWordCursor getStartCursor() {
		return myCurrentPage.StartCursor;
	}

	public ZLTextWordCursor getEndCursor() {
		return myCurrentPage.EndCursor;
	}

	public abstract int computePageNumber();

	public abstract int computeCurrentPage();

	public abstract void gotoPosition(ZLTextPosition position);

	public abstract void gotoPosition(int paragraphIndex, int elementIndex, int charIndex);

	public abstract void gotoHome();

	public abstract void gotoPage(int page);

	public abstract int search(String text, boolean ignoreCase, boolean wholeText, boolean backward, boolean thisSectionOnly);

	public abstract int getSelectionStartY();

	public abstract int getSelectionEndY();

	public abstract void setLineSpaceAbout();

	public abstract List<SentenceStruct> getCurrentPageSentence(ZLTextPage page);

	public abstract List<SentenceStruct> getPageSentence(ZLTextPage page, boolean current);

	public abstract void clearHighlighting();
}
