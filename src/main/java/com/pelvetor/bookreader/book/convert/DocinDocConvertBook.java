/*
 * Opens a DOC or DOCX file as a book by converting it to an HTML file in a per-book directory and
 * exposing that file as the book's only chapter. openBook creates the CDoc engine, runs
 * convertBook and registers the chapter. startSearch scans chapters and paragraphs and reports
 * hits through the listener. closeBook and dataWithFilePath use the CDoc created in openBook, so
 * openBook must run before them.
 */
package com.pelvetor.bookreader.book.convert;

import android.text.TextUtils;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.CBook.CDoc;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.Search.SearchInBook;
import com.pelvetor.bookreader.book.Search.SearchResult;
import com.pelvetor.bookreader.book.book.DocinBook;
import com.pelvetor.bookreader.book.epub.DocinEpubChapter;
import com.pelvetor.bookreader.book.epub.DocinEpubParagraph;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.MM;

import java.io.File;

public class DocinDocConvertBook extends DocinBook {
	final String fileNameString = "doc2html.html";

	public DocinDocConvertBook() {

	}

	/**
	 * Builds WIFI_BOOK_PATH/<bookId>, creating both levels if absent, and returns its absolute
	 * path.
	 */
	public String getDir() {
		File tile = new File(CloudTools.WIFI_BOOK_PATH);
		if (!tile.exists()) {
			tile.mkdirs();
		}
		tile = new File(tile, String.valueOf(bookId));
		if (!tile.exists()) {
			tile.mkdirs();
		}
		return tile.getAbsolutePath();
	}

	/**
	 * Converts only when the HTML file does not yet exist, so later opens reuse the earlier
	 * output. File types other than DOC and DOCX produce no file.
	 */
	public void convertBook() {
		File html = new File(getDir(), fileNameString);
		if (!html.exists()) {
			if (mFileType == FileType.DOC) {
				CDoc.convertDoc2Html_(filePath, html.getAbsolutePath());
			} else if (mFileType == FileType.DOCX) {
				CDoc.convertDocx2Html_(filePath, html.getAbsolutePath());
			} else {
				MM.debugAsset(0);
			}
		}
	}

	@Override
	public void openBook() {
		super.openBook();
		File file = new File(getDir(), fileNameString);
		// The CDoc instance must exist before the chapter is built, because setcEpubLib hands it
		// to the chapter.
		cEpubLib = new CDoc();
		cEpubLib.openEpubBook_("");
		convertBook();
		try {
			DocinEpubChapter achapter = new DocinEpubChapter();
			achapter.title = bookName;
			achapter.filePath = file.getAbsolutePath();
			achapter.fileSize = fileSize;
			achapter.setLayoutConfig(getLayoutConfig());
			achapter.setcEpubLib(cEpubLib);
			// The single chapter covers the whole book, so its share of the book is 1.
			achapter.setChapterPercentInBook(1);
			chapterArray.add(achapter);

			if (chapterArray != null && chapterArray.size() > 0) {
				isBookLoadFinish = true;
			}
		} catch (Exception e) {
			MM.sysoutException(e);
			MM.debugAsset(false);
		}
	}

	private CDoc cEpubLib;

	/**
	 * Runs the whole scan synchronously on the calling thread. Its position is kept in the fields
	 * fromcharpterIndex and fromParagraphIndex, and the fields searchResultCount and
	 * isEndBookSearch stop the loops. isEndBookSearch is reset here and checked after every
	 * paragraph and chapter.
	 */
	@Override
	public void startSearch(String keyWord,
			DocinLocation startSearchLocation, int limitCount,
			SearchInBook.SearchListener listener) {
		// With no listener or an empty keyword, the method returns without sending any callback,
		// not even begin.
		if (listener == null || TextUtils.isEmpty(keyWord)) {
			return;
		}
		// A null start location means the search starts at the first paragraph of the first
		// chapter.
		if (startSearchLocation == null) {
			fromParagraphIndex = 0;
			fromcharpterIndex = 0;
		} else {
			fromParagraphIndex = startSearchLocation.paragraphIndexInChapter;
			fromcharpterIndex = startSearchLocation.chapterIndex;
		}

		listener.didSearchedCallBack(null, SearchInBook.begin);
		isEndBookSearch = false;
		searchResultCount = 0;
		while (fromcharpterIndex < chapterArray.size()) {
			// Releases the previous chapter before the next one is parsed, so parsed chapters do
			// not pile up during a long search.
			if (fromcharpterIndex > 0) {
				chapterArray.get(fromcharpterIndex - 1).release();
			}
			DocinEpubChapter chapter = (DocinEpubChapter) chapterArray
					.get(fromcharpterIndex);
			chapter.parse();
			if (chapter.paragraphsArray != null) {
				while (fromParagraphIndex < chapter.paragraphsArray.size()) {
					DocinEpubParagraph paragraph = chapter.paragraphsArray
							.get(fromParagraphIndex);
					MM.sysout("fromcharpterIndex:" + fromcharpterIndex);
					MM.sysout("fromParagraphIndex:" + fromParagraphIndex);
					// Only the first occurrence in each paragraph is reported, and nextLocation
					// points at the start of the following paragraph.
					if (paragraph.getContent().indexOf(keyWord) != -1) {
						int index = paragraph.getContent().indexOf(keyWord);
						// The excerpt starts up to 10 characters before the match. For a match at
						// index 25, finalIndex is 15 and the highlight runs from 10 to 10 +
						// keyword length. For a match at index 4, finalIndex is 0 and the
						// highlight starts at 4.
						int finalIndex = Math.max(index - 10, 0);
						int start = index - finalIndex;
						int end = start + keyWord.length();
						DocinLocation location = new DocinLocation(
								fromcharpterIndex, fromParagraphIndex,
								finalIndex);
						DocinLocation nextLocation = new DocinLocation(
								fromcharpterIndex, fromParagraphIndex + 1, 0);
						String content = paragraph.getContent().substring(
								finalIndex);
						SearchResult result = new SearchResult(location,
								nextLocation, content, start, end);
						listener.didSearchedCallBack(result,
								SearchInBook.searching);
						searchResultCount++;
						// endOfLimit repeats the last result. The break leaves fromParagraphIndex
						// on the matched paragraph, and the check below then stops the chapter
						// loop. A limitCount of 0 or less still stops after the first hit.
						if (searchResultCount >= limitCount) {
							listener.didSearchedCallBack(result,
									SearchInBook.endOfLimit);
							break;
						}
					}
					if (isEndBookSearch) {
						break;
					}
					fromParagraphIndex++;
				}
			}

			if (searchResultCount >= limitCount || isEndBookSearch) {
				break;
			}
			// Only the first chapter scanned can start mid-way; every later chapter starts at
			// paragraph 0.
			fromParagraphIndex = 0;
			fromcharpterIndex++;
		}
		// endOfBook is sent only when the scan ran out of chapters. With a limitCount of 0 or less
		// and no hit, no final state callback is sent.
		if (!isEndBookSearch && searchResultCount < limitCount) {
			listener.didSearchedCallBack(null, SearchInBook.endOfBook);
		}

	}

	@Override
	public void closeBook() {
		super.closeBook();
		cEpubLib.closeEpubBook_();
	}

	@Override
	public int dataWithFilePath(String filePath, CBookLib.ByteArrayGetterCallback callback) {
		return cEpubLib.dataWithFilePath_(filePath, callback);
	}

}
