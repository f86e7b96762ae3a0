/*
 * Models an opened book as an ordered list of chapters plus a TreeMap from page index to page
 * range. It lays pages out on demand around an anchor location that is page 0. getBook picks a
 * concrete subclass from the extension. Pages are then filled outward from page 0: each new page
 * starts at the previous page's stop or ends at the next page's start, and the walk crosses
 * chapter boundaries when a chapter yields no lines. The same chapter list backs percent and
 * location conversion on a 0–10000 scale, playback passages, hyperlink targets and page titles.
 * closeBook leaves the list and map null.
 */
package com.pelvetor.bookreader.book.book;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.book.DocinChapter;
import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.book.Search.SearchInBook;
import com.pelvetor.bookreader.book.convert.DocinDocConvertBook;
import com.pelvetor.bookreader.book.datastruct.DocinPassage;
import com.pelvetor.bookreader.book.epub.DocinEpubBook;
import com.pelvetor.bookreader.book.epub.DocinEpubChapter;
import com.pelvetor.bookreader.book.epub.DocinEpubParagraph;
import com.pelvetor.bookreader.book.txt.DocinTxtBook;
import com.pelvetor.bookreader.coretext.CoreText;
import com.pelvetor.bookreader.coretext.DocinLine;
import com.pelvetor.comtools.DocinSearchListener;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.entity.TOCEntity;
import com.zenvivel.bookreader.bean.BookSearchResult;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * startSearch has an empty body here, and getBookSearchResult at once reports an empty result
 * list.
 */
public class DocinBook implements SearchInBook {
    public boolean isEndBookSearch;
    /**
     * Read only by isLastPage; while it is null, isLastPage returns false.
     */
    DocinPageRange nextnextPageRange;
    /**
     * Read only by isFirstPage; while it is null, isFirstPage returns false.
     */
    DocinPageRange prevprevPageRange;
    public int fileSize;
    public int fromcharpterIndex;
    public int fromParagraphIndex;
    public long bookId;
    public String bookName = "";
    public String filePath;
    public String mFileCharset;
    /**
     * 当前书籍为测试获取
     */
    private boolean isTestRead = true;

    public boolean isTestRead() {
        return isTestRead;
    }

    public void setTestRead(boolean testRead) {
        isTestRead = testRead;
    }

    public String getmFileCharset() {
        return mFileCharset;
    }

    public void setmFileCharset(String mFileCharset) {
        this.mFileCharset = mFileCharset;
    }

    /**
     * UMD is built and titled the same way as TXT. getBook stores TXT in place of UNKNOWN, so
     * UNKNOWN is never stored on a book it creates.
     */
    public enum FileType {
        UNKNOWN, TXT, EPUB, UMD, DOC, DOCX
    }

    protected FileType mFileType;
    public int searchResultCount;
    public DocinPageRange cachePageRange;
    public ArrayList<Bitmap> arrayList = new ArrayList<Bitmap>();
    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public DocinLayoutConfig layoutConfig;

    public DocinLayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    public void setLayoutConfig(DocinLayoutConfig layoutConfig) {
        this.layoutConfig = layoutConfig;
    }

    /**
     * Returns null when no file exists at filePath. Otherwise it returns a subclass chosen from
     * ext, because the branches below cover every FileType value. ext is passed to getFileType,
     * which calls toLowerCase on it.
     */
    public static DocinBook getBook(String filePath, String bookName,
                                    String ext, long bookId) {

        DocinBook resultBook = null;

        File file = new File(filePath);
        if (file.exists()) {
            FileType type = getFileType(ext);
            if (type == FileType.UNKNOWN) {
                if (ext != null) {
                    type = getFileType( ext);
                }
            }

            // Unrecognised extensions fall back to text. For example, ext "rtf" matches no
            // substring, gives UNKNOWN, is rewritten to TXT, and builds a DocinTxtBook.
            if ((type == FileType.TXT) || (type == FileType.UMD)
                    || (type == FileType.UNKNOWN)) {
                if(type == FileType.UNKNOWN){
                    type = FileType.TXT;
                }
                resultBook = new DocinTxtBook();
            } else if (type == FileType.EPUB) {
                resultBook = new DocinEpubBook();
            } else if (type == FileType.DOC || type == FileType.DOCX){
                resultBook = new DocinDocConvertBook();
            }
            if (resultBook != null) {
                resultBook.bookId = bookId;
                resultBook.filePath = filePath;
                // The stored type is the resolved one, so UMD keeps UMD while UNKNOWN has already
                // become TXT.
                resultBook.setFileType(type);
                resultBook.setBookName(bookName);
            }
        }

        return resultBook;
    }

    public int dataWithFilePath(String filePath, CBookLib.ByteArrayGetterCallback callback) {
        return 0;
    }

    /**
     * Matches by substring anywhere in the lowercased string, tested in this order, so "txt" wins
     * over every later type. "docx" is tested before "doc" because "doc" is contained in "docx":
     * with the order swapped, "a.docx" would become DOC. The TXT initial value is replaced in
     * every branch.
     */
    public static FileType getFileType(String filePath) {
        String lowerPath = filePath.toLowerCase();
        FileType result = FileType.TXT;
        if (lowerPath.lastIndexOf("txt") >= 0) {
            result = FileType.TXT;
        } else if (lowerPath.lastIndexOf("epub") >= 0) {
            result = FileType.EPUB;
        } else if (lowerPath.lastIndexOf("umd") >= 0) {
            result = FileType.UMD;
        } else if(lowerPath.lastIndexOf("docx") >= 0){
            result = FileType.DOCX;
        } else if(lowerPath.lastIndexOf("doc") >=0){
            result = FileType.DOC;
        } else {
            result = FileType.UNKNOWN;
        }
        return result;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public void setFileType(FileType type) {
        mFileType = type;
    }

    public ArrayList<DocinChapter> getChapterArray() {
        return chapterArray;
    }

    /**
     * Position in this list is treated as the chapter index: nextChapterWithChapter,
     * prevChapterWithChapter and the release calls index it by chapterIndex ± 1.
     */
    public ArrayList<DocinChapter> chapterArray = new ArrayList<DocinChapter>();
    /**
     * Keys are page indices relative to relativeZeroLocation, which is page 0. Pages before it
     * have negative keys. Ordered iteration lets getPageIndexWithLocation scan from the lowest
     * index upward.
     */
    public TreeMap<Integer, DocinPageRange> pageRangeFromPageIndex = new TreeMap<Integer, DocinPageRange>();

    public boolean isFirstPage = false;
    public boolean isLastPage = false;
    public boolean isBookLoadFinish = false;
    /**
     * The location that page 0 starts at, or ends at when its paragraph index is
     * Integer.MAX_VALUE.
     */
    private DocinLocation relativeZeroLocation;

    public DocinBook() {
    }

    public void openBook() {

    }

    /**
     * Releases each chapter, then clears and nulls both collections. bookId becomes -1. Afterwards
     * getPageRangeWithPageIndex and the two tclear methods return early because of their null
     * checks.
     */
    public void closeBook() {
        MM.sysout("book", "closeBook");
        bookId = -1;
        relativeZeroLocation = null;
        for (int i = 0; chapterArray != null && i < chapterArray.size(); i++) {
            DocinChapter chapter = chapterArray.get(i);
            chapter.release();
        }
        if (chapterArray != null) {
            chapterArray.clear();
        }
        if (pageRangeFromPageIndex != null) {
            pageRangeFromPageIndex.clear();
        }

        chapterArray = null;
        pageRangeFromPageIndex = null;
    }

    /**
     * Builds page 0 from the anchor, defaulting it to the book start when unset. An anchor whose
     * paragraph index is Integer.MAX_VALUE stands for a chapter end, so the page is laid out
     * backward to end there. Otherwise it is laid out forward from the anchor.
     */
    public ArrayList<DocinLine> loadFirstPage() {
        DocinPageRange docinPageRange = new DocinPageRange();
        if (relativeZeroLocation == null) {
            setRelativeZeroLocation(new DocinLocation(0, 0, 0));
        }
        ArrayList<DocinLine> nextPageLine;
        if (relativeZeroLocation.paragraphIndexInChapter == Integer.MAX_VALUE) {
            docinPageRange.mStopLocation = relativeZeroLocation;
            docinPageRange.setForward(false);
        } else {
            docinPageRange.mStartLocation = relativeZeroLocation;
            docinPageRange.setForward(true);
        }
        nextPageLine = fetchLinesWithPageRange(docinPageRange, 0);

        // When the anchor yields no lines, it is reset to the book start. setRelativeZeroLocation
        // also resets firstPageIndex and lastPageIndex, and page 0 is laid out forward again.
        if (nextPageLine == null || nextPageLine.size() == 0) {
            setRelativeZeroLocation(new DocinLocation(0, 0, 0));
            docinPageRange.mStartLocation = relativeZeroLocation;
            docinPageRange.setForward(true);
            nextPageLine = fetchLinesWithPageRange(docinPageRange, 0);
        }

        if (nextPageLine == null || nextPageLine.size() == 0) {
            // Flags the case where even the book start produced no lines; null or an empty list is
            // still returned.
            MM.debugAsset(false);
        }
        return nextPageLine;
    }

    /**
     * A cached range is reused as is. An uncached page is derived from its neighbour toward 0:
     * page n>0 starts at page n-1's stop, and page n<0 ends at page n+1's start. Pages must
     * therefore be requested outward from 0 in order. For example, page 3 needs page 2 cached, or
     * the debug check fires and null is returned.
     */
    public ArrayList<DocinLine> fetchLinesWithPageIndex(int index) {
        ArrayList<DocinLine> nextPageLine = null;
        DocinPageRange docinPageRange = getPageRangeWithPageIndex(index);
        if (docinPageRange == null) {
            if (index == 0) {
                nextPageLine = loadFirstPage();
            } else if (index < 0) {
                DocinPageRange nextDocinPageRange = getPageRangeWithPageIndex(index + 1);
                if (nextDocinPageRange != null) {
                    docinPageRange = new DocinPageRange();
                    docinPageRange.mStopLocation = new DocinLocation(
                            nextDocinPageRange.mStartLocation);
                    docinPageRange.setForward(false);
                    nextPageLine = fetchLinesWithPageRange(docinPageRange, index);

                } else {
                    MM.debugAsset(false);
                }
            } else if (index > 0) {
                DocinPageRange preDocinPageRange = getPageRangeWithPageIndex(index - 1);
                if (preDocinPageRange != null) {
                    docinPageRange = new DocinPageRange();
                    docinPageRange.mStartLocation = new DocinLocation(
                            preDocinPageRange.mStopLocation);
                    docinPageRange.setForward(true);
                    nextPageLine = fetchLinesWithPageRange(
                            docinPageRange, index);
                } else {
                    MM.debugAsset(false);
                }

            }
        } else {
            nextPageLine = fetchLinesWithPageRange(docinPageRange, index);
        }

        return nextPageLine;

    }

    /**
     * Picks the chapter from the start location when forward and from the stop location when
     * backward, then asks that chapter for a page. A chapter that yields nothing moves the range
     * into the adjacent chapter and the loop retries. On success the range is stored under
     * pageIndex. Running off either end records lastPageIndex or firstPageIndex instead.
     */
    public ArrayList<DocinLine> fetchLinesWithPageRange(
            DocinPageRange docinPageRange, int pageIndex) {

        DocinChapter chapter = getChapterWithPageRange(docinPageRange);
        ArrayList<DocinLine> nextPageLine = null;

        if (docinPageRange.isForward()) {
            // Forward range already past the last chapter. With test reading off, the previous
            // page is recorded as last and null is returned. With it on, this index becomes a
            // filler page whose one line is as tall as the draw rect's bottom.
            if (docinPageRange.mStartLocation.chapterIndex >= chapterArray
                    .size()) {
                if(!isTestRead()){
                    lastPageIndex = pageIndex - 1;
                    return null;
                }
                lastPageIndex = pageIndex;
                DocinLine line = new DocinLine();
                line.config = layoutConfig;
                line.isTestRead = true;
                line.lineHeight = layoutConfig.getDrawRect().bottom;
                nextPageLine = new ArrayList<>();
                nextPageLine.add(line);
                DocinPageRange docinPageRange1 = new DocinPageRange();
                // Integer.MAX_VALUE in every field marks the filler page.
                // getLocationWithCurrentPage steps back over it, and tclearFromPageIndex skips it.
                docinPageRange1.mStartLocation = new DocinLocation(
                        Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
                docinPageRange1.mStopLocation = new DocinLocation(
                        Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
                docinPageRange1.setForward(true);
                setPageRangeWithPageIndex(docinPageRange1, pageIndex);
                return nextPageLine;
            }
        } else {
            // Backward range before chapter 0, so the following page is the book's first.
            if (docinPageRange.mStopLocation.chapterIndex < 0) {
                firstPageIndex = pageIndex + 1;
                return null;
            }
        }

        while (true) {
            // Parsed before every fetch, because the loop can move to a chapter that was never
            // parsed or was released.
            chapter.parse();
            nextPageLine = chapter.fetchLinesWithPageRange(docinPageRange);
            if (nextPageLine == null || nextPageLine.size() <= 0) {
                if (docinPageRange.isForward()) {
                    // Moves to the next chapter and restarts the range at its first paragraph and
                    // character.
                    chapter = nextChapterWithChapter(chapter);

                    if (docinPageRange.mStartLocation.chapterIndex > 0) {
                    }
                    DocinLocation newDocinLocation = new DocinLocation();
                    newDocinLocation.chapterIndex = docinPageRange.mStartLocation.chapterIndex + 1;
                    newDocinLocation.paragraphIndexInChapter = 0;
                    newDocinLocation.stringIndexInParagraph = 0;
                    docinPageRange.mStartLocation = newDocinLocation;
                } else {
                    chapter = prevChapterWithChapter(chapter);

                    // Moving backward, the chapter after the start location's chapter is released,
                    // if there is one.
                    if (docinPageRange.mStartLocation.chapterIndex < chapterArray.size() - 1) {
                        chapterArray.get(docinPageRange.mStartLocation.chapterIndex + 1)
                                .release();
                    }
                    DocinLocation newDocinLocation = new DocinLocation();
                    // The range now ends at the previous chapter's end. Integer.MAX_VALUE
                    // paragraph and string indices mean "end of chapter", as in loadFirstPage.
                    newDocinLocation.chapterIndex = docinPageRange.mStopLocation.chapterIndex - 1;
                    newDocinLocation.paragraphIndexInChapter = Integer.MAX_VALUE;
                    newDocinLocation.stringIndexInParagraph = Integer.MAX_VALUE;
                    docinPageRange.mStopLocation = newDocinLocation;
                }
                // After moving chapters, the same end-of-book checks apply as before the loop,
                // including the filler page when forward.
                if (docinPageRange.isForward()) {
                    if (docinPageRange.mStartLocation.chapterIndex >= chapterArray
                            .size()) {
                        if(!isTestRead()){
                            lastPageIndex = pageIndex - 1;
                            return null;
                        }
                        lastPageIndex = pageIndex;
                        DocinLine line = new DocinLine();
                        line.config = layoutConfig;
                        line.isTestRead = true;
                        line.lineHeight = layoutConfig.getDrawRect().bottom;
                        nextPageLine = new ArrayList<>();
                        nextPageLine.add(line);
                        DocinPageRange docinPageRange1 = new DocinPageRange();
                        docinPageRange1.mStartLocation = new DocinLocation(
                                Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
                        docinPageRange1.mStopLocation = new DocinLocation(
                                Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
                        docinPageRange1.setForward(true);
                        setPageRangeWithPageIndex(docinPageRange1, pageIndex);
                        return nextPageLine;
                    }
                } else {
                    if (docinPageRange.mStopLocation.chapterIndex < 0) {
                        firstPageIndex = pageIndex + 1;
                        return null;
                    }
                }
                // Retries only while a chapter exists. Otherwise the loop exits with the empty
                // result, which is returned without caching a range.
                if (chapter != null) {
                    continue;
                }
            }
            break;
        }

        if (nextPageLine != null && nextPageLine.size() > 0) {
            // A laid-out page is expected to lie inside one chapter, the one that produced it.
            MM.debugAsset(docinPageRange.mStartLocation.chapterIndex == docinPageRange.mStopLocation.chapterIndex);
            MM.debugAsset(docinPageRange.mStartLocation.chapterIndex == chapter.chapterIndex);
            setPageRangeWithPageIndex(docinPageRange, pageIndex);
            // A page starting at chapter 0, paragraph 0, character 0 is the book's first page,
            // whatever its relative index.
            if (docinPageRange.mStartLocation.chapterIndex == 0
                    && docinPageRange.mStartLocation.paragraphIndexInChapter == 0
                    && docinPageRange.mStartLocation.stringIndexInParagraph == 0) {

                firstPageIndex = pageIndex;
            }
        }

        return nextPageLine;
    }

    /**
     * 搜索
     *
     * @param searchString
     *            搜索的内容
     * @param l
     *            数据返回
     */
    public void getBookSearchResult(String searchString,
                                    final DocinSearchListener l) {
        BookSearchResult result = new BookSearchResult();
        ArrayList<DocinLocation> list = new ArrayList<DocinLocation>();
        result.setResult(list);
        result.setKeyWord(searchString);
        l.onResult(result);
    }

    /**
     * Integer.MIN_VALUE and Integer.MAX_VALUE below mean the bound is not yet known.
     * fetchLinesWithPageRange fills them in, and setRelativeZeroLocation resets them.
     */
    public int firstPageIndex = Integer.MIN_VALUE;
    public int lastPageIndex = Integer.MAX_VALUE;

    public int getFirstPageIndex() {
        return firstPageIndex;
    }

    public int getLastPageIndex() {
        return lastPageIndex;
    }

    /**
     * True only when prevprevPageRange is set, lies in chapter 0, begins its chapter, and index is
     * at or before that range's pageIndexInBook.
     */
    public boolean isFirstPage(int index) {
        boolean isStart = prevprevPageRange != null;

        isStart = isStart
                && prevprevPageRange.mStartLocation.chapterIndex == 0;
        isStart = isStart && prevprevPageRange.isChapterBeginner();
        isStart = isStart && (index <= prevprevPageRange.pageIndexInBook);

        return isStart;
    }

    /**
     * True only when nextnextPageRange is set, ends in the last chapter, ends its chapter, and
     * index is at or after that range's pageIndexInBook.
     */
    public boolean isLastPage(int index) {
        boolean isEnd = nextnextPageRange != null;
        isEnd = isEnd
                && (nextnextPageRange.mStopLocation.chapterIndex == chapterArray
                .size() - 1);
        isEnd = isEnd && nextnextPageRange.isChapterEnder();
        isEnd = isEnd && (index >= nextnextPageRange.pageIndexInBook);

        return isEnd;
    }

    public DocinLocation getRelativeZeroLocation() {
        return relativeZeroLocation;
    }

    /**
     * The first and last indices are relative to the anchor, so they are reset whenever it
     * changes. The page-range map is not cleared here.
     */
    public void setRelativeZeroLocation(DocinLocation relativeZeroLocation) {
        firstPageIndex = Integer.MIN_VALUE;
        lastPageIndex = Integer.MAX_VALUE;
        this.relativeZeroLocation = relativeZeroLocation;
    }

    /**
     * Returns null after closeBook as well as for uncached pages.
     */
    public DocinPageRange getPageRangeWithPageIndex(int pageIndex) {

        return pageRangeFromPageIndex == null ? null : pageRangeFromPageIndex
                .get(pageIndex);
    }

    /**
     * A null range is ignored; an existing entry at the same index is replaced.
     */
    public void setPageRangeWithPageIndex(DocinPageRange docinPageRange, int pageIndex) {
        if (docinPageRange != null) {
            pageRangeFromPageIndex.put(pageIndex, docinPageRange);
        }
    }

    public DocinChapter getChapterWithPageRange(DocinPageRange docinPageRange) {
        DocinChapter chapter;
        if (docinPageRange.isForward()) {
            chapter = getChapterWithLocation(docinPageRange.mStartLocation);
        } else {
            chapter = getChapterWithLocation(docinPageRange.mStopLocation);
        }
        return chapter;
    }

    /**
     * A null location means chapter 0. Any index outside the list, including the Integer.MAX_VALUE
     * filler marker, gives null.
     */
    public DocinChapter getChapterWithLocation(DocinLocation docinLocation) {
        int chapterIndex = docinLocation != null ? docinLocation.chapterIndex
                : 0;
        DocinChapter result = chapterIndex >= 0
                && chapterIndex < chapterArray.size() ? chapterArray
                .get(chapterIndex) : null;

        return result;
    }

    /**
     * Null when chapter is the last one.
     */
    public DocinChapter nextChapterWithChapter(DocinChapter chapter) {
        MM.debugAsset(chapter);
        DocinChapter result = null;
        if ((chapter.chapterIndex + 1) < chapterArray.size()) {
            result = chapterArray.get(chapter.chapterIndex + 1);
        }
        return result;
    }

    /**
     * Null when chapter is chapter 0.
     */
    public DocinChapter prevChapterWithChapter(DocinChapter chapter) {
        MM.debugAsset(chapter);
        DocinChapter result = null;
        if (chapter.chapterIndex - 1 >= 0) {
            result = chapterArray.get(chapter.chapterIndex - 1);
        }
        return result;
    }

    /**
     * Uses the chapter holding the page's start. The result is null for uncached pages and for
     * filler pages, whose chapter index lies outside the list.
     */
    public CoreText getCoreTextWithPageIndex(int pageIndex) {
        CoreText coreText = null;
        DocinPageRange docinPageRange = getPageRangeWithPageIndex(pageIndex);

        if (docinPageRange == null) {
        } else {
            DocinChapter chapter = getChapterWithLocation(docinPageRange.mStartLocation);
            if (chapter != null) {
                coreText = chapter.coreText;
            }
        }
        return coreText;

    }

    /**
     * Returns the lowest cached page index whose range contains mLocation. When none does, it
     * returns 0, which cannot be told apart from a match on page 0.
     */
    public int getPageIndexWithLocation(DocinLocation mLocation) {
        for (Map.Entry<Integer, DocinPageRange> entry : pageRangeFromPageIndex
                .entrySet()) {
            int index = entry.getKey();
            DocinPageRange value = entry.getValue();
            if (value.isLocationInPageRange(mLocation)) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Logs, then releases the chapter before the page's chapter via the synchronized helper.
     */
    public void clearToPageIndex(int pageIndex) {
        MM.sysout("range", "clearToPageIndex: " + pageIndex);
        tclearToPageIndex(pageIndex);

    }

    /**
     * Logs, then releases the chapter after the page's chapter via the synchronized helper.
     */
    public void clearFromPageIndex(int pageIndex) {
        MM.sysout("range", "clearFromPageIndex: " + pageIndex);
        tclearFromPageIndex(pageIndex);

    }

    /**
     * Only when the page's start chapter index is above 1 is the chapter before it released. For
     * example, a page starting in chapter 3 releases chapter 2, while a page in chapter 1 releases
     * nothing, so chapter 0 is never released here.
     */
    private synchronized void tclearToPageIndex(int pageIndex) {
        if (pageRangeFromPageIndex != null) {
            DocinPageRange pageRange = pageRangeFromPageIndex.get(pageIndex);
            if (pageRange != null) {
                DocinLocation location = pageRange.mStartLocation;
                if (location.chapterIndex > 1) {
                    DocinChapter chapter = chapterArray
                            .get(location.chapterIndex - 1);
                    chapter.release();
                }
            }

        }
    }

    /**
     * Releases the chapter after the page's stop chapter, unless that is the last chapter. A
     * filler page's Integer.MAX_VALUE index fails the test, so nothing is released.
     */
    private synchronized void tclearFromPageIndex(int pageIndex) {
        if (pageRangeFromPageIndex != null) {
            DocinPageRange pageRange = pageRangeFromPageIndex.get(pageIndex);
            if (pageRange != null) {
                DocinLocation location = pageRange.mStopLocation;
                if (location.chapterIndex < chapterArray.size() - 1) {
                    DocinChapter chapter = chapterArray
                            .get(location.chapterIndex + 1);
                    chapter.release();
                }
            }

        }

    }

    // 指定位置的播放item
    public LinkedList<DocinPassage> playingItemFromLocation(DocinLocation location) {
        MM.debugAsset(location);
        LinkedList<DocinPassage> lLinkedList = new LinkedList<DocinPassage>();
        if (location != null) {
            lLinkedList = new LinkedList<DocinPassage>();
            DocinChapter cDocinChapter = getChapterWithLocation(location);
            lLinkedList = cDocinChapter.playingItemFromLocation(location);
            while (lLinkedList == null || lLinkedList.size() == 0) {
                int charperIndex = location.chapterIndex + 1;
                MM.sysout("*********读到了第" + charperIndex);
                // Equality with the size is the end test, because chapter indices advance by one
                // from a valid chapter.
                if (charperIndex == chapterArray.size()) {
                    MM.sysout("全书播放完成");
                    return null;// 全书播放完成，退出
                }

                location = new DocinLocation(charperIndex, 0, 0);

                lLinkedList = chapterArray.get(charperIndex).playingItemFromLocation(
                        location);
            }
        }
        return lLinkedList;
    }

    /**
     * Like playingItemFromLocation, but returns one passage, and each chapter that yields none is
     * released before moving on.
     */
    public DocinPassage getOnePassageFromLocation(DocinLocation location) {
        MM.debugAsset(location);
        DocinPassage mDocinPassage = null;
        if (null != location) {
            DocinChapter cDocinChapter = getChapterWithLocation(location);
            mDocinPassage = cDocinChapter.onePassageFromLocation(location);
            while (null == mDocinPassage) {
                chapterArray.get(location.chapterIndex).release();
                int charperIndex = location.chapterIndex + 1;

                if (charperIndex == chapterArray.size()) {
                    MM.sysout("全书播放完成");
                    return null;// 全书播放完成，退出
                }

                location = new DocinLocation(charperIndex, 0, 0);

                mDocinPassage = chapterArray.get(charperIndex)
                        .onePassageFromLocation(location);
            }
        }
        return mDocinPassage;
    }

    /**
     * percent uses a 0–10000 scale, so 10000 is 100%. 0 maps to the book start and 10000 to the
     * end of the last chapter. Other values pick the chapter whose span strictly contains the
     * fraction. A value landing exactly on a chapter's start matches no chapter and keeps the
     * fields set by new DocinLocation().
     */
    public DocinLocation getLocationFromPercent(int percent) {
        DocinLocation location = new DocinLocation();

        if (percent == 0) {
            location.chapterIndex = 0;
            location.paragraphIndexInChapter = 0;
            location.stringIndexInParagraph = 0;
            return location;
        }
        if (percent == 10000) {
            location.chapterIndex = chapterArray.size() - 1;
            location.paragraphIndexInChapter = Integer.MAX_VALUE;
            location.stringIndexInParagraph = Integer.MAX_VALUE;

            return location;
        }
        // For example, percent 2500 gives p = 0.25.
        float p = (float) (1.0 * percent / 10000.0);
        for (int i = 0; i < chapterArray.size(); i++) {
            DocinChapter chapter = chapterArray.get(i);
            if (chapter.getStartPercentInBook() < p
                    && (chapter.getStartPercentInBook() + chapter
                    .getChapterPercentInBook()) > p) {
                // Without laid-out paragraphs, only chapter-level precision is possible, so the
                // chapter start is used.
                if (chapter.coreText == null
                        || chapter.coreText.mCoreTextGetData.docinParagraphs == null) {
                    location.chapterIndex = i;
                    location.paragraphIndexInChapter = 0;
                    location.stringIndexInParagraph = 0;
                    break;
                } else {
                    MM.debugAsset(chapter.coreText.mCoreTextGetData.docinParagraphs);
                    location.chapterIndex = i;
                    location.paragraphIndexInChapter = 0;
                    location.stringIndexInParagraph = 0;
                    int allStringLength = 0;
                    for (DocinEpubParagraph item : chapter.coreText.mCoreTextGetData.docinParagraphs) {
                        allStringLength += item.length();
                    }
                    // The character target is the chapter's total length times p's fraction of
                    // the chapter's span. For example, 1000 characters in a chapter starting at
                    // 0.2 with a span of 0.1, with percent 2500, gives a target of 500. The
                    // first paragraph whose running length passes 500 is chosen, and the string
                    // index stays 0.
                    int currentStringLength = 0;
                    int stringindex = (int) (allStringLength
                            * (p - chapter.getStartPercentInBook())
                            / chapter.getChapterPercentInBook());
                    // Reset so the same variable serves as the running total in the second pass.
                    allStringLength = 0;

                    for (DocinEpubParagraph item : chapter.coreText.mCoreTextGetData.docinParagraphs) {
                        allStringLength += item.length();
                        if (allStringLength > stringindex) {
                            // Despite its name, currentStringLength receives the chosen
                            // paragraph's paraIndex. It stays 0 if the target is never passed. The
                            // string index is left at 0.
                            currentStringLength = item.paraIndex;
                            break;
                        }
                    }
                    location.paragraphIndexInChapter = currentStringLength;
                    break;
                }

            }

        }
        return location;
    }

    /**
     * Inverse of getLocationFromPercent on the same 0–10000 scale. Any chapter index at or past
     * the size, including the filler marker, gives 10000. A chapter without paragraphs gives its
     * start.
     */
    public int getPercentFromLocation(DocinLocation cursor) {
        int percent = 0;
        float currentPos = 0;
        if (cursor.chapterIndex >= chapterArray.size()) {
            percent = 10000;
            return percent;
        }
        DocinChapter chapter = chapterArray.get(cursor.chapterIndex);

        currentPos = chapter.getStartPercentInBook();
        if (chapter.coreText == null
                || chapter.coreText.mCoreTextGetData.docinParagraphs == null) {
            currentPos += 0;

            percent = (int) (currentPos * 10000);
            return percent;
        }
        int allParaLength = 0;
        int currentParaLength = 0;
        MM.debugAsset(chapter.coreText.mCoreTextGetData.docinParagraphs);
        for (DocinEpubParagraph item : chapter.coreText.mCoreTextGetData.docinParagraphs) {
            if( item != null ) {
                allParaLength += item.length();
            }
        }
        // Counts the length of paragraphs whose paraIndex is before the cursor's paragraph. The
        // cursor's string index is ignored, so every position inside a paragraph maps to the same
        // percent.
        for (DocinEpubParagraph item : chapter.coreText.mCoreTextGetData.docinParagraphs) {
            if (item.paraIndex < cursor.paragraphIndexInChapter) {
                currentParaLength += item.length();
            }
        }
        // For example, a chapter starting at 0.2 with a span of 0.1, 1000 characters and 500
        // before the cursor gives 0.25, which becomes 2500.
        currentPos += chapter.getChapterPercentInBook() * currentParaLength
                / allParaLength;
        percent = (int) (currentPos * 10000);
        return percent;
    }
    /**
     * Returns an empty string for every book type.
     */
    public String getLineContextFromLocation(DocinLocation pageCursor) {
        if(this instanceof DocinEpubBook){
            return "";
        } else {
            return "";
        }
    }

    /**
     * Unlike getLocationFromPercent, the start bound here is inclusive, so a fraction exactly at a
     * chapter's start finds that chapter. Null when no span contains it.
     */
    public DocinChapter getChapterWithPercent(int percent) {
        if (percent == 0) {
            return chapterArray.get(0);
        }
        if (percent == 10000) {
            return chapterArray.get(chapterArray.size() - 1);
        }
        float p = (float) (1.0 * percent / 10000.0);
        for (int i = 0; i < chapterArray.size(); i++) {
            DocinChapter chapter = chapterArray.get(i);
            if (chapter.getStartPercentInBook() <= p
                    && (chapter.getStartPercentInBook() + chapter
                    .getChapterPercentInBook()) > p) {
                return chapter;
            }

        }
        return null;
    }

    /**
     * Returns the start of the cached page. A filler page, marked by an Integer.MAX_VALUE chapter
     * index, defers to the page before it recursively. For example, filler page 5 yields page 4's
     * start. Null when the page is not cached.
     */
    public DocinLocation getLocationWithCurrentPage(int currentPage) {
        DocinLocation location = null;

        MM.sysout("lala", "currentPageIndex: " + currentPage);
        DocinPageRange range = getPageRangeWithPageIndex(currentPage);
        if (range != null) {
            location = range.mStartLocation;
            if (location.chapterIndex == Integer.MAX_VALUE) {
                location = getLocationWithCurrentPage(currentPage - 1);
            }
        }

        return location;
    }

    /**
     * 清除所有文字信息
     */
    public void clearAllCoreText() {
        for (final DocinChapter item : chapterArray) {
            item.release();

        }

    }

    @Override
    public void startSearch(String keyword, DocinLocation startLocation,
                            int countForPerPage, SearchListener listener) {

    }

    /**
     * Looks the chapter up by the range's start index and lets that chapter extract the text.
     */
    public String getContentByPageRange(DocinPageRange range) {

        DocinChapter chapter = chapterArray
                .get(range.mStartLocation.chapterIndex);
        return chapter.getcontextByPagerange(range);

    }

    /**
     * Splits at the first '#': "part2#note1" gives chapter ID "part2" and paragraph ID "note1".
     * Without a '#', the whole string is the chapter ID and the paragraph ID is empty.
     */
    public DocinLocation getLocationFromHyperLink(String content) {
        MM.debugAsset(this instanceof DocinEpubBook);

        String content1 = "";
        int position = content.indexOf("#");

        String chapterID;
        String paraID;
        if (position == -1) {
            chapterID = content;
            paraID = content1;
        } else {
            chapterID = content.substring(0, position);
            paraID = content.substring(position + 1);
        }
        return getHyperLinkLocation(chapterID, paraID);

    }

    /**
     * Uses the first chapter that matches chapterID. An empty paragraph ID targets the chapter
     * start. Otherwise the chapter is parsed and the ID looked up in its idMap, with unknown IDs
     * mapping to paragraph 0. The cast requires the matching chapter to be a DocinEpubChapter.
     * Null when no chapter matches.
     */
    public DocinLocation getHyperLinkLocation(String chapterID, String paragraphID) {
        DocinLocation location = null;
        MM.debugAsset(chapterID);
        MM.debugAsset(paragraphID);
        for (DocinChapter chapter : chapterArray) {
            if (chapter.isHyperCharper(chapterID)) {
                if ("".equals(paragraphID)) {
                    location = new DocinLocation(chapter.chapterIndex, 0, 0);
                } else {
                    chapter.parse();
                    DocinEpubChapter echapter = (DocinEpubChapter) chapter;
                    Integer idIntegerMap = echapter.idMap.get(paragraphID);
                    if (idIntegerMap == null) {
                        idIntegerMap = 0;
                    }
                    location = new DocinLocation(echapter.chapterIndex,
                            idIntegerMap.intValue(), 0);
                }
                break;
            }
        }
        return location;
    }

    /**
     * Returns an empty string here, so getTitleByPageIndex falls back to the book name for EPUB.
     */
    public String getTitleFromLocation(DocinLocation cLocation) {
        return "";
    }

    /**
     * Empty for uncached pages. EPUB uses getTitleFromLocation and falls back to the book name
     * when that is empty. TXT and UMD use the table-of-contents entry for the page start, trimmed,
     * or the book name if it is missing or empty. The cast holds for books from getBook, which
     * builds a DocinTxtBook for both types.
     */
    public String getTitleByPageIndex(int pageIndex) {
        DocinPageRange pageRange = getPageRangeWithPageIndex(pageIndex);
        MM.debugAsset(pageRange);
        String title = "";
        if (pageRange == null) {
            return title;
        }
        if (getFileType().equals(FileType.EPUB)) {
            title = getTitleFromLocation(pageRange.mStartLocation);
            if (TextUtils.isEmpty(title)) {
                title = getBookName();
            }
        } else if (getFileType().equals(FileType.TXT) || getFileType().equals(FileType.UMD)) {
            TOCEntity tocEntity = ((DocinTxtBook) this).getTOCEntityWithLocation(pageRange.mStartLocation);
            if (tocEntity == null || TextUtils.isEmpty(tocEntity.getContent())) {
                title = getBookName();
            } else {
                title = tocEntity.getContent().trim();
            }
        } else {
            title = getBookName();
        }
        return title;
    }

    /**
     * 根据pageIndex得到进度，百分制
     *
     * @param pageIndex
     * @return 百分比
     */
    public String getReadingProgressByPageIndex(int pageIndex) {
        DocinPageRange pageRange = getPageRangeWithPageIndex(pageIndex);
        MM.debugAsset(pageRange);
        String title = "";
        if (pageRange == null) {
            return title;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        int currentProcess = getPercentFromLocation(pageRange.mStartLocation);
        title = df.format((float) currentProcess / 100) + "%";
        return title;
    }
}
