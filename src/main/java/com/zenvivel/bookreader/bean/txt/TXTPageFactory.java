/*
 * Builds TXT pages and maps screen taps and cursors onto the words laid out on a page. buildPage
 * creates a TXTPageStruct with the factory's size, padding, spacing, text size and font, then lays
 * it out from a cursor in either direction; the hit-test methods read the lines and word positions
 * of such a page.
 */
package com.zenvivel.bookreader.bean.txt;

import android.graphics.Paint;

import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.BookPage.PageFactory;
import com.zenvivel.bookreader.bean.BookPage.PageLineCursor;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;
import com.zenvivel.bookreader.bean.MMBook;
import com.zenvivel.bookreader.bean.PageCursor;

public class TXTPageFactory extends PageFactory {
	Paint tpan;

	public TXTPageFactory() {
		super(MMBook.FileType.TXT);
	}
	
	/**
	 * Stores the values in the inherited fields that buildPage passes to each new page.
	 */
	public TXTPageFactory(int pageW, int pageH, int paddingH, int paddingV, int lineSpace, int textSize) {
		super(MMBook.FileType.TXT);
		mPageW = pageW;
		mPageH = pageH;
		mPaddingHor = paddingH;
		mPaddingVer = paddingV;
		mLineSpace = lineSpace;
		mTextSize = textSize;
	}

	/**
	 * With isPageView true the page starts at underPageCur and fills forward; otherwise it ends
	 * there and fills backward, so the other cursor is cleared first.
	 */
	@Override
	public TXTPageStruct buildPage(BookStruct bookStruct, PageCursor underPageCur,
                                   boolean isPageView) {
		TXTPageStruct mCurrentPage = new TXTPageStruct(mPageW, mPageH, mPaddingHor, mPaddingVer, mLineSpace, mTextSize);
		mCurrentPage.setFont(mFont);
		if (isPageView) {
			mCurrentPage.mEndCursor = null;
			mCurrentPage.mStartCursor = underPageCur;
			mCurrentPage.buildPageStructForward(bookStruct);
		} else {
			mCurrentPage.mStartCursor = null;
			mCurrentPage.mEndCursor = underPageCur;
			mCurrentPage.buildPageStructBackward(bookStruct);
		}
		return mCurrentPage;
	}

	@Override
	public void close() {
		
	}

	/**
	 * Line i takes taps with y strictly between the previous line's Y (0 for the first line) and
	 * its own Y; the last line has no lower bound. In that band the word with x strictly inside
	 * its width wins, else the line's last word. Returns copies, or null when no band matches,
	 * including y exactly on a line's Y.
	 */
	@Override
	public PageCursor findWordByXY(int x, int y, PageStruct mCurrentPage) {
		
		for (int i = 0; i < mCurrentPage.getPageLines().size(); i ++) {
			PageLineCursor lineCursor = mCurrentPage.getPageLines().get(i);
			
			int currentLineY = 0;
			int nextLineY = Integer.MAX_VALUE;
			if (i == 0) {
				currentLineY = 0;
			} else {
				currentLineY = mCurrentPage.getPageLines().get(i - 1).getmLinePositionY();
			}
			if (i + 1 < mCurrentPage.getPageLines().size()) {
				nextLineY = lineCursor.getmLinePositionY();
			} else {
				nextLineY = Integer.MAX_VALUE;
			}
			
			if (y > currentLineY && y < nextLineY){
				PageCursor word = null;
				for (int j = 0; j < lineCursor.LineWords.size(); j ++) {
					word = lineCursor.LineWords.get(j);
					int currentWordX = word.positionX;
					int nextWordX = currentWordX + word.width;
					if (x > currentWordX && x < nextWordX) {
						return word.clone();
					}
				}
				
				if (word != null) {
					return word.clone();
				}
			}
		}
		return null;
	}

	/**
	 * Needs a page with at least one line and word. A cursor past the last word is moved onto that
	 * word's paragraph at the page end offset, one text size to its right; one before the first
	 * word gets a copy of the first word; otherwise the word with equal compareValue gives its
	 * position. The passed cursor is changed and returned, unchanged if nothing matches.
	 */
	@Override
	public PageCursor findWordByCursor(PageCursor cursor, PageStruct mCurrentPage) {
		PageCursor pageCursorEnd = mCurrentPage.getPageLines().get(mCurrentPage.getPageLines().size() - 1).LineWords
                .get(mCurrentPage.getPageLines().get(mCurrentPage.getPageLines().size() - 1).LineWords.size() - 1);
		PageCursor pageCursorBegin = mCurrentPage.getPageLines().get(0).LineWords.get(0);
		if(pageCursorEnd.compareValue()<cursor.compareValue()){
			cursor.fileIndex = pageCursorEnd.fileIndex;
			cursor.paraIndex = pageCursorEnd.paraIndex;
			// With no end cursor on the page the NullPointerException is caught and paraOffset
			// keeps its old value.
			try{
			cursor.paraOffset = mCurrentPage.mEndCursor.paraOffset;
			}catch(NullPointerException e){}
			cursor.positionX = pageCursorEnd.positionX+mTextSize;
			cursor.positionY = pageCursorEnd.positionY;
		} else if(cursor.compareValue()<pageCursorBegin.compareValue()){
			return pageCursorBegin.clone();
		} else {
			for (int i = 0; i < mCurrentPage.getPageLines().size(); i ++) {
				PageLineCursor lineCursor = mCurrentPage.getPageLines().get(i);
				PageCursor word = null;
				for (int j = 0; j < lineCursor.LineWords.size(); j ++) {
					word = lineCursor.LineWords.get(j);
					if (word.compareValue() == cursor.compareValue()) {
						cursor.positionX = lineCursor.LineWords.get(j).positionX;
						cursor.positionY = lineCursor.LineWords.get(j).positionY;
						return cursor;
					}
				}
			}
		}
		return cursor;
	}

}
