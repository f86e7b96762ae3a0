/*
 * Adapts a native CBook engine to the reader's BaseBook interface. Each method wraps its arguments
 * in a CBookInterfaceImp callback object, hands it to the matching cBook call, and reads the
 * answer back from that object's fields. create must run first because it stores the static
 * context and the book metadata. onOpen must then build cBook, push the start location and layout,
 * and set up the static chapter download queue. Page rendering, selectPage and gotoPage check
 * whether a chapter file exists locally and, if it does not, queue a download or start a purchase
 * flow. A small text file under the description directory caches the whole-book buy state.
 */
package com.pelvetor.bookreader.book.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvetor.CBook.CBook;
import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.bookreader.book.DigestManager;
import com.pelvetor.bookreader.book.LayoutConfig;
import com.pelvetor.bookreader.book.ReadPosition;
import com.pelvetor.bookreader.book.BookMarkManager;
import com.pelvetor.bookreader.book.PageImage;
import com.pelvetor.bookreader.book.Highlight;
import com.pelvetor.bookreader.book.ReadProgressSync;
import com.pelvetor.bookreader.book.NavPoint;
import com.pelvetor.bookreader.book.selection.ReadCallbacks;
import com.pelvetor.bookreader.book.selection.Selection2;
import com.pelvetor.bookreader.book.catalog.BookCatalog;
import com.pelvetor.bookreader.book.model.BookData;
import com.pelvetor.bookreader.book.order.ChapterOrderManager;
import com.pelvetor.bookreader.book.order.ChapterPurchase;
import com.pelvetor.bookreader.book.order.OrderCallback;
import com.pelvetor.bookreader.book.order.PurchaseListener;
import attachments.Attachment;
import com.pelvetor.broadcast.DocinBookBroadcastSender;
import com.pelvetor.broadcast.DocinSplitDownloadBroadcastSender;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.growingio.android.sdk.agent.VdsAgent;
import com.zenvivel.bookreader.android.ReaderSettings;
import com.zenvivel.mmbookreader.MMBookReader;

import app.reader.data.Note;
import app.reader.data.ReadingRecord;
import app.tts.model.Record;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class CBookEngine extends BaseBook{
	/**
	 * Null until onOpen and again after closeBook. Only getCurrentPosition, getPage, flush,
	 * setReadingPosition and setDirection check for null; every other engine call assumes an open
	 * book.
	 */
	CBook cBook;
	/**
	 * Set while a purchase flow started by gotoPage or loadChapter is running, so a second request
	 * is dropped until onError or onComplete clears it.
	 */
	private boolean isChapterLoading = false;
	private BookMarkManager searchHelper;
	private DigestManager chapterHelper;
	public String bookPath;
	private ReadProgressSync noteHelper;
	/**
	 * Static and shared by every instance, so the most recent create call decides which context
	 * all engines use. get() returns null once the context has been collected.
	 */
	private static WeakReference<Context> sReaderContext;
	/**
	 * Static, and replaced on each onOpen whose context is still alive; downloadChapter depends on
	 * it.
	 */
	private static ChapterDownloadQueue sDownloader;
	private String bookType2;
	/**
	 * Name of the buy-state cache file, resolved under the description directory by readFileText
	 * and writeFileText.
	 */
	private String buyStateFileName = "buystate";
	private String payModeFileName = "paymode";
	private final String trueText = "true";
	private final String falseText = "false";
	/**
	 * Third buy state. Anything read back other than trueText or falseText, including an absent or
	 * blank file, is treated as this one and triggers a server request.
	 */
	private final String unknownText = "unkonw";
	/**
	 * Start location handed to cBook; it falls back to (0,0,0) whenever it is null at the moment
	 * it is pushed.
	 */
	private ReadPosition zeroLocation;
	private int textColor;
	/**
	 * Copied from the navigation list's isAutoBuy flag on every loadNavPoints call.
	 */
	public boolean isLocal;
	
	public CBook getCBook() {
		return cBook;
	}
	
	/**
	 * Returns the activity only while the stored context is alive and is an MMBookReader;
	 * otherwise it returns null.
	 */
	public MMBookReader getReaderActivity() {
		Context context = sReaderContext.get();
		if (context != null && context instanceof MMBookReader) {
			return (MMBookReader)context;
		}
		return null;
	}
	
	public CBookEngine() {
		super();
	}
	
	@Override
	public void onOpen(){
		super.onOpen();
		// The static engine setup runs before the CBook instance is created and opened.
		CBook.initEngin();
		cBook = new CBook();
		// The last flag is true only when bookType2 equals "11".
		CBookInterfaceImp.BookInfoCallbackImp bookInfo = new CBookInterfaceImp.BookInfoCallbackImp(author, title, description, this.bookPath, TextUtils.equals(bookType2, "11"));
		cBook.openBook(bookInfo);
		// Fills chapters right after opening, so getChapterIndexOf and other readers of chapters
		// see the book's list.
		loadNavPoints();
		if (zeroLocation == null) {
			zeroLocation = new ReadPosition(0, 0, 0);
		}
		cBook.setZeroLocation(new CBook.LocationProviderCallback(ReadPosition.toLocation(zeroLocation)));
		// Pushes layout and theme. cBook is non-null here, so flush reads listener; setListener
		// must therefore have supplied one before onOpen.
		flush();
		isClosed = true;
		// A new download queue is built only while the reader context is alive; otherwise a toast
		// is shown and sDownloader keeps its previous value.
		if(sReaderContext.get() != null){
			sDownloader = new ChapterDownloadQueue(sReaderContext.get(),this);
			sDownloader.setMode(ChapterDownloadQueue.MODE_STACK);	
		}else{
			ToastUtils2.showToast(DocinApplication.getContext(),"下载器初始化失败");
		}
		
		// For bookType2 "14", the cached or remote buy state is resolved on the UI thread of the
		// last activity.
		if("14".equals(bookType2)){
			DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkBuyState();
						}
					});
		} 
		
		// The three helpers are created here rather than on first use; each getter creates its
		// helper at most once.
		getChapterHelper();
		getSearchHelper();
		getNoteHelper();
	}

	public DigestManager getChapterHelper() {
		if(chapterHelper == null){
			chapterHelper = new DigestManager();
			// The back-reference is set before init() runs, so init can already reach this book.
			chapterHelper.book = this;
			chapterHelper.init();
		}
		return chapterHelper;
	}
	public BookMarkManager getSearchHelper() {
		if(searchHelper == null){
			searchHelper  = new BookMarkManager();
			searchHelper.book = this;
			// Bookmarks are loaded once, when the helper is first created.
			searchHelper.loadBookMarks();
		}
		 
		return searchHelper;
	}
	public ReadProgressSync getNoteHelper() {
		if(noteHelper == null){
			noteHelper = new ReadProgressSync();
			noteHelper.document = this;
		}
		 
		return noteHelper;
	}
	/**
	 * Creates an unopened engine. The path decides BookType, and the raw bookType string is kept
	 * as bookType2, which selects branches in onOpen, clearPagesUpTo and loadNavPoints.
	 */
	public static CBookEngine create(Context context, String title, String author, String path, long bookId, String bookType) {
		sReaderContext = new WeakReference<Context>(context);
		BookType bookType1 = detectBookType(path); 
		CBookEngine result  = new CBookEngine();
		result.setBookType(bookType1);
		result.setAuthor(author);
		result.title = title;
		result.bookPath = path;
		result.bookId = bookId;
		result.bookType2 = bookType;
		return result;
	}
	
	@Override
	public void closeBook() {
		// After this call cBook is null, so only the null-checked methods remain usable until the
		// book is opened again.
		cBook.closeBook();
		cBook = null;
	}
	
	@Override
	public void setReadingPosition(ReadPosition readingPosition) {
		super.setReadingPosition(readingPosition);
		// The position is always stored, but it reaches cBook only when a book is open; otherwise
		// onOpen forwards it later.
		zeroLocation = readingPosition;
		if (cBook != null) {
			if (zeroLocation == null) {
				zeroLocation = new ReadPosition(0, 0, 0);
			}
			cBook.setZeroLocation(new CBook.LocationProviderCallback(ReadPosition.toLocation(zeroLocation)));
		}
	}
	
	@Override
	public void setListener(LayoutConfig listener) {
		this.listener = listener;
		// Re-sends the layout so the engine sees the new content and screen rectangles.
		flush();
	}
	
	@Override
	public void flush() { 
		String fontPath = resolveFontPath();
		int mode = ReaderSettings.getInstance().getThemeType();
		int nightMode=ReaderSettings.getInstance().getNightMode();
		// Office-style animation maps to 0 and any other setting maps to 1.
		int animationMode = (ReaderSettings.getInstance().isOfficeAnimation())?0:1;
	    // Night mode 1 selects the warm text colour rgb(173,135,99); every other value selects
	    // rgb(82,89,94).
	    if(nightMode==1){
			textColor=Color.rgb(173, 135, 99);
		}else{
			textColor=Color.rgb(82, 89, 94);
		}
		
		if(this.cBook != null){
			cBook.setLayoutConfig(new CBookInterfaceImp.LayoutProviderCallbackImp(listener.getContentRect().left,listener.getContentRect().top, listener.getContentRect().right, listener.getContentRect().bottom, listener.getScreenRect().width(), listener.getScreenRect().height(), listener.getFontPixelSize(), textColor, fontPath, mode,animationMode));
			// The underline colour is reloaded after each layout push so digests follow the
			// current theme.
			if (chapterHelper != null)
				chapterHelper.loadUnderlineColor();
		}
	}

	/**
	 * Returns a .ttf path for the selected font, or an empty string for the engine's default font.
	 * For example, a server font named Kai gives fontsDir + "/Kai.ttf", and that path is kept only
	 * if the file exists. Because the finally block returns fontPath in every case, an exception
	 * is logged and the value built so far is returned.
	 */
	private String resolveFontPath() {
		String fontPath = "";
		try {
			String fontSource = ReaderSettings.getInstance().getFontSource();
			// An empty source is replaced with the server source and written back to settings, so
			// later reads see it.
			if(TextUtils.isEmpty(fontSource)){
				fontSource = "SOURCE_FONT_SERVER";
				ReaderSettings.getInstance().setFontSource("SOURCE_FONT_SERVER");
			}
			if ("SOURCE_FONT_SERVER".equals(fontSource)) {
				String serverFontName = ReaderSettings.getInstance().getChineseFont();
				if(TextUtils.isEmpty(serverFontName)){
					serverFontName = "系统字体";
					ReaderSettings.getInstance().setChineseFont("系统字体");
				}
				// Either of the two named built-in choices maps to an empty path.
				if ( serverFontName.equals("系统字体")	){
					fontPath = "";
				}else if (serverFontName.equals("推荐字体")) {
					fontPath = "";
				} else {
					fontPath = CloudSettings.fontsDir + "/" + serverFontName + ".ttf";
				}
			} else if ("SOURCE_FONT_WIFI".equals(fontSource)) {
				 String wifiFontName = ReaderSettings.getInstance().getWifiFont();
				 fontPath = CloudSettings.wifiDir + "/" + wifiFontName +".ttf";
			} 
			// A path that is not an existing regular file, including the empty string, becomes
			// empty.
			File file = new File(fontPath);
			if(!file.isFile() || !file.exists()){
				fontPath = "";
			}
		} catch (Exception e) {
			Logger.log("字体库加载失败");
			e.printStackTrace();
			return fontPath;
		}finally{
			return fontPath;
		}
	}
	
	/**
	 * Renders the bitmap for pageIndex. Battery level is passed as a fraction, so an energy value
	 * of 85 becomes 0.85. An invalid result yields a BitmapHolder with a null bitmap.
	 */
	public BitmapHolder clearPagesUpTo(int pageIndex) {
		float battry=(float) DocinApplication.getInstance().energy/100;
		
		CBookInterfaceImp.BitmapProviderCallbackImp bitmapHoder=new CBookInterfaceImp.BitmapProviderCallbackImp(pageIndex,battry);
		cBook.bitmaptAtPageIndex(bitmapHoder);
		if(!bitmapHoder.validFlag){
			bitmapHoder.bitmap=null;
		}else if(bitmapHoder.isBlank&&!bitmapHoder.isDownFail&&("14".equals(bookType2)||"13".equals(bookType2))){
			CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo=clearPagesFrom(pageIndex);
			Logger.log(chapterInfo.filePath);
			File file=new File(chapterInfo.filePath);
			// If the chapter file is already on disk, the page is re-rendered instead of
			// downloading again.
			if(file.isFile()&&file.exists()){
	    		if(sReaderContext.get()!= null && sReaderContext.get() instanceof MMBookReader){
	    			((MMBookReader)sReaderContext.get()).docinReadView2.reloadCurrentPage();
	    		}
			}else{
				// Page 0 is always queued; other pages are queued only when the chapter is not
				// already marked as failed.
				if(pageIndex == 0){
					downloadChapter(chapterInfo);
				}else if (!chapterInfo.isDownloadFail) {
					downloadChapter(chapterInfo);
				}
			}
		
		}
		return new BitmapHolder((Bitmap) bitmapHoder.bitmap);
	}
	
	/**
	 * Queries the engine for the chapter that contains the given page, returning path, ID, mode
	 * and failure state.
	 */
	private CBookInterfaceImp.ChatperInfoCallbackImp clearPagesFrom(int startPageIndex) {
		CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo=new CBookInterfaceImp.ChatperInfoCallbackImp(startPageIndex);
		cBook.getChapterInfoAtPageIndex(chapterInfo);
		return chapterInfo;
	}
	@Override
	public PageImage getChapterAt(int chapterIndex) {
		Log.e("pageIndex ", "" + chapterIndex);
		PageImage result = null;
		BitmapHolder bitmapHolder = null;
		bitmapHolder = clearPagesUpTo(chapterIndex);
		Bitmap bitmap = bitmapHolder.getBitmap();
		if (bitmap != null) {
			result = new PageImage(chapterIndex, this,
					bitmap);
		}
		// For page 0 the start position is fetched and its result discarded.
		if (chapterIndex == 0) {
			getCurrentPosition(chapterIndex);
		}
		
		return result;
	}
	@Override
	public ReadPosition getCurrentPosition(int pageIndex) {
		ReadPosition result = null;
		if(cBook == null){
			result = new ReadPosition(0, 0, 0);
		}else{
			CBookInterfaceImp.RangeAtPageIndexCallbackImp range=new CBookInterfaceImp.RangeAtPageIndexCallbackImp(pageIndex);
			cBook.getRangeFromPageIndex(range);
			if(range.startLocation != null){
				result = ReadPosition.fromLocation(range.startLocation);
				if(result != null && result.chapterIndex == 0 && result.paragraphIndexInChapter == 0 && result.stringIndexInParagraph == 0){
					
				}
			}
		}
		return result;
	}
	@Override
	public Highlight getPage(int pageIndex){
		Highlight result = null;
		if(cBook == null){
			result = new Highlight();
		}else{
			CBookInterfaceImp.RangeAtPageIndexCallbackImp range=new CBookInterfaceImp.RangeAtPageIndexCallbackImp(pageIndex);
			cBook.getRangeFromPageIndex(range);
			result = Highlight.fromNote(range.range);
		}
		return result;
	}
	public int getFirstPageIndex() {
		CBookInterfaceImp.PageIndexGetterImp returnResult=new CBookInterfaceImp.PageIndexGetterImp();
		cBook.getFirstPageIndex(returnResult);
		return returnResult.pageIndex;
	}

	public int getLastPageIndex() {
		CBookInterfaceImp.PageIndexGetterImp returnResult=new CBookInterfaceImp.PageIndexGetterImp();
		cBook.getLastPageIndex(returnResult);
		return returnResult.pageIndex;
	}
	@Override
	public int getPageIndexOf(ReadPosition readPosition) {
		CBookInterfaceImp.PercentFromLocationCallbackImp percent=new CBookInterfaceImp.PercentFromLocationCallbackImp(ReadPosition.toLocation(readPosition));
		cBook.percentFromLocation(percent);
		return (int) (percent.percent * 10000.0);
	}
	@Override
	public ReadPosition getPosition(int progress) {
		// Inverse of getPageIndexOf: a progress of 4567 is sent as 0.4567.
		CBookInterfaceImp.LocationFromPercentCallbackImp result=new CBookInterfaceImp.LocationFromPercentCallbackImp(progress * 1.0 / 10000);
		cBook.locationFromPercent(result);
		return ReadPosition.fromLocation(result.location);
	}
	@Override
	public String getPageText(int pageIndex) {
		// Gives the title at the page's start location, or null when that location is unknown.
		ReadPosition pos = getCurrentPosition(pageIndex);
		if (pos != null)
			return getPositionText(pos);
		return null;
	}
	@Override
	public String formatPercent(double percent) {
		CBookInterfaceImp.TitleFromPercentCallbackImp title=new CBookInterfaceImp.TitleFromPercentCallbackImp(percent);
		
		cBook.titleFromPercent(title);
		return title.title;
	}
	public String getPositionText(ReadPosition readPosition) {
		CBookInterfaceImp.TitleFromLocationCallbackImp result=new CBookInterfaceImp.TitleFromLocationCallbackImp(ReadPosition.toLocation(readPosition));
		cBook.titleFromLocation(result);
		return result.title;
	}
	/**
	 * Replaces chapters and isLocal with the engine's current navigation list.
	 */
	public void loadNavPoints() {
		CBookInterfaceImp.NavePointListCallbackImp result=new CBookInterfaceImp.NavePointListCallbackImp();
		 
		cBook.getNavPointList(result);
		chapters=result.navPointList;
		isLocal = result.isAutoBuy;
		
		if("13".equals(bookType2)){
		}
	}
	@Override
	public void relayout() {
		// Chapters are refreshed in the engine before the navigation list is reloaded, and only
		// then is the visible page redrawn.
		cBook.refreshChapters();
		loadNavPoints();
		if(sReaderContext.get() != null && sReaderContext.get() instanceof MMBookReader){
			((MMBookReader)sReaderContext.get()).docinReadView2.reloadCurrentPage();
		}
	}
	@Override
	public boolean isPositionInPage(int pageIndex, ReadPosition pos) {
		CBookInterfaceImp.IsLocationInPageIndexCallbackImp result=new CBookInterfaceImp.IsLocationInPageIndexCallbackImp(pageIndex, ReadPosition.toLocation(pos));
		cBook.isLocationInPageIndex(result);
		return result.isLocationInPageIndex;
	}
	@Override
	public String getPositionLabel(ReadPosition readPosition) {
		CBookInterfaceImp.MarkMsgAtLocationCallbackImp result=new CBookInterfaceImp.MarkMsgAtLocationCallbackImp(ReadPosition.toLocation(readPosition));
		cBook.markMsgFormLocation(result);
		return  result.markMsg;
	}
	@Override
	public LinkedList<BookData> getLinesAt(ReadPosition readPosition){
	Logger.log(readPosition);
		CBookInterfaceImp.PlayingRangeListFromLocationCallbackImp returnResult=new CBookInterfaceImp.PlayingRangeListFromLocationCallbackImp(ReadPosition.toLocation(readPosition));
		cBook.playingItemFromLocation(returnResult);
		if (returnResult.passages == null)
			return null;
		LinkedList<BookData> lines = new LinkedList<BookData>();
		for (Record passage : returnResult.passages) {
			BookData line = new BookData();
			line.label = passage.text;
			line.attributes = Highlight.fromNote(passage.attributes);
			lines.add(line);
		}
		return lines;
	}
	@Override
	public void updatePage(Highlight highlight){
		CBookInterfaceImp.PlayingRangeCallbackImp result=new CBookInterfaceImp.PlayingRangeCallbackImp(Highlight.toNote(highlight));
		// Marks the given range as the one being played.
		cBook.setPlayingRange(result);
	}
	@Override
	public void invalidate(){
		cBook.stopPlay();
	}

	@Override
	public void loadAnnotations(String searchBarContents, ReadPosition startingPosition, int maxPagesToSearch,
			ReadCallbacks.RangeListener rangeListener) {
		if (rangeListener == null)
			return;
		if (TextUtils.isEmpty(searchBarContents)) {
			return;
		}
		if (startingPosition == null) {
			return;
		}
		// isReady is reset so the loop runs until a return; another caller setting isReady can
		// also end it.
		isReady = false;
		totalPages = 0;
		 Selection2 result = null;
		ReadPosition pos = startingPosition;
		do {
			CBookInterfaceImp.SearchAboutKeywordCallbackImp searchKeyword=new CBookInterfaceImp.SearchAboutKeywordCallbackImp(getDisplayText(), searchBarContents, ReadPosition.toLocation(pos));
			cBook.searchAboutKeyword(searchKeyword);
			ArrayList<Note> highlights = searchKeyword.rangeList;
			if(highlights.size() <= 0){
				rangeListener.onRangeChanged(result, 3);
				return;
			}
			for(Note  hit : highlights){
				Highlight highlight = Highlight.fromNote(hit);
				// Hits whose content lacks the keyword are not reported, but the search position
				// still moves past them.
				int start = highlight.content.indexOf(searchBarContents);
				if(start != -1){
					// The selection offsets are relative to the hit's content: for content "abcde"
					// and keyword "cd", they are 2 and 4.
					result = new Selection2(highlight.startPosition, highlight.stopPosition, highlight.content, start,start + searchBarContents.length());
					rangeListener.onRangeChanged(result, 1);
					totalPages ++;
					if(totalPages >= maxPagesToSearch){
						rangeListener.onRangeChanged(result, 2);
						return;
					}
				}
				pos = highlight.stopPosition;
			}
		} while (!isReady);
	}
	@Override
	public String getDisplayText() {
		CBookInterfaceImp.EncodingCallbackImp result=new CBookInterfaceImp.EncodingCallbackImp();
		cBook.getEncoding(result);
		Logger.log(result.encoding != null && result.encoding.length() > 0);		
		return  result.encoding;
	}
	@Override
	public void redraw(){
		cBook.beginSearch();
	}
	@Override
	public void prepare(){
		cBook.stopSearch();
	}
	@Override
	public void onTouchDown(int pageIndex, float x, float y) {
		CBook.SelectInfoProviderCallback selectInfo=new CBook.SelectInfoProviderCallback(pageIndex, x, y);
		cBook.selectStart(selectInfo);
	}
	@Override
	public void onTouchMove(int pageIndex, float x, float y) {
		Log.e("index select stop", ""+pageIndex);
		CBook.SelectInfoProviderCallback selectInfo=new CBook.SelectInfoProviderCallback(pageIndex, x, y);
		cBook.selectStop(selectInfo);
	}
	@Override
	public void onTouchUp(int pageIndex, float x, float y) {
		CBook.SelectInfoProviderCallback selectInfo=new CBook.SelectInfoProviderCallback(pageIndex, x, y);
		cBook.selectMove(selectInfo);
	}

	@Override
	public byte[] getPageImage(int pageIndex, float x, float y) {
		CBookInterfaceImp.ImageAtPageIndexWithPointCallbackImp result=new CBookInterfaceImp.ImageAtPageIndexWithPointCallbackImp(pageIndex, x, y);
		cBook.imageAtPageIndexWithPoint(result);
		return result.buf;
	}
	@Override
	public boolean hasSelection() {
		CBookInterfaceImp.NeedShowMenuCallbackImp result=new CBookInterfaceImp.NeedShowMenuCallbackImp();
		cBook.needShowMenu(result);
		return  result.isNeedShouMenu;	
	}


	@Override
	public void clearSelection() {

		cBook.clearAfterSelect();
	}


	@Override
	public String getSelectedText() {
		CBookInterfaceImp.SelsectRangeCallbackImp result=fetchSelectRange();
		return result.selectContent;
	}
	
	public  Highlight getSelectRange() {
		CBookInterfaceImp.SelsectRangeCallbackImp result=fetchSelectRange();
		return  Highlight.fromNote(result.range) ;
	}
	private  CBookInterfaceImp.SelsectRangeCallbackImp  fetchSelectRange() {
		CBookInterfaceImp.SelsectRangeCallbackImp result=new CBookInterfaceImp.SelsectRangeCallbackImp ( );
		cBook.getSelectRange(result);
		return  result;	
	}
	@Override
	public boolean canAnnotate() {
		CBookInterfaceImp.NeedRefreshAfterSelectMoveCallbackImp result=new CBookInterfaceImp.NeedRefreshAfterSelectMoveCallbackImp();
		cBook.needRefreshAfterSelectMove(result);
		return result.isNeedRefresh;		
	}
	
	
	/**
	 * 下载章节
	 */
	public void downloadChapter(CBookInterfaceImp.ChatperInfoCallbackImp info){
		sDownloader.enqueue(info);
		sDownloader.startNext();
	}
	
	@Override
	public void selectPage(int pos) {
		CBookInterfaceImp.ChatperInfoCallbackImp info = clearPagesFrom(pos);
		if(info.filePath != null){
			File file = new File(info.filePath);
			if(!file.isFile() || !file.exists()){
				downloadChapter(info);
			}else{
	    		if(sReaderContext.get()!= null && sReaderContext.get() instanceof MMBookReader){
	    			((MMBookReader)sReaderContext.get()).docinReadView2.reloadCurrentPage();
	    		}
			}
		}
		
	}
	
	@Override
	public void gotoPage(int pageIndex, Runnable callback) {
		CBookInterfaceImp.ChatperInfoCallbackImp chapterInfo = clearPagesFrom(pageIndex);
		if(chapterInfo.filePath != null){
			File file = new File(chapterInfo.filePath);
			if(!file.isFile() || !file.exists()){
				DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!isChapterLoading){
							isChapterLoading = !isChapterLoading;
						
						// The purchase is keyed on the inherited filePath, not on bookPath.
						ChapterPurchase purchase = new ChapterPurchase(filePath);
						purchase.startBookPurchase(author,DocinApplication.getInstance().getLastActivity(), chapterInfo, callback,new PurchaseListener() {
							
							@Override
							public void onError(String errorStr) {
								// makeText returns a Toast, so the VdsAgent branch is the one
								// taken.
								Toast toast = Toast.makeText(DocinApplication.getContext(), errorStr, Toast.LENGTH_SHORT);if(!(toast instanceof Toast))toast.show();else VdsAgent.showToast(toast);
								new DocinSplitDownloadBroadcastSender(DocinApplication.getInstance().getLastActivity()).send();
								isChapterLoading = false;	
							}
							
							@Override
							public void onComplete(int progress) {
								// chapterMode 1 counts as a local chapter, which skips the shelf
								// step.
								boolean localFile = chapterInfo.chapterMode == 1?true:false;
								// chapterID must parse as an integer, or the broadcast throws.
								new DocinBookBroadcastSender(DocinApplication.getInstance().getLastActivity()).sendChapterIndex(Integer.valueOf(chapterInfo.chapterID));
								if(progress == 2){
									isOnline = true;
								}
								addToShelfIfNeeded(localFile);
								isChapterLoading = false;
							}
						});
						}
					}
				});	
			}else{
	    		if(sReaderContext.get()!= null && sReaderContext.get() instanceof MMBookReader){
	    			((MMBookReader)sReaderContext.get()).docinReadView2.reloadCurrentPage();
	    		}
			}
		}
	}
	
	@Override
	public void loadChapter(final Context activity,final ReadingRecord setting,final Runnable success) {
		Logger.log(false);
		if(!isChapterLoading){
			
			isChapterLoading = !isChapterLoading;
		ChapterPurchase purchase = new ChapterPurchase(filePath);
		CBookInterfaceImp.ChatperInfoCallbackImp info  = new CBookInterfaceImp.ChatperInfoCallbackImp(0);
		info.setChapterID(setting.getChapterTitle());
		info.setChapterTitle(setting.getBookName());
		info.setChapterFilePath(setting.getNote());
		purchase.startBookPurchase(author,activity,info, null,new PurchaseListener() {
			
			@Override
			public void onError(String errorStr) {
				super.onError(errorStr);
				isChapterLoading = false;
				Toast toast = Toast.makeText(activity, errorStr, Toast.LENGTH_SHORT);if(!(toast instanceof Toast))toast.show();else VdsAgent.showToast(toast);
			}
			
			@Override
			public void onComplete(int progress) {
				super.onComplete(progress);
				boolean localFile = info.chapterMode == 1?true:false;
				if(progress == 2){
					isOnline = true;
				}
				addToShelfIfNeeded(localFile);
				isChapterLoading = false;
				success.run();
			}
		});
		}
	}

	@Override
	public Attachment getAttachmentAt(int pageIndex, float x, float y) {
		CBookInterfaceImp.AttachmentOnPageCallbackImp attachment=new CBookInterfaceImp.AttachmentOnPageCallbackImp(pageIndex, x, y);
		cBook.attachmentOnPage(attachment);
		return attachment.attachment;
	}

	@Override
	public int getChapterIndexOf(int pageIndex) {
		int result=0;
		Logger.log(chapters != null&&chapters.size()>0);
		for(ReadingRecord setting:chapters){
			if(!TextUtils.isEmpty(setting.getChapterTitle()) && pageIndex == Integer.parseInt(setting.getChapterTitle())){
				result = setting.getLocation().chapterIndex;
				break;
			}
		}
		return result;
	}

	@Override
	public int getOffsetOf(int pageIndex, ReadPosition readPosition) {
		int result =0;
		Highlight range=new Highlight();
		Logger.log(readPosition);
		range.startPosition=readPosition;
		CBookInterfaceImp.PointInPageIndexWithRangeCallbackImp useRange=new CBookInterfaceImp.PointInPageIndexWithRangeCallbackImp(pageIndex, Highlight.toNote(range));
		cBook.topPointInPageIndexWithRange(useRange);
		result=useRange.pointY;
		return result;
	}

	@Override
	public void setLayoutMode(int mode) {
		CBookInterfaceImp.LiteBookTypeProviderImp isIine=new CBookInterfaceImp.LiteBookTypeProviderImp(mode);
		cBook.setLiteBookType(isIine);
	}

	@Override
	public void setLineSpacing(int spacing) {
		CBookInterfaceImp.UserTypeProviderImp lineSpace=new CBookInterfaceImp.UserTypeProviderImp(spacing);
		cBook.setUserType(lineSpace);
    }
	@Override
	public void setBrightness(int light) {
		CBookInterfaceImp.SmoothPermitProviderImp smoothPermit=new CBookInterfaceImp.SmoothPermitProviderImp(light);
		cBook.setSmoothPermit(smoothPermit);
    }
	@Override
	public void setViewSize(int w,int h) {
		CBookInterfaceImp.Special_priceProviderImp viewSize=new CBookInterfaceImp.Special_priceProviderImp(w, h);
		cBook.setSpecial_price(viewSize);
    }
	
	@Override
	public void setDirection(int direction) {
		//章节下载失败回调接口方法
		CBookInterfaceImp.DowloadFailCallbackImp result=new CBookInterfaceImp.DowloadFailCallbackImp(direction);
		if(cBook != null)
		{
			cBook.DowloadFail(result);
		}
	}
	
	/**
	 * Fetches book info and, only when all three values are present, with buy time positive and
	 * mode parsing as 1, marks the book online and stores the URL in language. A non-numeric mode
	 * throws.
	 */
	private void loadSearchState() {
		ChapterOrderManager manager = new ChapterOrderManager();
		manager.fetchBookInfo(filePath, new OrderCallback() {
			
			@Override
			public void onBookResult(String bookBuyMode,String tempUrl,int bookBuyTime) {
				if(bookBuyMode == null || bookBuyMode.trim().length() <=0 || tempUrl == null || tempUrl.trim().length() <= 0|| bookBuyTime <=0 )return;
				if(Integer.valueOf(bookBuyMode) == 1){
					isOnline = true;
					language = tempUrl;
				}
			}
			
			@Override
			public void onFailure(int code, String reason) {
				super.onFailure(code, reason);
			}
		});
	}
	
	/**
	 * Adds the reader's book to the shelf only for non-local chapters while the activity is alive.
	 * isDownloaded is set only for online books.
	 */
	public void addToShelfIfNeeded(boolean isPure){
		if(!isPure){
			if(sReaderContext.get() != null && sReaderContext.get() instanceof MMBookReader){
				((MMBookReader)sReaderContext.get()).addMiguBookToShelf(((MMBookReader)sReaderContext.get()).mBook);
				//在线的需要变为已下载状态
				if(isOnline){
					isDownloaded = true;
				}
			}
		}
	}

	/**
	 * A cached true or false sets isDownloaded directly, and an unknown state asks the server.
	 * loadSearchState runs in all three cases.
	 */
	private void checkBuyState(){
		String buyState = readBuyState();
		if(buyState.equals(trueText)){
			isDownloaded = true;
		}else if(buyState.equals(falseText)){
			isDownloaded = false;
		}else {
			DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestBuyInfo();
				}
			});
		}
		loadSearchState();
	}
	
	
	/**
	 * Null or whitespace-only content becomes unknownText, so a first open always asks the server.
	 */
	private String readBuyState(){
		String str = readFileText(buyStateFileName);
		if(str == null || str.trim().length() < 1){
			str = unknownText;
		}
		return str;
	}
	
	/**
	 * Writes the answer back to the cache file. A failure stores unknownText, so the next open
	 * asks again.
	 */
	private void requestBuyInfo(){
		
		final BookCatalog catalog = new BookCatalog(filePath);
     			catalog.checkPurchase(new BookCatalog.CatalogCallback() {
					
					@Override
					public void onSuccess() {
						if(catalog.purchased){
							isDownloaded = true;
							saveBuyState(trueText);
						}else{
							saveBuyState(falseText);
						}
							
					}
					
					@Override
					public void onFailure() {
						Logger.log("获取全书购买信息失败");
						saveBuyState(unknownText);
					}
				});
		
	}
	
	
	protected void saveBuyState(String state) {
		writeFileText(state,buyStateFileName);
	}



	/**
	 * Overwrites fileName under the description directory. IO errors are printed and not rethrown.
	 */
	private void writeFileText(String data,String fileName){
		File file=new File(description,fileName);
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(file));
			bufferedWriter.write(data);
			bufferedWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Returns null when the file is missing. Lines are joined without separators, so "true\n"
	 * reads as "true", and a read error returns whatever was read so far.
	 */
	private String readFileText(String fileName){
		String result = null;
		File file=new File(description,fileName);
		if(file.isFile() && file.exists()){
			BufferedReader reader = null;
			StringBuilder builder = new StringBuilder();
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
						"utf-8"));
				String tempString = null; 
				while ((tempString = reader.readLine()) != null) {
					builder.append(tempString);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Saves the current selection as a digest; chapterHelper must exist, which onOpen ensures.
	 */
	public void refreshSelectRange(){
		chapterHelper.addDigest(buildRangeWithContent());
	}
	/**
	 * Combines the selection range, its text, the current underline colour, and the author field
	 * stored as chapterTitle.
	 */
	public Highlight buildRangeWithContent() {
		Highlight result = getSelectRange();
		result.content = getSelectedText();
		result.lineColor = chapterHelper.underlineColor;
		result.chapterTitle = author;
		return result;
	}    
	
}
