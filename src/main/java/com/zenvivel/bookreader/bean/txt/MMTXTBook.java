/*
 * Wraps a plain text file as a single-part book: it picks the charset to read the file with,
 * resolves taps on page selections, builds a table of contents from paragraph openings and
 * searches paragraphs for a key. Paragraph bytes come from the TXTBookStruct returned by
 * getBookStruct, so the TOC and search only see text once that structure is loaded, which
 * isBookLoadFinish reports. Click handling reads the selection list held by mPageFactory and the
 * current page's cursors, and can remove a selection from that shared list. Part navigation is
 * fixed at one part, named after the file.
 */
package com.zenvivel.bookreader.bean.txt;

import android.graphics.Bitmap;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.comtools.DocinSearchListener;
import com.pelvetor.comtools.MM;
import com.pelvetor.comtools.TOCTools;
import com.pelvetor.database.entity.TOCEntity;
import com.zenvivel.bookreader.bean.BookSearchResult;
import com.zenvivel.bookreader.bean.MMBook;
import com.zenvivel.bookreader.bean.PageClickObject;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import org.mozilla.universalchardet.UniversalDetector;

public class MMTXTBook extends MMBook {
	/**
	 * Only these detected charset names are kept; any other detection result, or none, leaves the
	 * GB18030 default.
	 */
	String[] parseChars = new String[] { "big5", "utf-8", "utf-16le", "utf-16be", "utf-16", };
	
	public MMTXTBook(File file) {
		super(file);
	}
	
	@Override
	public TXTBookStruct getBookStruct() {
		return (TXTBookStruct)super.getBookStruct();
	}
	
	/**
	 * Feeds the file to the charset detector in 4096-byte chunks, stopping early once the detector
	 * is done, then sets mFileCharset. Returns true whenever the file could be read, even if
	 * detection found nothing; false only after an I/O error.
	 */
	@Override
	protected boolean initFileMessage() {
		FileInputStream fis = null;
		try {
			byte[] buf = new byte[4096];
			String fileName = mFile.getAbsolutePath(); 
			fis = new FileInputStream(fileName); 
	        UniversalDetector detector = new UniversalDetector(null);
	        int nread; 
	        while ((nread = fis.read(buf)) > 0 && !detector.isDone()) { 
	               detector.handleData(buf, 0, nread); 
	        } 
	        detector.dataEnd(); 
	        fis.close(); 
	        String encoding = detector.getDetectedCharset();
	        detector.reset(); 
	        if (encoding != null) { 
	            MM.sysout("文件编码:"+encoding);
	        } else { 
	        	MM.sysout("文件编码检测失败");
	        } 
	        // E.g. a detected "UTF-8" matches "utf-8" ignoring case and is kept, while a detected
	        // "WINDOWS-1252" is not in parseChars, so GB18030 stays.
	        mFileCharset = "GB18030";
	        if (encoding != null) {
		        for (int i =0; i < parseChars.length; i ++) {
		        	if (encoding.equalsIgnoreCase(parseChars[i])) {
		        		mFileCharset = encoding;
		        	}
		        }
	        }
	        return true; 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false; 
	}
	
	/**
	 * Resolves a tap in steps: a tap inside a selection's content rect, when that selection's end
	 * cursor lies strictly inside the current page, returns its content; otherwise the tapped word
	 * is looked up, and the first selection covering it is removed from the factory's list and
	 * returned. Everything else, including a missing factory, gives PageClickNone.
	 */
	@Override
	public PageClickObject getClickObject(int x, int y) {
		if (mPageFactory != null) {
			
			for(int i = 0; i <  mPageFactory.getPageSelections().size(); i ++) {
				PageSelection pageSelection = mPageFactory.getPageSelections().get(i);
				if (pageSelection.isInContentRect(x, y)) {
					// Only the selection's end is compared, and strictly, so a selection ending
					// exactly on the page's start or end cursor does not match here.
					if (mCurrentPageStruct.mStartCursor.compareValue() < pageSelection.getEndCursor().compareValue() && 
							mCurrentPageStruct.mEndCursor.compareValue() > pageSelection.getEndCursor().compareValue()) {
						return new PageClickObject.PageClickContent(pageSelection.getContent());
					}
				}
			}
			
			PageCursor pageCursor  = mPageFactory.findWordByXY(x, y, mCurrentPageStruct);
			
			if (pageCursor == null) {
				return new PageClickObject.PageClickNone();
			}
			
			PageSelection removeSelection = null;
			for (int i = 0; i < mPageFactory.getPageSelections().size(); i ++) {
				PageSelection pageSelection = mPageFactory.getPageSelections().get(i);
				if (pageSelection.isInSelection(pageCursor)) {
					removeSelection = pageSelection;
					break;
				}
			}
			
			if (removeSelection != null) {
				// Removing here changes the list the factory shares, so a later tap on the same
				// word no longer finds this selection.
				mPageFactory.getPageSelections().remove(removeSelection);
				return new PageClickObject.PageClickSelection(removeSelection);
			}
		}
		return new PageClickObject.PageClickNone();
	}
	
	@Override
	public int getPartCount() {
		return 1;
	}
	
	@Override
	public void loadPart(int part) {
	}
	
	@Override
	public Bitmap getCover() {
		return null;
	}

	@Override
	public boolean hasNextPart() {
		return false;
	}

	@Override
	public boolean hasPrePart() {
		return false;
	}

	/**
	 * Checks each paragraph's first 150 bytes, decoded and trimmed, against the structure kind
	 * TOCTools reports for it; paragraphs that pass become level-0 entries, except kind "3", whose
	 * level comes from TOCTools.getLevel. Each entry keeps its paragraph index so it points back
	 * into the book.
	 */
	@Override
	public ArrayList<TOCEntity> getBookTOCList() {
		ArrayList<TOCEntity> listTOC = new ArrayList<TOCEntity>();
		TXTBookStruct bookStruct = getBookStruct();
		for (int i = 0; i < bookStruct.getParagraphNum(); i++) {
			byte[] contentData  = bookStruct.getParagraphContentForward(i, 0);
			if (contentData != null) {
				try {
					String content = new String(contentData, 0, Math.min(contentData.length, 150),
                                bookStruct.getEncoding()).trim();
					String struct = TOCTools.whichStruct(content, getBookName());
					// whichStruct returns a comma-separated value; for kind "1" the length of its
					// second field is passed to isOneStructTOC.
					if ("1".equals(struct.split(",")[0])) {
						if (TOCTools.isOneStructTOC(content, struct.split(",")[1].length())) {
							TOCEntity tocEntity = new TOCEntity();
							tocEntity.setParagraphIndexInChapter(i);
							tocEntity.setContent(content);
							tocEntity.setLevel(0);
							listTOC.add(tocEntity);
						}
					} else if ("2".equals(struct)) {
						if (TOCTools.isTwoStructTOC(content, getBookName().length())) {
							TOCEntity tocEntity = new TOCEntity();
							tocEntity.setParagraphIndexInChapter(i);
							tocEntity.setContent(content);
							tocEntity.setLevel(0);
							listTOC.add(tocEntity);
						}
					} else if ("3".equals(struct)) {
						if (TOCTools.isThirdStructTOC(content)) {
							TOCEntity tocEntity = new TOCEntity();
							tocEntity.setParagraphIndexInChapter(i);
							tocEntity.setContent(content);
							tocEntity.setLevel(TOCTools.getLevel(content));
							listTOC.add(tocEntity);
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return listTOC;
	}
	
	@Override
	public boolean isBookLoadFinish() {
		return getBookStruct().isLoadBookStructFinish();
	}

	@Override
	public String getBookName() {
		// Text between the last "/" and the last "." of the path, e.g. "/sd/books/a.b.txt" gives
		// "a.b"; with no "." after the last "/", the rest of the path.
		String path = mFile.getAbsolutePath();
		int start = path.lastIndexOf("/") + "/".length();
		int end = path.lastIndexOf(".");
		return path.substring(start, end < start ? path.length() : end);
	}

	/**
	 * Decodes every paragraph and records only the first occurrence of the key in each, as
	 * paragraph index plus the byte length, in mFileCharset, of the text before it. Runs on the
	 * caller's thread and calls the listener with the growing list after randomly sized batches,
	 * then once more at the end.
	 */
	@Override
	public void getBookSearchResult(String searchKey, DocinSearchListener searchListener) {
		int searchCount = 0;
		Random random = new Random(System.currentTimeMillis());
		int randomCount = random.nextInt(100);
		BookSearchResult bookSearchResult = new BookSearchResult();
		ArrayList<DocinLocation> resultCursors = new ArrayList<DocinLocation>();
		TXTBookStruct bookStruct = getBookStruct();
		for (int i = 0; i < bookStruct.getParagraphNum(); i++) {
			byte[] data = bookStruct.getParagraphContentForward(i, 0);
			if (data != null) {
				try {
					String content = new String(data, bookStruct.getEncoding());
					if(content.contains(searchKey)){
						DocinLocation cursor = new DocinLocation();
						cursor.chapterIndex = i;
						// Example: for a paragraph "ab key" in UTF-8 the prefix "ab " is 3 bytes,
						// so stringIndex is 3.
						cursor.stringIndex = content.substring(0, content.indexOf(searchKey)).getBytes(mFileCharset).length;
						resultCursors.add(cursor);
						searchCount++;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// report intermediate results after a randomly sized batch of hits
			if (searchCount == randomCount) {
				// The check runs after every paragraph, so a draw of 0 fires on the next paragraph
				// even without new hits; the same list object is passed each time, so earlier hits
				// reappear in every later report.
				searchCount = 0;
				randomCount = random.nextInt(100);
				bookSearchResult.setResult(resultCursors);
				bookSearchResult.setKeyWord(searchKey);
				searchListener.onResult(bookSearchResult);
			}
		}
		// Sent regardless of batches, so the listener gets at least one call, even for zero hits.
		bookSearchResult.setResult(resultCursors);
		bookSearchResult.setKeyWord(searchKey);
		searchListener.onResult(bookSearchResult);
	}

	@Override
	public String getCurrentPartName() {
		return getBookName();
	}

	@Override
	public String getPartName(int index){
		return getBookName();
	}

}
