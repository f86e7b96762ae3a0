/*
 * Describes one opened book: its format, identity, file facts, reading position, chapter list and
 * per-page Note records, together with hooks for loading, paging, searching, touch input and
 * text-to-speech. detectFormat maps a file path to a BookFormat by keyword. getProgressText turns
 * a page's start location into a percentage string by combining getPageInfo and getProgressOf.
 * pinPage and unpinPage forward to the final synchronized doPin and doUnpin. The constructor
 * creates the page map and bitmap list, so both are non-null on a new object.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvetor.bookreader.CBook.CBookLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeMap;

import app.reader.data.AppDisplayHelper;
import app.reader.data.BookLocation;
import app.reader.data.Note;
import app.reader.data.ReadingRecord;
import app.reader.style.LinkListener;
import app.tts.model.Record;

// Methods whose body is "throw null" have no implementation in this base class.
public class BookDocument {
	
	/**
	 * Formats that detectFormat can return; UNKNOWN is the result when no keyword matches.
	 */
	public enum BookFormat {
		UNKNOWN,
		TXT,
		EPUB,
		UMD,
		DOC,
		DOCX,
		SPLIT,
		MIGU,
		HELOCAL,
		MOBI,
		
	}

	public BookFormat format;
	public String bookId;
	public int pageCount;
	public long fileLength;
	public String filePath;
	public String encoding;
	public String title = "";
	public String description = "";
	public String coverUrl = "";
	public boolean paging;
	public BookLocation position;
	public ArrayList<ReadingRecord> chapters;
	public AppDisplayHelper layoutInfo;
	public boolean autoPaging = true;
	/**
	 * Per-page Note records kept in key order; the constructor creates it empty, and does the same
	 * for pageBitmaps.
	 */
	public TreeMap<Integer, Note> pageInfos;
	public ArrayList<Bitmap> pageBitmaps;
	public boolean saving = false;
	public boolean loaded;
	public boolean cached;
	public boolean paused;
	public boolean closed;
	public boolean downloadActive;
	public boolean payView;

	/**
	 * Returns the progress of a page's start location as a two-decimal percentage, or an empty
	 * string when getPageInfo has no Note for that index. For example, getProgressOf returning
	 * 1234 gives 1234/100 = 12.34, formatted as "12.34%".
	 */
	public String getProgressText(int pageIndex)
	{
		Note pi=getPageInfo(pageIndex);
		if(pi!=null)
		{
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			int progress = getProgressOf(pi.startLocation);
			return decimalFormat.format((float)progress/100)+"%";
		}
		return "";
	}
	public BookDocument() {
		pageInfos = new TreeMap<Integer, Note>();
		pageBitmaps = new ArrayList<Bitmap>();
		this.paused = false;
		this.closed = false;
	}

	/**
	 * Lower-cases the path and looks for each keyword anywhere in it, in the order shown, so the
	 * first match wins. For example, "/Books/Tale.EPUB" gives EPUB, while a path containing both
	 * "txt" and "epub" gives TXT. A null path throws from toLowerCase.
	 */
	public static BookFormat detectFormat(String filePath){
		BookFormat format=BookFormat.TXT;
		String path = filePath.toLowerCase();
		if (path.lastIndexOf("txt")>=0) {
			format = BookFormat.TXT;
		}else if (path.lastIndexOf("epub")>=0) {
			format = BookFormat.EPUB;
		}else if(path.lastIndexOf("umd")>=0){
			format = BookFormat.UMD;
		}else if (path.lastIndexOf("docx") >= 0) {
			format = BookFormat.DOCX;
		}else if (path.lastIndexOf("doc") >= 0) {
			format = BookFormat.DOC;
		}else if(path.lastIndexOf("migu")>=0) {
			format = BookFormat.MIGU;
		}else if(path.lastIndexOf("helocal")>=0) {
			format = BookFormat.HELOCAL;
		}else if(path.lastIndexOf("mobi")>=0){
			format = BookFormat.MOBI;
		}else if(path.lastIndexOf("split")>=0){
			format = BookFormat.SPLIT;
		}else{
			format= BookFormat.UNKNOWN;
		}
		return format;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBookId(String id) {
		this.bookId = id;
	}

	public void setFormat(BookFormat format) {
		this.format = format;
	}

	public void addPage(Note info) {
		throw null;
	}

	public void setPosition(BookLocation location) {
		position = location;
	}

	public void setAutoPaging(boolean turnPage) {
		this.autoPaging = turnPage;
	}

	public int getChapterSize(int chapterIndex) {
		throw null;
	}

	public void loadChapter(Context context, ReadingRecord chapter, Runnable r) {
		throw null;
	}

	public boolean isOpen() {
		throw null;
	}

	public void searchKeyword(String keyword, BookLocation location, int limit,
			LinkListener listener) {
		throw null;
	}

	public int getPageIndexOf(int chapterIndex, BookLocation pos) {
		throw null;
	}

	public void loadBook() {
		throw null;
	}

	public void parseBook() {
		throw null;
	}

	/**
	 * Final and synchronized with an empty body; pinPage reaches it, and calls to it and to
	 * doUnpin lock the same document monitor.
	 */
	public final synchronized void doPin(int pageIndex) {

	}

	public final synchronized void doUnpin(int pageIndex) {

	}

	public void recycle() {
		throw null;
	}

	public void clearCache() {
		throw null;
	}

	public byte[] getPageBytes(int pageIndex, float x, float y) {
		throw null;
	}

	public void reset() {

	}

	/**
	 * Returns 0 in this class and never invokes the callback.
	 */
	public int readBytes(String path, CBookLib.ByteArrayGetterCallback callback) {
		return 0;
	}

	public void onTouchDown(int pageIndex, float x, float y) {
		throw null;
	}

	public void onTouchMove(int pageIndex, float x, float y) {
		throw null;
	}

	public void onTouchUp(int pageIndex, float x, float y) {
		throw null;
	}

	public void release() {
		throw null;
	}

	public int getProgressOf(BookLocation location) {
		throw null;
	}

	public String getContent() {
		throw null;
	}

	public String getTextOf(BookLocation location) {
		throw null;
	}
	
	public LinkedList<Record> getTtsSentences(BookLocation location)
	{
		throw null;
	}

	public Note getPageInfo(int pageIndex) {
		throw null;
	}

	public String getBookId() {
		return bookId;
	}

	public BookFormat getFormat() {
		return format;
	}

	public boolean isAutoPaging() {
		return autoPaging;
	}

	public BookLocation getPageAt(int pageIndex) {
		throw null;
	}

	public boolean hasNextPage() {
		throw null;
	}

	public void pinPage(int pageIndex){
		doPin(pageIndex);
	}
	
	public void unpinPage(int pageIndex){
		doUnpin(pageIndex);
	}
	
	public void onResume(){
		
	}
}
