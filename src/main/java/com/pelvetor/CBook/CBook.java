/*
 * Wraps a native book engine loaded from the CBook library so Java code can drive it. Every
 * instance method from clearCacheWithoutPageIndex down passes this object, as a
 * NativeObjectAccesser, to a static native method, usually along with a caller-supplied callback.
 * Those native methods return an int that the wrappers drop, so answers travel through callback
 * setters and inputs through callback getters. The int nativeObject, with its getter and setter,
 * is the per-instance state that every call receives. The static helpers build a CBookInterfaceImp
 * callback, run it through a new CBook and read back the field the callback holds.
 */
package com.pelvetor.CBook;

import app.plugin.PluginInstallManager;

import app.reader.data.BookLocation;

import app.cloud.CloudSettings;

import app.util.AppUtils;

import com.pelvetor.bookreader.NativeObjectAccesser;

import app.reader.data.Note;

import java.util.LinkedList;

import util.Logger2;

/**
 * Implementing NativeObjectAccesser is what lets the wrappers pass CBook.this as the first
 * argument of each native call.
 */
public class CBook implements NativeObjectAccesser
{
	/**
	 * Handle slot shared with the native calls through getNativeObject and setNativeObject. It is
	 * an int that starts at 0. The static helpers work on fresh instances, so they start from 0
	 * here.
	 */
	public int nativeObject = 0;

	static {
		// Runs once when the class is initialised, before any native method can be called. If the
		// library can't be loaded, the UnsatisfiedLinkError ends class initialisation and no CBook
		// can be used.
		System.loadLibrary("CBook");
	}
        
	
	/**
	 * Stores any int, 0 included, with no check.
	 */
	public void setNativeObject(int nativeObject)
    {
    	this.nativeObject = nativeObject;
    }
    

	public int getNativeObject()
    {
    	return this.nativeObject;
    }
        

    /**
     * Callback type passed to the native clearCacheWithoutPageIndex. The Java side sends only the
     * page index it returns.
     */
    public interface clearCacheWithoutPageIndexCallBack
    {
    	int getPageIndex();
    }
    
    
    /**
     * Returns false when isBuildFieldEmpty is true and the plugin is installed. Otherwise it
     * returns whatever support flag the native check leaves in the callback.
     */
    public static boolean checkIsSupportDoc(String filePath) {
        // The gate passes if either side is true. For example, an empty build field with no plugin
        // installed still runs the native check, and an empty build field with the plugin
        // installed returns false.
        if (!AppUtils.isBuildFieldEmpty()
                || !PluginInstallManager.getInstance().isPluginInstalled()) {
            CBookInterfaceImp.DocSupportCallbackImp supportCallbackImp = new CBookInterfaceImp.DocSupportCallbackImp(
                    filePath);
            // The new CBook is used only for this call, with nativeObject still at 0. The int
            // result is ignored.
            new CBook().checkIsSupportDoc(supportCallbackImp);
            // Read after the native call returns. The callback's isSupport field at that point is
            // the answer.
            return supportCallbackImp.isSupport;
        }
        return false;
    }
    
    /**
     * Unlike the other static helpers, this one has no build-field or plugin gate, so it always
     * calls into the native code.
     */
    public static LinkedList<String> getValidFontPath() {
        
        CBookInterfaceImp.GetValidFontPathCallbackImp fontPathCallbackImp = new CBookInterfaceImp.GetValidFontPathCallbackImp();
        new CBook().getValidFontPath(fontPathCallbackImp);
        
        // The list object lives in the callback; the caller receives that list and not a copy made
        // here.
        return fontPathCallbackImp.fontPathList;
    }

    /**
     * @return 对应的图片
     */
    public static byte[] getBookCover(String filePath, String extenString)
    {

        // Returns null under the same condition checkIsSupportDoc returns false: an empty build
        // field with the plugin installed. Callers must handle null.
        if (AppUtils.isBuildFieldEmpty()) {
            if (PluginInstallManager.getInstance().isPluginInstalled()) {
                return null;
            }
        }

        CBookInterfaceImp.BookCoverCallbackImp bookCoverCallbackImp = new CBookInterfaceImp.BookCoverCallbackImp(filePath, extenString);
        new CBook().getBookCoverBuffer(bookCoverCallbackImp);

        // Whatever the callback holds after the native call is returned as is. If no cover was
        // delivered, that can be null.
        return bookCoverCallbackImp.coverBuffer;
    }

    public static void initEngin() {
        // Same gate as getBookCover: with an empty build field and the plugin installed, the
        // engine is not initialised at all.
        if (AppUtils.isBuildFieldEmpty()) {
            if (PluginInstallManager.getInstance().isPluginInstalled()) {
                return;
            }
        }
        // Passes a fixed system font directory, CloudSettings.fontsDir and the screen density from
        // AppUtils. The callback hands these to the native side through its getters.
        CBookInterfaceImp.InitEnginInfoProviderCallbckImp initEnginCallbackImp = new CBookInterfaceImp.InitEnginInfoProviderCallbckImp(
                "/system/fonts/", CloudSettings.fontsDir, AppUtils.getDensity());
        new CBook().initEngin(initEnginCallbackImp);
    }

    /**
     * The native counterpart takes a plain Object, so this wrapper supplies a callback that
     * returns the given page index. For example, clearCacheWithoutPageIndex(5) passes a callback
     * whose getPageIndex() returns 5 each time it is asked.
     */
    public void clearCacheWithoutPageIndex(int pageIndex) {
        // Captures pageIndex. The parameter is effectively final, which is what lets the anonymous
        // class read it.
        clearCacheWithoutPageIndex(CBook.this, new clearCacheWithoutPageIndexCallBack() {
            @Override
            public int getPageIndex() {
                return pageIndex;
            }
        });
    }

    /**
     * Instance form used by the static initEngin, which reaches it on a new CBook.
     */
    public void initEngin(InitEnginInfoProviderCallbck initEnginInfoProviderCallbck) {
        initEngin(CBook.this, initEnginInfoProviderCallbck);
    }

    public void checkIsSupportDoc(DocSupportCallback docSupportCallback) {
        checkIsSupportDoc(CBook.this, docSupportCallback);
    }

    public void getValidFontPath(GetValidFontPathCallback getValidFontPathCallback) {
        getValidFontPath(CBook.this, getValidFontPathCallback);
    }

    public void getBookCoverBuffer(BookCoverCallback bookCoverCallback) {
        getBookCoverBuffer(CBook.this, bookCoverCallback);
    }

    /**
     * The Java name matches the native method it forwards to. JNI resolves native methods by exact
     * name, so a rename must be made on both sides.
     */
    public void DowloadFail(DowloadFailCallback callback) {
        DowloadFail(CBook.this, callback);
    }

    /**
     * Shares DigestCallback with removeDigest. That interface declares no methods, so only the
     * object itself is passed.
     */
    public void addDigest(DigestCallback callback) {
        addDigest(CBook.this, callback);
    }

    public void attachmentOnPage(AttachmentOnPageCallback callback) {
        attachmentOnPage(CBook.this, callback);
    }

    /**
     * Takes no callback. Search results come through searchAboutKeyword's callback, and stopSearch
     * is the matching call.
     */
    public void beginSearch() {
        beginSearch(CBook.this);
    }

    public void bitmaptAtPageIndex(BitmapProviderCallback callback) {
        bitmaptAtPageIndex(CBook.this, callback);
    }

    public void bottomPointInPageIndexWithRange(PointInPageIndexWithRangeCallback callback) {
        bottomPointInPageIndexWithRange(CBook.this, callback);
    }

    public void clearAfterSelect() {
        clearAfterSelect(CBook.this);
    }

    /**
     * Does not reset nativeObject on the Java side. Whatever the native code leaves there stays in
     * the field.
     */
    public void closeBook() {
        closeBook(CBook.this);
    }

    /**
     * Forwards to the native getChatperInfo. The Java and native names differ, so searching for
     * one will not find the other.
     */
    public void getChapterInfoAtPageIndex(ChatperInfoCallback callback) {
        getChatperInfo(CBook.this, callback);
    }

    public void getEncoding(EncodingCallback callback) {
        getEncoding(CBook.this, callback);
    }

    /**
     * Shares PageIndexGetter with getLastPageIndex. The answer comes back through setPageIndex.
     */
    public void getFirstPageIndex(PageIndexGetter getter) {
        getFirstPageIndex(CBook.this, getter);
    }

    public void getLastPageIndex(PageIndexGetter getter) {
        getLastPageIndex(CBook.this, getter);
    }

    /**
     * Forwards to the native getLocationAtPageIndex, a different name from this wrapper.
     */
    public void getLocationFromPageIndex(LocationAtPageIndexCallback callback) {
        getLocationAtPageIndex(CBook.this, callback);
    }

    /**
     * Forwards to the native navePointList. The callback receives the list through its
     * createNavPointListBegin/End and createNavPointBegin/End methods.
     */
    public void getNavPointList(NavePointListCallback callback) {
        navePointList(CBook.this, callback);
    }

    /**
     * NextChapterInfoCallback and NextNextChapterInfoCallback declare no methods, so only the
     * object is passed across.
     */
    public void getNextChapterInfoAtPageIndex(NextChapterInfoCallback callback) {
        getNextChatperInfo(CBook.this, callback);
    }

    public void getNextNextChapterInfoAtPageIndex(NextNextChapterInfoCallback callback) {
        getNextNextChatperInfo(CBook.this, callback);
    }

    /**
     * The callback both supplies the range and menu height and receives the point and the up flag.
     */
    public void getPointForShowMenu(getPointForShowMenuCallback callback) {
        getPointForShowMenu(CBook.this, callback);
    }

    public void getRangeFromPageIndex(RangeAtPageIndexCallback callback) {
        getRangeFromPageIndex(CBook.this, callback);
    }

    public void getSelectRange(SelsectRangeCallback callback) {
        getSelectRange(CBook.this, callback);
    }

    public void imageAtPageIndex(ImageAtPageIndexCallBack callBack) {
        imageAtPageIndex(CBook.this, callBack);
    }

    public void imageAtPageIndexWithPoint(ImageAtPageIndexWithPointCallback callback) {
        imageAtPageIndexWithPoint(CBook.this, callback);
    }

    public void isFirstPageIndex(IsFirstPageIndexCallback callback) {
        isFirstPageIndex(CBook.this, callback);
    }

    public void isLastPageIndex(IsLastPageIndexCallback callback) {
        isLastPageIndex(CBook.this, callback);
    }

    public void isLocationInPageIndex(IsLocationInPageIndexCallback callback) {
        isLocationInPageIndex(CBook.this, callback);
    }

    public void locationFromPercent(LocationFromPercentCallback callback) {
        locationFromPercent(CBook.this, callback);
    }

    /**
     * Forwards to the native markMessageAtLocation. The wrapper's name differs from both that and
     * the callback type's name.
     */
    public void markMsgFormLocation(MarkMsgAtLocationCallback callback) {
        markMessageAtLocation(CBook.this, callback);
    }

    public void needRefreshAfterSelectMove(NeedRefreshAfterSelectMoveCallback callback) {
        needRefreshAfterSelectMove(CBook.this, callback);
    }

    public void needShowMenu(NeedShowMenuCallback callback) {
        needShowMenu(CBook.this, callback);
    }

    /**
     * Opening is driven entirely by the BookInfoCallback getters: file path, extension, name,
     * extra path and lite flag.
     */
    public void openBook(BookInfoCallback callback) {
        openBook(CBook.this, callback);
    }

    public void percentFromLocation(PercentFromLocationCallback callback) {
        percentFromLocation(CBook.this, callback);
    }

    /**
     * Forwards to the native playingRangeListFromLocation.
     */
    public void playingItemFromLocation(PlayingRangeListFromLocationCallback callback) {
        playingRangeListFromLocation(CBook.this, callback);
    }

    public void refreshChapters() {
        refreshChapters(CBook.this);
    }

    public void removeDigest(DigestCallback callback) {
        removeDigest(CBook.this, callback);
    }

    public void searchAboutKeyword(SearchAboutKeywordCallback callback) {
        searchAboutKeyword(CBook.this, callback);
    }

    /**
     * selectStart, selectMove and selectStop all take the same SelectInfoProviderCallback type.
     * Nothing on the Java side enforces the start-move-stop order.
     */
    public void selectMove(SelectInfoProviderCallback callback) {
        selectMove(CBook.this, callback);
    }

    public void selectStart(SelectInfoProviderCallback callback) {
        selectStart(CBook.this, callback);
    }

    public void selectStop(SelectInfoProviderCallback callback) {
        selectStop(CBook.this, callback);
    }

    public void setEntryPlus(EntryPlusProvider provider) {
        setEntryPlus(CBook.this, provider);
    }

    /**
     * The layout values are read through LayoutProviderCallback getters, not passed as parameters.
     */
    public void setLayoutConfig(LayoutProviderCallback callback) {
        setLayoutConfig(CBook.this, callback);
    }

    public void setLiteBookType(LiteBookTypeProvider provider) {
        setLiteBookType(CBook.this, provider);
    }

    public void setPlayingRange(PlayingRangeCallback callback) {
        setPlayingRange(CBook.this, callback);
    }

    public void setSmoothPermit(SmoothPermitProvider provider) {
        setSmoothPermit(CBook.this, provider);
    }

    /**
     * Forwards to the native setSpecialPrice. The wrapper keeps the underscored name of its
     * provider type.
     */
    public void setSpecial_price(Special_priceProvider provider) {
        setSpecialPrice(CBook.this, provider);
    }

    public void setUnderLineColor(UnderLineCallBack callBack) {
        setUnderLineColor(CBook.this, callBack);
    }

    public void setUserType(UserTypeProvider provider) {
        setUserType(CBook.this, provider);
    }

    /**
     * Takes the concrete LocationProviderCallback. A null location inside it is tolerated only by
     * getChapterIndex.
     */
    public void setZeroLocation(LocationProviderCallback callback) {
        setZeroLocation(CBook.this, callback);
    }

    /**
     * Takes no callback; the only input is this object.
     */
    public void stopPlay() {
        stopPlay(CBook.this);
    }

    public void stopSearch() {
        stopSearch(CBook.this);
    }

    public void titleFromLocation(TitleFromLocationCallback callback) {
        titleFromLocation(CBook.this, callback);
    }

    public void titleFromPercent(TitleFromPercentCallback callback) {
        titleFromPercent(CBook.this, callback);
    }

    /**
     * Shares PointInPageIndexWithRangeCallback with bottomPointInPageIndexWithRange. The two
     * differ only in the native method called.
     */
    public void topPointInPageIndexWithRange(PointInPageIndexWithRangeCallback callback) {
        topPointInPageIndexWithRange(CBook.this, callback);
    }
    
    //数据结构约束
    
    public interface InitEnginInfoProviderCallbck
    {
    	/**
    	 * Inputs for initEngin come in through these three getters and not as parameters.
    	 */
    	public abstract String getUserFontFilePath();
    	public abstract String getSystemFontFilePath();
    	public abstract float getScreenScale();
    }
    
    public interface GetValidFontPathCallback
    {
    	/**
    	 * Takes one String per call, while the static getValidFontPath returns a LinkedList held
    	 * by its implementing class.
    	 */
    	public abstract void setValidFontPath(String fontPath);
    }
    
    public interface BookCoverCallback
    {
    	/**
    	 * Two getters supply the file to read, and setCoverBuffer receives the result that the
    	 * static getBookCover returns.
    	 */
    	public abstract String getFilePath();
    	
    	public abstract String getExtenString();
    	
    	public abstract void setCoverBuffer(byte[] bookCoverbuffer);
    }
    
    public interface DocSupportCallback
    {
    	/**
    	 * One input, the path, and one output, the support flag, which the static
    	 * checkIsSupportDoc returns.
    	 */
    	public abstract String getFilePath();
    	
    	public abstract void setIsSupport(boolean isSupport);
    }
    
    

    //基本数据类结构约束

    public interface BookInfoCallback
    {
    	
    	/**
    	 * Every member here is a getter, so openBook receives only inputs through this callback.
    	 */
    	public abstract boolean getIsLite();
    	
    	public abstract String getFilePath();
    	
    	public abstract String getExtenString();
    	
    	public abstract String getBookName();
    	
    	public abstract String getExtraPath();
    	
    }
    
    //保存选择框的开始位置,
    public static class RangeCreaterCallback
    {
    	/**
    	 * Null until setStartLocation runs. setStartLocationAnchor and endSetRange read it after
    	 * that.
    	 */
    	public BookLocation startLocation;
    	
    	public Note range;
    	
    	/**
    	 * Private, unlike startLocation. It is reachable from outside only through
    	 * range.endLocation after endSetRange.
    	 */
    	private BookLocation stopLocation;
    	
    	public void setStartLocation(int chapterIndex,int paragraphIndex,int stringIndex)
    	{
    		// Each call replaces the previous start with a new BookLocation, dropping any anchor
    		// set on the old one.
    		startLocation = new BookLocation(chapterIndex,paragraphIndex,stringIndex);
    	}
    	
    	/**
    	 * setStartLocation must run first, or startLocation is null when the anchor is assigned.
    	 */
    	public void setStartLocationAnchor(String anchorString)
    	{
    		startLocation.anchorString = anchorString;
    	}
    	
    	public void setStopLocation(int chapterIndex,int paragraphIndex,int stringIndex)
    	{
    		// Replaces any earlier stop location and its anchor with a new BookLocation.
    		stopLocation = new BookLocation(chapterIndex,paragraphIndex,stringIndex);
    	}
    	
    	/**
    	 * setStopLocation must run first for the same reason as setStartLocationAnchor.
    	 */
    	public void setStopLocationAnchor(String anchorString)
    	{
    		stopLocation.anchorString = anchorString;
    	}
    	
    	/**
    	 * Builds a new Note from the current start and stop, replacing range. If a side was never
    	 * set, that end of the Note is null.
    	 */
    	public void endSetRange()
    	{
    		range = new Note();
    		
    		// The Note holds the same BookLocation objects, not copies. A later set call creates
    		// new objects, so a finished range is not changed by it.
    		range.startLocation = startLocation;
    		range.endLocation = stopLocation;
    	}
    }
    
    /**
     * Builds one BookLocation. The order is setLocation first, then optionally setAnchorString.
     */
    public static class LocationCreaterCallback
    {
    	public BookLocation location;
    	
    	public void setLocation(int chapterIndex , int paragraphIndex , int stringIndex)
    	{
    		location = new BookLocation(chapterIndex,paragraphIndex,stringIndex);
    	}
    	
    	public void setAnchorString(String anchorString)
    	{
    		// Logs the current location before the anchor is written. setLocation must have run,
    		// or the assignment below meets a null location.
    		Logger2.log(location);
    		location.anchorString = anchorString;
    	}
    }
    
    /**
     * Exposes an existing Note to the native side through int getters. Each getter reads the Note
     * live, so later changes to it are seen.
     */
    public static class RangeProviderCallback
    {
    	public Note range;
    	
    	public RangeProviderCallback(Note range)
    	{
    		this.range = range;
    	}
    	
    	public int getStartLocationChapterIndex()
    	{
    		// Start getters need range.startLocation to be non-null, and the stop getters likewise
    		// need range.endLocation.
    		return range.startLocation.chapterIndex;
    	}
    	
    	public int getStartLocationParagraphIndex()
    	{
    		return range.startLocation.paragraphIndexInChapter;
    	}
    	
    	public int getStartLocationStringIndex()
    	{
    		return range.startLocation.stringIndexInParagraph;
    	}
    	
    	public int getStopLocationChapterIndex()
    	{
    		return range.endLocation.chapterIndex;
    	}
    	
    	public int getStopLocationParagraphIndex()
    	{
    		return range.endLocation.paragraphIndexInChapter;
    	}
    	
        public int getStopLocationStringIndex()
        {
        	return range.endLocation.stringIndexInParagraph;
        }
        
        /**
         * Passes the Note's localId and lineColor unchanged.
         */
        public int getLocalID() {
            return range.localId;
        }
        
        public int getUnderLineColor() {
            return range.lineColor;
        }
        
        /**
         * Reports a note as an int flag rather than a boolean. For example, noteText "" gives 0
         * and "abc" gives 1. noteText must not be null.
         */
        public int getHasNote() {
            if (range.noteText.length() > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    
    public static class LocationProviderCallback
    {
    	/**
    	 * May be null. Only getChapterIndex checks for that.
    	 */
    	public BookLocation location;
    	
    	public LocationProviderCallback(BookLocation location)
    	{
    		this.location = location;
    	}
    	
    	public int getChapterIndex()
    	{
    	    // A null location reports chapter 0, the same value a real location in chapter 0
    	    // gives.
    	    if(null == location){
    	        return 0;
    	    }
    		return location.chapterIndex;
    	}
    	
    	/**
    	 * Unlike getChapterIndex, this and the two index getters below read location without a
    	 * null check.
    	 */
    	public String getAnchorString()
    	{
    		
    		return location.anchorString;
    	}
    	
    	public int getParagraphIndex()
    	{
    		return location.paragraphIndexInChapter;
    	}
    	
    	public int getStringIndex()
    	{
    		return location.stringIndexInParagraph;
    	}
    	
    }
    
    public interface LayoutProviderCallback
    {
    	public abstract int getDrawRectTop();
    	public abstract int getDrawRectBottom();
    	public abstract int getDrawRectLeft();
    	public abstract int getDrawRectRight();
    	public abstract String getFontPath();
    	public abstract int getFontSize();
    	public abstract int getThemeType();
    	public abstract int getFontColor();
    	public abstract int getImageWidth();
    	public abstract int getImageHeight();
    	/**
    	 * Despite the is prefix, this returns an int, like the other layout values.
    	 */
    	public abstract int isHorizontalReaderDirection();
    }
    
    
    
    public interface SearchAboutKeywordCallback
    {
        /**
         * The keyword is supplied as raw bytes, not a String. Results come back through the
         * setters, one content string and one start/stop range pair per call.
         */
        public abstract byte[] getKeyword();
        
        public abstract void setSerchResultContent(String content);
        
        public abstract void setRangeStartLocation(int chapterIndex, int paragraphIndex, int stringIndex);
        
        public abstract void setRangeStopLocation(int chapterIndex, int paragraphIndex, int stringIndex);
        
        public abstract void searchEnd();
        
        public abstract void startSearch();
        
        public abstract void stopSearch();
    }
    
    public static class SelectInfoProviderCallback
    {
    	/**
    	 * Public and mutable, so the same object can be updated and passed again to selectMove
    	 * between calls.
    	 */
    	public int pageIndex;
    	public float pointX;
    	public float pointY;
    	
    	public SelectInfoProviderCallback(int pageIndex,float pointX, float pointY)
    	{
    		this.pageIndex = pageIndex;
    		this.pointX = pointX;
    		this.pointY = pointY;
    	}

		public int getPageIndex() {
			
			return pageIndex;
		}

		public float getPointX() {
		
			return pointX;
		}

		public float getPointY() {
			
			return pointY;
		}
    }
    
    public interface NeedRefreshAfterSelectMoveCallback
    {
    	public abstract void setIsNeedRefresh(boolean isNeedRefresh);
    }
    
    
    public interface SelsectRangeCallback
    {
    	/**
    	 * Receives the selected text from getSelectRange.
    	 */
    	public abstract void setSelectContent(String content);
    }
    
    public interface AttachmentOnPageCallback
    {
    	/**
    	 * The three getters give the page and the tapped point. The remaining methods are handlers
    	 * called back with what was found there.
    	 */
    	public abstract int getPageIndex();
    	
    	public abstract float getPointX();
    	
    	public abstract float getPointY();
    	
    	public abstract void onLink(int chapterIndex, int paragraphIndex,  int stringIndex);
    	
    	public abstract void onDownload();
    	
    	public abstract void onBuy();
    	
    	public abstract void onFastRead();
    	
    	public abstract void onDigest(int digestId);
    	
    	public abstract void onLiteTimeBuy();
    	
    	public abstract void onNone();
    	
    	public abstract void onDigestNote(int localId,int chapterIndex,int floatTop);
    	
    	public abstract void onMonthDownload();
    	
    	public abstract void onDiscountBuy();
    	
    	public abstract void onSplitDownload(String path,String id);
    	
    	public abstract void onSplitBuy(String path,String chapterID,int salePrice);
    	
    	public abstract void setLinkAnchor(String linkAnchor);
    	
    	public abstract void onMiguDownload(String path, String id);
    	
    	public abstract void onMiguBuy(String path, String chapterID, String oldPrice, int chapterMode, int isAutoBuy, int endChapterIndex);
    }
    
    public interface ImageAtPageIndexWithPointCallback
    {
    	/**
    	 * Receives image bytes and whether the point fell inside an image. The input point is not
    	 * part of this interface.
    	 */
    	public abstract void setBitMapBuf(byte[] bitMapBuf);
    	
    	public abstract void setIsPointInImage(boolean isPointInImage);
    }
    
    /**
     * Each of the five one-getter providers that follow feeds the set call of the same name. All
     * return int except EntryPlusProvider, which returns boolean.
     */
    public interface SmoothPermitProvider {
        public abstract int getSmoothPermit();
    }
    
    public interface UnderLineCallBack {
        public abstract int getUnderLineColor();
    }
    
    public interface UserTypeProvider {
        public abstract int getUserType(); 
    }
    
    public interface LiteBookTypeProvider {
        public abstract int getLiteBookType();
    }
    
    public interface EntryPlusProvider {
        public abstract boolean getEntryPlus();
    }
    
    public interface MarkMsgAtLocationCallback
    {
    	/**
    	 * Setter-only: the location this message belongs to is not passed through this interface.
    	 */
    	public abstract void setMarkMsg(String markMsg);
    }
    
    public interface TitleFromLocationCallback
    {
    	public abstract void setTitle(String title);
    }
    
    public interface PointInPageIndexWithRangeCallback
    {
    	/**
    	 * Input page index in, point out as two ints. The range itself is not part of this
    	 * interface.
    	 */
    	public abstract int getPageIndex();
    	
    	public abstract void setPoint(int x,int y);
    }

    public interface TitleFromPercentCallback
    {
    	/**
    	 * Percent is a double in both directions, here and in PercentFromLocationCallback and
    	 * LocationFromPercentCallback.
    	 */
    	public abstract double getPercent();
    	
    	public abstract void setTitle(String title);
    }
    
    public interface PercentFromLocationCallback
    {
    	public abstract void setPercent(double percent);
    }
    
    public interface LocationFromPercentCallback
    {
    	/**
    	 * Input only: no setter is declared for the location found from the percent.
    	 */
    	public abstract double getPercent();
    }
    
	public interface ChatperInfoCallback
    {
		/**
		 * One input, the page index, and seven setters for the chapter details that come back.
		 */
		public abstract int getPageIndex();
		
		public abstract void setChapterTitle(String chatperTitle);
		
		public abstract void setChapterIndex(int chapterIndex);
		
		public abstract void setChapterFilePath(String chapterFilePath);
		
		public abstract void setIsDownloadFail(boolean downLoadFail);
		
		public abstract void setChapterMode(int chapterMode);
		
		public abstract void setChapterID(String chapterId);
		
		public abstract void setIsAutoPurchaseChapter(boolean autoPurchaseChapter);
		
    }

    
    public interface ImageAtPageIndexCallBack
    {
    	public abstract int getPageIndex();
    	
    	/**
    	 * The bitmap arrives as a raw byte buffer along with its x, y, width and height.
    	 */
    	public abstract void setBitMap(int x,int y,int width,int height,byte[] bitmapBuffer);
    }

	/**
	 * Declares no methods; the type only fixes the parameter of getNextChatperInfo.
	 */
	public interface NextChapterInfoCallback
    {
		
    }

	public interface NextNextChapterInfoCallback
    {
		
    }

	public interface DowloadFailCallback
    {
		/**
		 * Supplies the page index and nothing else.
		 */
		public abstract int getPageIndex();
    }


	public interface DigestCallback
    {
    }

	/**
	 * Declares no methods, like DigestCallback; setPlayingRange passes only the object.
	 */
	public interface PlayingRangeCallback
    {
    }

	public interface IsFirstPageIndexCallback
    {

		public abstract int getPageIndex();
		
		/**
		 * Both page-edge checks use this same setter name to return their boolean answer.
		 */
		public abstract void setRestult(boolean restult);
    }

	public interface IsLastPageIndexCallback
    {

		public abstract int getPageIndex();
		
		public abstract void setRestult(boolean restult);
    }

	public interface IsLocationInPageIndexCallback
    {
		/**
		 * Only the page index is supplied; the location being tested is not part of this
		 * interface.
		 */
		public abstract int getPageIndex();
		
		public abstract void setIsLocationInPageIndex(boolean isLocationInPageIndex);
    }

	public interface PageIndexGetter
    {
		/**
		 * Setter-only: getFirstPageIndex and getLastPageIndex deliver their answers here.
		 */
		public abstract void setPageIndex(int index);
		
    }

	public interface BitmapProviderCallback
    {
		
		public abstract int getPageIndex();
		
		/**
		 * Returns Object, so the Java signature does not tie the source bitmap to any class.
		 */
		public abstract Object getSourceBitmapWithHeight(int height);
		
		public abstract void setBitmapIsBlank(boolean isBlank);
		
		public abstract void setBitmapIsValid(boolean isValid);
		
		public abstract void setIsDownloadFail(boolean isDownloadFail);
		
		/**
		 * Battery level is one of the inputs supplied to bitmaptAtPageIndex, alongside the page
		 * index.
		 */
		public abstract float getBatteryLevel();
    }


	public interface RangeAtPageIndexCallback
    {
		/**
		 * Both this and LocationAtPageIndexCallback supply only a page index; neither declares a
		 * setter.
		 */
		public abstract int getPageIndex();
    }
    


	public interface LocationAtPageIndexCallback
    {
		public abstract int getPageIndex();
    }

	public interface PlayingRangeListFromLocationCallback
    {
		/**
		 * Declares begin and end methods for the whole list and for each range between them, with
		 * the string and the start and stop set for each range.
		 */
		public abstract void beginSetRangeList();
		
		public abstract void beginSetRange();
		
		public abstract void setRangeString(String string);
		
		public abstract void setRangeStartLocation(int chapterIndex,int paragraphIndex,int stringIndex);
		
		public abstract void endSetRange();	
		
		public abstract void setRangeStopLocation(int chapterIndex,int paragraphIndex,int stringIndex);
		
		public abstract void endSetRangeList();	
    }

	public interface NavePointListCallback
    {
    	
    	/**
    	 * Interface methods are abstract without the keyword. An implementer must provide every
    	 * setter here along with the begin and end pairs.
    	 */
    	public void setWordCount(int wordCount);
    	
    	public void setAnchorString(String anchorString);
    	
    	public void setLevel(int pointLevel);
    	
    	public void setLocation(int chapterIndex,int paragraphIndex,int stringIndex);
    	
    	public void setTitle(String pointTitle);
    	
    	public void setIsValid(int isValid);
    	
    	public void setType(int type);
    	
    	public void createNavPointListBegin();
    	
    	public void createNavPointBegin();
    	
    	public void createNavPointEnd();
    	
    	public void createNavPointListEnd();
    	
    	public void setChapterIndex(int chapterIndex); 
    	
    	public void setSplitFilePath(String splitFilePath);
    	
    	public void setChapterID(String chapterId);
    	
    	public void setIsAutoPurchaseChapter(boolean autoPurchaseChapter);
    	
    	public void setMiguFilePath(String filePath);


    }

	public interface EncodingCallback
    {
		/**
		 * Receives the encoding as a String.
		 */
		public abstract void setEncoding(String pEncoding);
    }

	public interface getPointForShowMenuCallback
    {
		public abstract int getPageIndex();
		
		public abstract void setPoint(int x,int y);
		
		public abstract int getMenuHeight();
		
		public abstract void setIsUp(boolean isUp);
		
		/**
		 * Supplies the selected range as six ints in the same start/stop order that
		 * RangeProviderCallback uses.
		 */
		public abstract int getStartLocationChapterIndex();
    	
    	public abstract int getStartLocationParagraphIndex();
    	
    	public abstract int getStartLocationStringIndex();

    	public abstract int getStopLocationChapterIndex();
    	
    	public abstract int getStopLocationParagraphIndex();
    	
    	public abstract int getStopLocationStringIndex();
    	
    	public abstract int getOffset();
    	
    	public abstract boolean isTouchDigest();
    }

	public interface NeedShowMenuCallback
    {
		/**
		 * Setter-only: the result of needShowMenu comes back here.
		 */
		public abstract void setIsNeed(boolean result);
    }

	
	public interface Special_priceProvider
    {
        /** 
         * @return 原价
         */
        public abstract int getSpecial_old_price();
        
        /** 
         * @return 优惠价
         */
        public abstract int getSpecial_new_price();
        
    }
	
	/**
	 * These static natives are bound by class, name and parameter types. Renaming one, changing
	 * its signature or moving the package stops it from linking to the CBook library, and the call
	 * then fails with UnsatisfiedLinkError.
	 */
	public static native int initEngin(
			NativeObjectAccesser bookAccessableObject, InitEnginInfoProviderCallbck callback);
	
	public static native int checkIsSupportDoc(
			NativeObjectAccesser bookAccessableObject, DocSupportCallback callback);
	
	public static native int getValidFontPath(
			NativeObjectAccesser bookAccessableObject, GetValidFontPathCallback callback);
	
	public static native int getBookCoverBuffer(
			NativeObjectAccesser bookAccessableObject, BookCoverCallback callback);
	
	public static native int openBook(
			NativeObjectAccesser bookAccessableObject, BookInfoCallback callback);
	
	public static native int setLayoutConfig(
			NativeObjectAccesser bookAccessableObject, LayoutProviderCallback callback);
	
	/**
	 * Like closeBook, beginSearch, stopSearch, stopPlay and clearAfterSelect, this takes only the
	 * accessor and no callback.
	 */
	public static native int refreshChapters(NativeObjectAccesser bookAccessableObject);
	
	public static native int closeBook(NativeObjectAccesser bookAccessableObject);
	
	public static native int getFirstPageIndex(
			NativeObjectAccesser bookAccessableObject, PageIndexGetter callback);
	
	public static native int getLastPageIndex(
			NativeObjectAccesser bookAccessableObject, PageIndexGetter callback);
	
	public static native int titleFromLocation(
			NativeObjectAccesser bookAccessableObject, TitleFromLocationCallback callback);
	
	public static native int getChatperInfo(
			NativeObjectAccesser bookAccessableObject, ChatperInfoCallback callback);
	
	public static native int selectStart(
			NativeObjectAccesser bookAccessableObject, SelectInfoProviderCallback callback);
	
	public static native int selectMove(
			NativeObjectAccesser bookAccessableObject, SelectInfoProviderCallback callback);
	
	public static native int selectStop(
			NativeObjectAccesser bookAccessableObject, SelectInfoProviderCallback callback);
	
	public static native int getSelectRange(
			NativeObjectAccesser bookAccessableObject, SelsectRangeCallback callback);
	
	public static native int getRangeFromPageIndex(
			NativeObjectAccesser bookAccessableObject, RangeAtPageIndexCallback callback);;
	
	public static native int addDigest(
			NativeObjectAccesser bookAccessableObject, DigestCallback callback);;
	
	public static native int clearAfterSelect(NativeObjectAccesser bookAccessableObject);
	
	public static native int getNextChatperInfo(
			NativeObjectAccesser bookAccessableObject, NextChapterInfoCallback callback);
	
	public static native int DowloadFail(
			NativeObjectAccesser bookAccessableObject, DowloadFailCallback callback);
	
	public static native int getNextNextChatperInfo(
			NativeObjectAccesser bookAccessableObject, NextNextChapterInfoCallback callback);
	
	/**
	 * The callback is typed as Object, so the compiler can't check what is passed. The instance
	 * wrapper always sends a clearCacheWithoutPageIndexCallBack.
	 */
	public static native int clearCacheWithoutPageIndex(NativeObjectAccesser bookAccessableObject, Object callback);
	
	public static native int bottomPointInPageIndexWithRange(
			NativeObjectAccesser bookAccessableObject, PointInPageIndexWithRangeCallback callback);
	
	public static native int locationFromPercent(
			NativeObjectAccesser bookAccessableObject, LocationFromPercentCallback callback);
	
	public static native int bitmaptAtPageIndex(
			NativeObjectAccesser bookAccessableObject, BitmapProviderCallback callback);
	
	public static native int setUserType(NativeObjectAccesser bookAccessableObject, UserTypeProvider provider);
	
	public static native int setLiteBookType(NativeObjectAccesser bookAccessableObject, LiteBookTypeProvider provider);
	
	public static native int setEntryPlus(NativeObjectAccesser bookAccessableObject, EntryPlusProvider provider);
	
	public static native int percentFromLocation(
			NativeObjectAccesser bookAccessableObject, PercentFromLocationCallback callback);
	
	public static native int navePointList(
			NativeObjectAccesser bookAccessableObject, NavePointListCallback callback);
	
	public static native int playingRangeListFromLocation(
			NativeObjectAccesser bookAccessableObject, PlayingRangeListFromLocationCallback callback);
	
	public static native int isFirstPageIndex(
			NativeObjectAccesser bookAccessableObject, IsFirstPageIndexCallback callback);
	
	public static native int isLastPageIndex(
			NativeObjectAccesser bookAccessableObject, IsLastPageIndexCallback callback);
	
	public static native int getPointForShowMenu(
			NativeObjectAccesser bookAccessableObject ,getPointForShowMenuCallback callback);
	
	public static native int setSmoothPermit(
			NativeObjectAccesser bookAccessableObject, SmoothPermitProvider provider);
    
	public static native int needShowMenu(
			NativeObjectAccesser bookAccessableObject ,NeedShowMenuCallback callback);
	
	public static native int setUnderLineColor(
			NativeObjectAccesser bookAccessableObject ,UnderLineCallBack callBack);
	
	public static native int removeDigest(NativeObjectAccesser bookAccessableObject ,
			DigestCallback callback);
	
	public static native int imageAtPageIndexWithPoint(
			NativeObjectAccesser bookAccessableObject ,ImageAtPageIndexWithPointCallback callback);

	public static native int imageAtPageIndex(
			NativeObjectAccesser bookAccessableObject ,ImageAtPageIndexCallBack callback);
	
	public static native int getLocationAtPageIndex(
			NativeObjectAccesser bookAccessableObject ,LocationAtPageIndexCallback callback);

	public static native int stopPlay(NativeObjectAccesser bookAccessableObject);

	public static native int searchAboutKeyword(
			NativeObjectAccesser bookAccessableObject ,SearchAboutKeywordCallback callback);

	public static native int setSpecialPrice(
			NativeObjectAccesser bookAccessableObject ,Special_priceProvider provider);
	
	public static native int stopSearch(NativeObjectAccesser bookAccessableObject);

	public static native int beginSearch(NativeObjectAccesser bookAccessableObject);

	public static native int getEncoding(
			NativeObjectAccesser bookAccessableObject ,EncodingCallback callback);

	public static native int setPlayingRange(
			NativeObjectAccesser bookAccessableObject ,PlayingRangeCallback callback);

	public static native int titleFromPercent(
			NativeObjectAccesser bookAccessableObject ,TitleFromPercentCallback callback);

	public static native int isLocationInPageIndex(
			NativeObjectAccesser bookAccessableObject ,IsLocationInPageIndexCallback callback);

	public static native int topPointInPageIndexWithRange(
			NativeObjectAccesser bookAccessableObject ,PointInPageIndexWithRangeCallback callback);

	public static native int needRefreshAfterSelectMove(
			NativeObjectAccesser bookAccessableObject ,NeedRefreshAfterSelectMoveCallback callback);

	public static native int attachmentOnPage(
			NativeObjectAccesser bookAccessableObject ,AttachmentOnPageCallback callback);

	public static native int markMessageAtLocation(
			NativeObjectAccesser bookAccessableObject ,MarkMsgAtLocationCallback callback);

	/**
	 * The only native here whose callback parameter is a concrete class rather than an interface.
	 */
	public static native int setZeroLocation(
			NativeObjectAccesser bookAccessableObject ,LocationProviderCallback callback);

}
