/*
 * Turns a reading position into a laid-out UMD page, either filling forward from a start cursor or
 * backward from an end cursor, and maps screen points or cursors back to word positions on that
 * page. buildPage copies the factory's layout settings and font into a fresh UMDPageStruct for
 * each call. findWordByXY and findWordByCursor only read the page's lines and per-character word
 * cursors, so they need a page that has already been built.
 */
package com.zenvivel.bookreader.bean.umd;

import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.BookPage.PageFactory;
import com.zenvivel.bookreader.bean.BookPage.PageLineCursor;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;
import com.zenvivel.bookreader.bean.MMBook;
import com.zenvivel.bookreader.bean.PageCursor;

public class UMDPageFactory extends PageFactory {

	/**
	 * 默认构造函数
	 */
	public UMDPageFactory() {
		super(MMBook.FileType.UMD);
	}

	public UMDPageFactory(int pageW, int pageH, int paddingH, int paddingV,
			int lineSpace, int textSize) {
		super(MMBook.FileType.UMD);
		this.mPageW = pageW;
		this.mPageH = pageH;
		this.mPaddingHor = paddingH;
		this.mPaddingVer = paddingV;
		this.mLineSpace = lineSpace;
		this.mTextSize = textSize;
	}

	@Override
	public PageStruct buildPage(BookStruct bookStruct, PageCursor pageCursor,
			boolean isForward) {
		// Each call builds a new page object, so the inherited size, padding, spacing and text
		// size fields set in the constructor decide the layout.
		UMDPageStruct ps = new UMDPageStruct(mPageW, mPageH, mPaddingHor,
				mPaddingVer, mLineSpace, mTextSize);
		ps.setFont(mFont);
		// Forward: the cursor is the first character of the new page and the page fills downward.
		// Backward: the cursor is where the page ends and the page is filled upward.
		if (isForward) {
			ps.mEndCursor = null;
			ps.mStartCursor = pageCursor;
			ps.buildPageStructForward(bookStruct);
		} else {
			ps.mStartCursor = null;
			ps.mEndCursor = pageCursor;
			ps.buildPageStructBackward(bookStruct);
		}
		return ps;
	}

	@Override
	public void close() {
		
	}

	@Override
	public PageCursor findWordByXY(int touchX, int touchY, PageStruct pageStruct) {
		// Line Y values mark line bottoms, so the touch is raised by one line space before
		// banding. For example, with mLineSpace 10 a touch at 210 is tested as 200.
		touchY-=mLineSpace;
		for (int i = 0; i < pageStruct.getPageLines().size(); i++) {
			PageLineCursor pageLineCursor = pageStruct.getPageLines().get(i);
			int ly1 = 0; // 行上限
			int ly2 = Integer.MAX_VALUE; // 行下限
			// Line i claims touches strictly between the previous line's Y and its own Y. The first
			// band starts at 0 and the last is open-ended, so a touch below the text still hits
			// the last line.
			if (i == 0) {
				ly1 = 0;
			} else {
				ly1 = pageStruct.getPageLines().get(i - 1).getmLinePositionY();
			}
			if (i + 1 < pageStruct.getPageLines().size()) {
				ly2 = pageLineCursor.getmLinePositionY();
			} else {
				ly2 = Integer.MAX_VALUE;
			}
			// Comparisons are strict, so a touch exactly on a line boundary, or at or above 0
			// after the shift, matches no line and falls through to null.
			if (touchY > ly1 && touchY < ly2) {
				PageCursor pageCursor = null;
				for (int j = 0; j < pageLineCursor.LineWords.size(); j++) {
					pageCursor = pageLineCursor.LineWords.get(j);
					int wx1 = pageCursor.positionX;
					int wx2 = pageCursor.positionX + pageCursor.width;
					if (touchX > wx1 && touchX < wx2) {
						return pageCursor.clone();
					}
				}
				// A touch inside the line's band but beside every word, such as right of the text,
				// picks the line's last word. A clone is returned so callers can change it without
				// touching the page.
				if (pageCursor != null)
					return pageCursor.clone();
			}
		}
		return null;
	}

	@Override
	public PageCursor findWordByCursor(PageCursor cursor, PageStruct pageStruct) {		
		// Assumes the page has at least one line and that the first and last lines hold words;
		// otherwise the get calls throw.
		PageCursor last=pageStruct.getPageLines().get(pageStruct.getPageLines().size()-1).
				LineWords.get(pageStruct.getPageLines().get(pageStruct.getPageLines().size()-1).
						LineWords.size()-1);
		PageCursor first=pageStruct.getPageLines().get(0).LineWords.get(0);
		long lastCursor=last.compareValue();
		long firstCursor=first.compareValue();
		long curCursor=cursor.compareValue();
		// Past the page end, the cursor itself is moved to one character after the last word, one
		// text size to its right.
		if(lastCursor<curCursor){
			cursor.fileIndex=last.fileIndex;
			cursor.paraIndex=last.paraIndex;
			cursor.paraOffset=last.paraOffset+1;
			cursor.positionX=last.positionX+this.mTextSize;
			cursor.positionY=last.positionY;
		}else if(curCursor<firstCursor){
			cursor=first.clone();
		}else{
			// Exact matches copy only the word's screen position. The break leaves just the inner
			// loop, and a cursor with no match keeps its old position.
			for(int i=0;i<pageStruct.getPageLines().size();i++){
				PageLineCursor pageLineCursor=pageStruct.getPageLines().get(i);
				for(int j=0;j<pageLineCursor.LineWords.size();j++){
					if(pageLineCursor.LineWords.get(j).compareValue()==cursor.compareValue()){
						cursor.positionX=pageLineCursor.LineWords.get(j).positionX;
						cursor.positionY=pageLineCursor.LineWords.get(j).positionY;
						break;
					}
				}
			}
		}
		return cursor;
	}
}
