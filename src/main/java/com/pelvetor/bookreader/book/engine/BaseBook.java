/*
 * Holds one book's metadata, its type and a page map of Highlight entries keyed by page index, and
 * gives shared helpers that read that map. detectBookType picks a BookType from keywords in a file
 * path. getPage feeds getCurrentPosition and getProgressText, which both read a page's
 * startPosition. Most rendering, selection, touch and layout methods here only call Logger.check
 * and return a default of null, 0, false or "", so results come from whatever overrides them.
 */
package com.pelvetor.bookreader.book.engine;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.book.Highlight;
import com.pelvetor.bookreader.book.LayoutConfig;
import com.pelvetor.bookreader.book.PageImage;
import com.pelvetor.bookreader.book.ReadPosition;
import com.pelvetor.bookreader.book.ReaderSettings;
import com.pelvetor.bookreader.book.selection.ReadCallbacks;
import com.pelvetor.bookreader.book.model.BookData;
import attachments.Attachment;
import com.pelvetor.comtools.Logger;

import app.reader.data.ReadingRecord;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeMap;

public class BaseBook implements ReadCallbacks {

    /**
     * detectBookType returns these values, and ChapterDownloadQueue uses SPLIT and MIGU to choose
     * a download path.
     */
    public static enum BookType {
        UNKNOWN,
        TXT,
        EPUB,
        UMD,
        DOC,
        DOCX,
        SPLIT,
        MIGU,
        HELOCAL,
        MOBI
    }

    public long bookId;
    public String title;
    public String author = "";
    public String description = "";
    public String language = "";
    public String filePath;
    public int totalPages;
    /**
     * ChapterDownloadQueue sets this to false when a split chapter download fails with error code
     * 0.
     */
    public boolean retryOnError;
    public boolean isOnline;
    public boolean isDownloaded;
    public boolean isReady;
    public LayoutConfig listener;
    public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public ArrayList<ReadingRecord> chapters;
    /**
     * Maps a page index to the Highlight for that page. A startPosition whose chapterIndex is
     * Integer.MAX_VALUE marks a page with no position of its own, and getCurrentPosition then
     * falls back to an earlier page.
     */
    public TreeMap<Integer, Highlight> pageMap = new TreeMap<Integer, Highlight>();
    /**
     * In this class it is only written, by setReadingPosition, and never read.
     */
    private ReadPosition readingPosition;
    private String sourceUrl;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * The base version returns null for every page position.
     */
    public PageImage getChapterAt(int pagePosition) {
        Logger.check(false);
        return null;
    }

    public boolean needsSave = false;
    public boolean isLoading = false;
    public boolean isClosed = false;

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setListener(LayoutConfig listener) {
        this.listener = listener;
    }

    /**
     * The base version reads nothing, never calls the callback and returns 0.
     */
    public int loadChunk(String filePath, CBookLib.ByteArrayGetterCallback callback) {
    	return 0;
    }

    /**
     * Empty override of ReadCallbacks, so the range callback is never invoked here.
     */
    @Override
    public void loadAnnotations(String key, ReadPosition position, int i, ReadCallbacks.RangeListener callback) {

    }

    /**
     * 按文件路径中出现的格式关键字判断书籍类型
     */
    public static BookType detectBookType(String filePath) {
        // Matching looks for the keyword in the extension when the file name has one, otherwise
        // anywhere in the lowercased path. A path like "/books/txt/a.epub" is typed EPUB. A null path throws.
        BookType fileType = BookType.TXT;
        String lowerFilePath = filePath.toLowerCase();
        // The dot counts as an extension separator only if it comes after the last '/'. For
        // "/a.b/file" the dot is in a folder name, so the whole path is searched. With no dot, -1
        // > -1 is false.
        int extDot = lowerFilePath.lastIndexOf('.');
        if (extDot > lowerFilePath.lastIndexOf('/')) {
            lowerFilePath = lowerFilePath.substring(extDot + 1);
        }
        // The first keyword that matches wins. "txt" is tested first, so a path with no extension
        // such as "/txt/book.epubdir" is typed TXT.
        if (lowerFilePath.lastIndexOf("txt") >= 0) {
            fileType = BookType.TXT;
        } else if (lowerFilePath.lastIndexOf("epub") >= 0) {
            fileType = BookType.EPUB;
        } else if (lowerFilePath.lastIndexOf("umd") >= 0) {
            fileType = BookType.UMD;
        } else if (lowerFilePath.lastIndexOf("docx") >= 0) {
            fileType = BookType.DOCX;
        } else if (lowerFilePath.lastIndexOf("doc") >= 0) {
            fileType = BookType.DOC;
        } else if (lowerFilePath.lastIndexOf("migu") >= 0) {
            fileType = BookType.MIGU;
        } else if (lowerFilePath.lastIndexOf("helocal") >= 0) {
            fileType = BookType.HELOCAL;
        } else if (lowerFilePath.lastIndexOf("mobi") >= 0) {
            fileType = BookType.MOBI;
        } else if (lowerFilePath.lastIndexOf("split") >= 0) {
            fileType = BookType.SPLIT;
        } else {
            fileType = BookType.UNKNOWN;
        }
        return fileType;
    }

    public BookType bookType;

    public BookType getBookType() {
        return bookType;
    }

    public void setBookType(BookType bookType) {
        this.bookType = bookType;
    }

    public void onOpen() {
    }

    public void closeBook() {
        Logger.log("book","closeBook");
    }

    public void setReadingPosition(ReadPosition position) {
        this.readingPosition = position;
    }

    public Highlight getPage(int pageIndex)
    {
    	// Returns null both when the map is null and when no page with this index has been stored.
    	return pageMap == null ? null : pageMap.get(Integer.valueOf(pageIndex));
    }

    public void clearToPage(int endIndex)
    {
    	Logger.log("range", "clearToPageIndex: " + endIndex);
    	// Logs, then hands off to the synchronized helper so clearing is serialized with
    	// clearFromPage.
    	clearPagesUpTo(endIndex);
    }

    public void clearFromPage(int startIndex)
    {
    	Logger.log("range", "clearFromPageIndex: " + startIndex);
    	clearPagesFrom(startIndex);
    }

    private synchronized void clearPagesUpTo(int endIndex)
    {
    }

    private synchronized void clearPagesFrom(int startIndex)
    {
    }

    public LinkedList<BookData> getLinesAt(
            ReadPosition position) {
        Logger.check(position);
        return null;
    }

    public ReadPosition getPosition(int pagePosition) {
        Logger.check(false);
        return null;
    }

    public int getPageIndexOf(ReadPosition position) {
        Logger.check(false);
        return 0;
    }

    /**
     * Walks back through placeholder pages. Example: if pages 4 and 5 have chapterIndex MAX_VALUE
     * and page 3 does not, getCurrentPosition(5) returns page 3's startPosition. It returns null
     * once it reaches an index with no stored page.
     */
    public ReadPosition getCurrentPosition(int pageIndex) {
        Logger.log("lala", "currentPageIndex: " + pageIndex);
        Highlight page = getPage(pageIndex);
        if (page != null) {
            // 起始位置为占位值时取前一页的位置
            if (page.startPosition.chapterIndex == Integer.MAX_VALUE) {
                // Each placeholder page adds one level of recursion, so a long run of placeholders
                // means an equally deep call chain.
                return (getCurrentPosition(pageIndex - 1));
            } else {
                return page.startPosition;
            }
        }
        return null;
    }

    public void release() {
    }

    public String getDisplayText() {
        Logger.check(false);
        return null;
    }

    public void redraw() {
        Logger.check(false);
    }

    public void prepare() {
        Logger.check(false);
    }

    public String getPositionDescription(ReadPosition position) {
        return "";
    }

    public String getPageText(int pageIndex) {
        Logger.check(false);
        return "";
    }

    public String getProgressText(int pageIndex) {
    	Highlight page = getPage(pageIndex);
        if (page != null) {
            // The index from getPageIndexOf is divided by 100 and shown with two decimals, so an
            // index of 1234 gives "12.34%". The base getPageIndexOf returns 0, which gives
            // "0.00%".
            return new DecimalFormat("0.00").format(getPageIndexOf(page.startPosition) / 100.0f) + "%";
        }
        return "";
    }

    public String formatPercent(double percent) {
        Logger.check(false);
        return "";
    }

    public boolean isPositionInPage(int pageIndex, ReadPosition position) {
        Logger.check(false);
        return false;
    }

    public String getPositionLabel(ReadPosition position) {
        Logger.check(false);
        return "";
    }

    public void updatePage(Highlight page) {
        Logger.check(false);
    }

    public void invalidate() {
        Logger.check(false);
    }

    /**
     * The touch methods take a page index and view coordinates. In the base class they only call
     * Logger.check.
     */
    public void onTouchDown(int pageIndex, float x, float y)
    {
      Logger.check(Boolean.valueOf(false));
    }

    public void onTouchMove(int pageIndex, float x, float y)
    {
      Logger.check(Boolean.valueOf(false));
    }

    public void onTouchUp(int pageIndex, float x, float y)
    {
      Logger.check(Boolean.valueOf(false));
    }

    public byte[] getPageImage(int pageIndex, float x, float y)
    {
      Logger.check(Boolean.valueOf(false));
      return null;
    }

    public boolean hasSelection() {
        Logger.check(false);
        return false;
    }

    public void clearSelection() {
        Logger.check(false);
    }

    public String getSelectedText() {
        Logger.check(false);
        return null;
    }

    public boolean canAnnotate() {
        Logger.check(false);
        return false;
    }

    /**
     * The base version is empty and never runs the given Runnable.
     */
    public void loadChapter(Context context, ReadingRecord chapter,
            Runnable runnable) {

    }

    public void selectPage(int pageIndex) {
        Logger.check(false);
    }

    /**
     * The base version never runs the Runnable, so callers waiting on it get no completion here.
     */
    public void gotoPage(int pageIndex, Runnable runnable) {
        Logger.check(false);
    }

    public Attachment getAttachmentAt(int pageIndex, float x, float y)
    {
      Logger.check(Boolean.valueOf(false));
      return null;
    }

    public void relayout() {
        Logger.check(false);
    }

    public int getChapterIndexOf(int pageIndex)
    {
      Logger.check(Boolean.valueOf(false));
      return 0;
    }

    public int getOffsetOf(int pageIndex, ReadPosition position)
    {
      Logger.check(Boolean.valueOf(false));
      return 0;
    }

    public void flush() {
        Logger.check(false);
    }

    public void setLayoutMode(int layoutMode) {
        Logger.check(false);
    }

    public void setLineSpacing(int lineSpacingPercent) {
        Logger.check(false);
    }

    public void setBrightness(int brightPercent) {
        Logger.check(false);
    }

    public void setViewSize(int width, int height) {
        Logger.check(false);
    }
    
    /**
     * ChapterDownloadQueue calls this with a chapter's page index after a failed download.
     */
    public void setDirection(int direction) {
    	Logger.check(Boolean.valueOf(false));
    }
}
