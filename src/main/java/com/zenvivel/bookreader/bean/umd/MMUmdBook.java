/*
 * Backs a UMD book with data decoded by UMDDecoder: initFileMessage fills mUmd, the chapter titles
 * and the book title, and each part of the book is one chapter. The current part comes from the
 * UMDBookStruct's loaded part, the table of contents is built once from the titles, and search
 * scans the struct's per-chapter article strings. Click handling checks underline selections
 * first, then the word under the touch point, and removes a selection when one of its words is
 * clicked.
 */
package com.zenvivel.bookreader.bean.umd;

import android.graphics.Bitmap;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.comtools.DocinSearchListener;
import com.pelvetor.database.entity.TOCEntity;
import com.zenvivel.bookreader.bean.BookSearchResult;
import com.zenvivel.bookreader.bean.MMBook;
import com.zenvivel.bookreader.bean.PageClickObject;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;

import java.io.File;
import java.util.ArrayList;

public class MMUmdBook extends MMBook {
	private String bookName = "";
	
	public MMUmdBook(File aFile) {
		super(aFile);
	}
	@Override
	protected boolean initFileMessage() {
		UMDDecoder decoder = new UMDDecoder();
		boolean result = true;
		try {
			mUmd = decoder.decode(mFile);
			// If decode throws, the remaining assignments are skipped, bookName stays empty and
			// false is returned.
			mChapterTitles = mUmd.getChapterTitles();
			bookName = mUmd.getTitle();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public UMDBookStruct getBookStruct() {
		return (UMDBookStruct)super.getBookStruct();
	}
	
	@Override
	public Bitmap getCover() {
		return null;// 没有封面展示给用户
	}
	
	/**
	 * The struct's current load part indexes the chapter titles, while getPartName returns the
	 * book title for any index.
	 */
	@Override
	public String getCurrentPartName() {
		return mChapterTitles.get(getBookStruct().getCurrentLoadPart());
	}

	@Override
	public String getBookName() {
		return bookName;
	}

	@Override
	public String getPartName(int index) {
		return getBookName();
	}
	@Override
	public int getPartCount() {
		return mChapterTitles.size();
	}

	@Override
	public void loadPart(int index) {
	}

	@Override
	public boolean isBookLoadFinish() {
		return this.getBookStruct().isLoadBookStructFinish();
	}
	
	@Override
	public boolean hasNextPart() {
		// True until the last chapter; e.g. with 5 titles, part 3 gives true and part 4 false.
		int aCurrentLoadPart = ((UMDBookStruct)mBookStruct).getCurrentLoadPart();
		return aCurrentLoadPart < mChapterTitles.size()-1;
	}

	@Override
	public boolean hasPrePart() {
		int aCurrentLoadPart = ((UMDBookStruct)mBookStruct).getCurrentLoadPart();
		return aCurrentLoadPart > 0;
	}
	
	@Override
	public ArrayList<TOCEntity> getBookTOCList() {
		// Built on first call and cached, one flat level-0 entry per title, its chapter index
		// equal to its position.
		if(mTOCList == null){
			ArrayList<TOCEntity>listTOC = new ArrayList<TOCEntity>();
			for(int i=0;i<mChapterTitles.size();i++){
				TOCEntity bookTOC = new TOCEntity();
				bookTOC.setChapterIndex(i);
				bookTOC.setContent(mChapterTitles.get(i));
				bookTOC.setLevel(0);
				listTOC.add(bookTOC);
			}
			mTOCList = listTOC;
		}
		return mTOCList;
	}
	
	@Override
	public void getBookSearchResult(String keyWord,DocinSearchListener resultlistener){
		BookSearchResult bookSearchResult = new BookSearchResult();
		ArrayList<DocinLocation>cursorList = new ArrayList<DocinLocation>();
		
		UMDBookStruct umdBookStruct = getBookStruct();
		
		// Only the first occurrence per chapter is recorded, as a character index; e.g. "书" in
		// "读书书" gives stringIndex 1. The listener is called once, even with no hits.
		for(int i=0;i<umdBookStruct.umdArticleList.size();i++){
			String m =umdBookStruct.umdArticleList.get(i);
			if(m.contains(keyWord)){
				DocinLocation cursor = new DocinLocation();
				cursor.chapterIndex = i;
				cursor.stringIndex = m.indexOf(keyWord);
				cursorList.add(cursor);
			}
		}
		bookSearchResult.setResult(cursorList);
		bookSearchResult.setKeyWord(keyWord);
		resultlistener.onResult(bookSearchResult);
	}
	
	@Override
	public PageClickObject getClickObject(int x, int y) {
		// 根据坐标找到文字对象
		if (mPageFactory != null) {
			for (PageSelection selection : mPageFactory.getPageSelections()) {
				if (selection.isInContentRect(x, y)) {
					// A selection counts only when its end cursor lies strictly between the page's
					// start and end cursors.
					if (mCurrentPageStruct.mStartCursor
							.compareValue() < selection.getEndCursor().compareValue()
							&& mCurrentPageStruct.mEndCursor
									.compareValue() > selection.getEndCursor().compareValue())
						return new PageClickObject.PageClickContent(
								selection.getContent());
				}
			}
			
			// No word under the point falls through to PageClickNone.
			PageCursor cursor = mPageFactory.findWordByXY(x, y, mCurrentPageStruct);
			if(cursor != null){
				//找到字符的位置
				PageSelection toDelete = null;
				for (PageSelection selection : mPageFactory.getPageSelections()) {
					if (selection.isInSelection(cursor)) {
						toDelete = selection;
						break;
					}
				}
	
				// 如果是在划线处点击,直接删除划线
				if (toDelete != null) {
					// Clicking a word inside a selection deletes that selection and returns it.
					mPageFactory.getPageSelections().remove(toDelete);
					return new PageClickObject.PageClickSelection(toDelete);
				}else{
					return new PageClickObject.PageClickNone();
				}
			}
		}
		return new PageClickObject.PageClickNone();
	}
	
	
	
	//============================================ UMD格式特有内容 ================================
	public UMD mUmd;
	/**
	 * Filled by initFileMessage; its size is the part count and its indexes are the chapter
	 * indexes used for parts, the contents list and search results.
	 */
	public ArrayList<String> mChapterTitles;
}
