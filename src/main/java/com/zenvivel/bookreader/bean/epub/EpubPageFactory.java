/*
 * Builds EPUB pages from a reading cursor and maps screen points or cursors onto the words of a
 * page that is already built. buildPage takes the zip archive from the book struct and creates an
 * EpubPageStruct with this factory's metrics and font. It seeds either the start cursor (forward)
 * or the end cursor (backward) and lets the struct compute the other one. findWordByXY and
 * findWordByCursor only read the lines and word cursors that such a build produced.
 */
package com.zenvivel.bookreader.bean.epub;

import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.BookPage.PageFactory;
import com.zenvivel.bookreader.bean.BookPage.PageLineCursor;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;
import com.zenvivel.bookreader.bean.MMBook;
import com.zenvivel.bookreader.bean.PageCursor;

import org.apache.tools.zip.ZipFile;

public class EpubPageFactory extends PageFactory{
	/**
	 * Replaced on every buildPage call by the archive of the book struct passed last.
	 */
	public ZipFile realFile;
	
	public EpubPageFactory() {
		super(MMBook.FileType.EPUB);
	}
	
	/**
	 * Parameter order here is lineSpace then textSize, while the EpubPageStruct constructor takes
	 * textSize before lineSpace; buildPage reorders them to match.
	 */
	public EpubPageFactory(int mPageW, int mPageH, int mPaddingHor,
				int mPaddingVer, int mLineSpace, int mTextSize) {
		super(MMBook.FileType.EPUB);
		this.mPageW = mPageW;
		this.mPageH = mPageH;
		this.mPaddingHor = mPaddingHor;
		this.mPaddingVer = mPaddingVer;
		this.mLineSpace = mLineSpace;
		this.mTextSize = mTextSize;
		
	}
	@Override
	public EpubPageStruct buildPage(BookStruct bookStruct, PageCursor cursor,
			boolean buildForward){
		// The book struct must be an EpubBookStruct, or the cast throws ClassCastException.
		realFile=((EpubBookStruct)bookStruct).mZipfile;
		EpubPageStruct aEpubPageStruct=new EpubPageStruct(
				this.mPageW,this.mPageH,this.mPaddingHor,this.mPaddingVer,
				this.mTextSize,this.mLineSpace,realFile);
		
		aEpubPageStruct.setFont(this.mFont);
		
		// Forward builds treat the cursor as the page's first word and fill in mEndCursor;
		// backward builds treat it as the page end and fill in mStartCursor.
		if(buildForward){
			aEpubPageStruct.mEndCursor = null;
			aEpubPageStruct.mStartCursor = cursor;
			aEpubPageStruct.buildPageStructForward(bookStruct);			
		}else{
			aEpubPageStruct.mStartCursor = null;
			aEpubPageStruct.mEndCursor = cursor;
			aEpubPageStruct.buildPageStructBackward(bookStruct);
		}
		
		return aEpubPageStruct;
	}
	
	/**
	 * 根據屏幕上的XY坐標從當前頁面中查找到Cursor
	 * @param x X坐標值
	 * @param y Y坐標值
	 * @param aPageStruct 當前頁面實體
	 * */
	@Override
	public PageCursor findWordByXY(int x,int y,PageStruct aPageStruct){
		// The touch y is moved up by one line spacing before it is tested against line boxes.
		int mY=y-mLineSpace;
		for(int i=0;i<aPageStruct.getPageLines().size();++i){
			PageLineCursor aPageLineCursor=aPageStruct.getPageLines().get(i);
			// A line occupies the band from its bottom y minus its height up to its bottom y; the
			// strict comparisons mean a y lying exactly on a border matches neither line.
			int top=aPageLineCursor.getmLinePositionY()-aPageLineCursor.getLineHeight();
			int bottom=aPageStruct.getPageLines().get(i).getmLinePositionY();
			if(mY>top && mY<bottom){
				PageCursor aWord=null;
				for(int k=0;k<aPageLineCursor.LineWords.size();++k){
					aWord=aPageLineCursor.LineWords.get(k);
					int left=aWord.positionX;
					int right=aWord.positionX+aWord.width;
					if(x>left && x<right){
						return aWord.clone();
					}
				}
				// If x hits no word on the matched line, aWord still holds the line's last word,
				// so a touch right of the text returns the last character; for words spanning
				// 10–20 and 20–30, x=50 returns the second word.
				if(aWord!=null){
					return aWord.clone();
				}
			}
		}
		return null;
	}

	/**
	 * 從一個頁面中查找出距離最近的Word
	 * @param cursor
	 * @param aPageStruct
	 * @return 更新了位置的Cursor；超出頁面範圍時取頁面首尾的位置
	 * */
	@Override
	public PageCursor findWordByCursor(PageCursor cursor,
			PageStruct aPageStruct){
		// Requires a page with at least one line and non-empty first and last lines, otherwise the
		// get calls throw IndexOutOfBoundsException.
		PageCursor endPageCursor=aPageStruct.getPageLines().get(aPageStruct.getPageLines().size()-1).LineWords.get(aPageStruct.getPageLines().get(aPageStruct.getPageLines().size()-1).LineWords.size()-1);
		PageCursor startPageCursor=aPageStruct.getPageLines().get(0).LineWords.get(0);
		// A cursor past the page end is mutated in place to sit one offset after the last word and
		// one text size to its right.
		if(endPageCursor.compareValue()<cursor.compareValue()){
			cursor.fileIndex=endPageCursor.fileIndex;
			cursor.paraIndex=endPageCursor.paraIndex;
			cursor.paraOffset=endPageCursor.paraOffset+1;
			cursor.positionX=endPageCursor.positionX+mTextSize;
			cursor.positionY=endPageCursor.positionY;
		}else if(cursor.compareValue()<startPageCursor.compareValue()){
			// A cursor before the page start is replaced by a clone of the first word, so the
			// caller's object is left untouched in this case only.
			cursor=startPageCursor.clone();
		}else{
			// The break leaves only the inner loop; if no word has an equal compareValue, the
			// cursor keeps its old position.
			for(int i=0;i<aPageStruct.getPageLines().size();++i){
				PageLineCursor aPageLineCursor=aPageStruct.getPageLines().get(i);
				for(int k=0;k<aPageLineCursor.LineWords.size();++k){
					if(aPageLineCursor.LineWords.get(k).compareValue()==cursor.compareValue()){
						cursor.positionX=aPageLineCursor.LineWords.get(k).positionX;
						cursor.positionY=aPageLineCursor.LineWords.get(k).positionY;
						break;
					}
				}
			}
		}
		
		return cursor;
	}
	
	/**
	 * Nothing is released here; the zip archive stays open.
	 */
	@Override
	public void close() {
	}

}
