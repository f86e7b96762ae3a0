/*
 * Opens an EPUB through the native CEpub library and turns its chapter and navigation callbacks
 * into chapterArray and ncxArray. It then gives each chapter its index, layout, library handle and
 * a share of the book by byte size. openBook must run before search, title lookup or file reads,
 * since those use cEpubLib and the filled arrays; closeBook drops them. Search walks chapters and
 * paragraphs in order, parsing each chapter on demand and reporting to a listener with status
 * codes.
 */
package com.pelvetor.bookreader.book.epub;

import android.text.TextUtils;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.CBook.CEpub;
import com.pelvetor.bookreader.book.DocinChapter;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.NavPoint;
import com.pelvetor.bookreader.book.Search.SearchInBook;
import com.pelvetor.bookreader.book.Search.SearchResult;
import com.pelvetor.bookreader.book.book.DocinBook;
import com.pelvetor.comtools.MM;

import java.util.ArrayList;

public class DocinEpubBook extends DocinBook {
	public CEpub cEpubLib;
	public ArrayList<NavPoint> ncxArray = new ArrayList<NavPoint>();
	private SearchResult lastResult;
	
	@Override
	public void openBook(){
		cEpubLib = new CEpub();
		cEpubLib.openEpubBook_(filePath);
		super.openBook();
		try {
			MM.stepTime("start new openEpubBook");
			// Each chapter the library reports becomes a DocinEpubChapter, appended to
			// chapterArray in the order received.
			cEpubLib.getChapterArray_(new CBookLib.ChapterGetterCallback() {
				@Override
				public void callback(String bookTitle, String filePath,
						String partFolderPath, int byteSize) {
					DocinEpubChapter chapter = new DocinEpubChapter();
					chapter.title = bookTitle;
					chapter.filePath = filePath;
					chapter.fileSize = byteSize;
					chapterArray.add(chapter);
				}
			});
			MM.sysout("book", "chapterArray: " + chapterArray.size());
			
			cEpubLib.getNavPointArray_(new CBookLib.NcxGetterCallback() {
				@Override
				public void callback(String navTitle, String filePath,
						String anchorString, int level,
						int chapterIndex, int isValid) {
					EpubNavPoint navPoint = new EpubNavPoint();
					navPoint.navTitle = navTitle;
					navPoint.setNavSrc(filePath);
					navPoint.setValid(isValid > 0);
					navPoint.setLevel(level);
					navPoint.location = new DocinLocation();
					
					if(chapterIndex >= 0){
						navPoint.location.chapterIndex = chapterIndex;
						navPoint.location.anchorString = anchorString;
					}
					
					ncxArray.add(navPoint);
				}   
			});
			MM.stepTime("stop new openEpubBook");
			
			if(chapterArray != null && chapterArray.size() > 0){
				isBookLoadFinish = true;
				int totalSize = 0;
				for (DocinChapter chapter : chapterArray) {
					totalSize+=chapter.fileSize;
				}
				
				MM.debugAsset(totalSize != 0);
				// Clamping the total to at least 1 keeps the division below from failing when
				// every chapter reports zero bytes.
				totalSize = Math.max(1, totalSize);
				
				for (int i = 0; i < chapterArray.size(); i++) {
					DocinEpubChapter chapter = (DocinEpubChapter) chapterArray.get(i);
					chapter.chapterIndex = i;
					chapter.setLayoutConfig(getLayoutConfig());
					chapter.setcEpubLib(cEpubLib);
					if (i == 0) {
						chapter.setStartPercentInBook(0);
					}else {
						// Each start percent is the previous chapter's start plus the previous
						// chapter's share, so shares must be set in index order. With sizes 100
						// and 300, chapter 0 gets start 0 and share 0.25, and chapter 1 gets start
						// 0.25 and share 0.75.
						float chapterPercentInBook = chapterArray.get(i-1).getChapterPercentInBook();
						chapter.setStartPercentInBook(chapterArray.get(i-1).getStartPercentInBook() + chapterPercentInBook);
					}
					chapter.setChapterPercentInBook((float)(1.0 * chapter.fileSize) / totalSize);
				}
			} else {
				MM.sysout("tag", "找不到opf文件");	
			}
		} catch (Exception e) {
			MM.sysoutException(e);
			MM.debugAsset(false);
		}
	}
	
	@Override
	public void closeBook() {
		cEpubLib.closeEpubBook_();
		ncxArray.clear();
		ncxArray = null;
		super.closeBook();
	}

	@Override
	public void startSearch(String searchString, DocinLocation startSearchLocation,
			int limitCount, SearchInBook.SearchListener searchListener) {
		
		
		//判空
		if(searchListener == null || TextUtils.isEmpty(searchString)){
			return;
		}
		
		//当搜索开始的时候置为0
		if(startSearchLocation == null){
			fromParagraphIndex = 0;
			fromcharpterIndex = 0;
		}else{
			fromParagraphIndex = startSearchLocation.paragraphIndexInChapter;
			fromcharpterIndex = startSearchLocation.chapterIndex;
		}
		
		//初始化 搜索回调
		searchListener.didSearchedCallBack(null, 0);
		searchResultCount = 0;
		
		isEndBookSearch = false;
		loop1:while(fromcharpterIndex < chapterArray.size()){
			// The previous chapter is released before the next is parsed, so about one chapter's
			// paragraphs stay in memory at a time.
			if(fromcharpterIndex > 0){
				chapterArray.get(fromcharpterIndex-1).release();
			}
			
			DocinEpubChapter chapter = (DocinEpubChapter) chapterArray.get(fromcharpterIndex);
			chapter.parse();
			
			if(chapter.paragraphsArray != null){
				loop2:while(fromParagraphIndex < chapter.paragraphsArray.size()){
					DocinEpubParagraph paragraph = chapter.paragraphsArray.get(fromParagraphIndex);
					
					MM.sysout("fromcharpterIndex:"+fromcharpterIndex);
					MM.sysout("fromParagraphIndex:"+fromParagraphIndex);
					
					if(paragraph.getContent().indexOf(searchString)  != -1){
						//摘录从关键字前最多10个字符处开始
						int index = paragraph.getContent().indexOf(searchString);
						// The excerpt starts at most 10 characters before the hit. For a hit at
						// index 25, the excerpt begins at 15, so the keyword sits at 10 to 10 plus
						// its length. For a hit at index 4, the excerpt begins at 0.
						int finalIndex = Math.max(index - 10, 0);
						//得到实际搜索关键字在实际被返回的字符串中的位置,用户关键字的变色
						int start = index - finalIndex;
						//得到实际搜索关键字在实际被返回的字符串则应的结束位置
						int end = start + searchString.length();
						
						DocinLocation location = new DocinLocation(fromcharpterIndex, fromParagraphIndex, finalIndex);
						// The end location is the start of the next paragraph, so the result spans
						// the rest of the matched paragraph. Only the first occurrence in each
						// paragraph is reported.
						DocinLocation locationEnd = new DocinLocation(fromcharpterIndex, fromParagraphIndex+1, 0);
						String content = paragraph.getContent().substring(finalIndex);

						SearchResult result = new SearchResult(location, locationEnd,  content, start, end);
						searchListener.didSearchedCallBack(result, 1);
						
						searchResultCount++;
						if(searchResultCount >= limitCount){
							searchListener.didSearchedCallBack(result, 2);
							break loop1; 
						}
					}
					
					// isEndBookSearch is reset to false above and checked after every paragraph
					// and every chapter. Setting it stops the scan and also suppresses the final
					// status 3.
					if(isEndBookSearch){
						break loop1;
					}
					
					fromParagraphIndex++;
				}
			}
			
			if(searchResultCount >= limitCount){
				break loop1; 
			}
			
			if(isEndBookSearch){
				break loop1; 
			}
			
			// The starting paragraph index applies only to the first chapter scanned; later
			// chapters start from paragraph 0.
			fromParagraphIndex = 0;
			fromcharpterIndex++;
		}
		
		if(!isEndBookSearch && searchResultCount < limitCount){
			searchListener.didSearchedCallBack(null, 3);
		}
	}
	
	@Override
	public String getTitleFromLocation(DocinLocation location) {
		for(int i = 0 ; i < ncxArray.size() ; i ++){
			EpubNavPoint item = (EpubNavPoint) ncxArray.get(i);
			
			EpubNavPoint nextItem = null;
			if(i < ncxArray.size() - 1){
				nextItem = (EpubNavPoint) ncxArray.get(i+1);
			}
			
			// Only nav points in the location's chapter are tried. A point matches when the
			// location falls between its anchor and the next point's anchor, excluding the next
			// anchor itself; the last point has no upper bound.
			if(item.getLocation().chapterIndex == location.chapterIndex){
				
				DocinLocation start = getHyperLinkLocation(item.getNavSrc(), item.getLocation().anchorString);
				
				DocinLocation end = null;
				if(nextItem == null){
					end = new DocinLocation(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
				}else{
					end = getHyperLinkLocation(nextItem.getNavSrc(), nextItem.getLocation().anchorString);
				}
				
				// A null start is treated as having no lower bound.
				if(start == null && (end == null || location.isBefore(end))){
					return item.getNavTitle();
				}
				
				if(start != null && !location.isBefore(start) && (end == null || location.isBefore(end))){
					return item.getNavTitle();
				}
			}
		}

		return super.getTitleFromLocation(location);
	}

	@Override
	public int dataWithFilePath(String filePath,CBookLib.ByteArrayGetterCallback callback) {
		return cEpubLib.dataWithFilePath_(filePath,callback);
	}

}
