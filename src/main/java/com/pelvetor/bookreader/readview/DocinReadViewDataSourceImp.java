/*
 * Supplies page bitmaps to a read view and turns tap, scroll and long-press gestures into text
 * selections on the current page. Page info (lines, core text and bitmap) is built on the
 * application's executor and cached in a map keyed by page index; a second map marks pages already
 * queued, so each page has at most one load pending. Until a page is cached, callers get the
 * remain bitmap when the index matches remainPageIndex, or else a default background bitmap, and
 * the user object is told through bitmapLoadFinishedAtPageIndex once loading ends. The selection
 * gestures share selectMode, CursorSelected and three base locations: a long press or a down on a
 * handle fixes an anchor, and each move re-anchors, sends the new range to bookExtraInfo and asks
 * the connection to refresh. The book, connection, user reference and extra info are set from
 * outside and are expected before the loading and gesture paths run.
 */
package com.pelvetor.bookreader.readview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvetor.bookreader.book.BookExtraInfo;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageInfo;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.book.book.DocinBook;
import com.pelvetor.bookreader.book.datastruct.DocinPassage;
import com.pelvetor.bookreader.coretext.BaseImage;
import com.pelvetor.bookreader.coretext.BaseString;
import com.pelvetor.bookreader.coretext.CoreText;
import com.pelvetor.bookreader.coretext.DocinLine;
import com.pelvetor.bookreader.coretext.attachment.DocinAttachment;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.gesture.DocinGesture;
import com.zenvivel.bookreader.android.ReaderProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class DocinReadViewDataSourceImp implements DocinReadViewDataSource,DocinReadViewDelegate{
	/**
	 * Screen-sized bitmap filled with the reading background colour, created lazily and handed out
	 * whenever a page has no cached bitmap; clearBitmapCache recycles it and the next request
	 * creates it again.
	 */
	private Bitmap defaultBitmap;
	private ViewDataSourceConnection connection;
	private boolean selectMode=false;
	private DocinLocation baseLocationStart;
	private DocinLocation baseLocationEnd;
	/**
	 * Fixed end of the selection while a handle is dragged; it is replaced by baseLocationStart or
	 * baseLocationEnd depending on which side of it the finger moves.
	 */
	private DocinLocation baseLocation;
	private DocinBook docinBook;
	private DocinReadViewDataSourceUser useReference;
	/**
	 * Page whose taken-over bitmap stays visible while that page reloads; remainBitmap owns that
	 * bitmap until clearRemainBitmap returns it to the pool.
	 */
	private int remainPageIndex;
	private Bitmap remainBitmap;

	/**
	 * Cache of built pages; every read and write synchronizes on the map itself because background
	 * loads and UI calls both touch it.
	 */
	private HashMap<Integer,DocinPageInfo> map=new HashMap<Integer,DocinPageInfo>();
	/**
	 * Pages with a queued or running load; only the keys matter, the value just repeats the key.
	 */
	private HashMap<Integer,Integer> loadingMap = new HashMap<Integer,Integer>();
	/**
	 * Checked at the start of each queued task so tasks that run while stopLoading is draining the
	 * executor return without building a page.
	 */
	private boolean isStopLoading =  false;
	private BookExtraInfo bookExtraInfo;
	
	
	/**
	 * Returns 0 when there is no extra info or the page is not cached yet; otherwise the offset
	 * comes from bookExtraInfo for the cached page info.
	 */
	public int getPlayingOffsetInPageIndex(int index)
	{
		int offset = 0;
		if(bookExtraInfo!=null)
		{
			DocinPageInfo info = null;
			synchronized (map) {
				info = map.get(index);
			}
			
			if(info!=null)
			{
				offset = bookExtraInfo.getPlayingOffsetInLines(info);
			}
		}
		return offset;
	}
	
	public BookExtraInfo getBookExtraInfo() {
		return bookExtraInfo;
	}

	public void setBookExtraInfo(BookExtraInfo bookExtraInfo) {
		this.bookExtraInfo = bookExtraInfo;
	}
	
	public void setDocinBook(DocinBook docinBook) {
		this.docinBook = docinBook;
	}
	
	public DocinBook getDocinBook() {
		return docinBook;
	}
	
	/**
	 * Which selection handle the finger is dragging; reset to NONE on finger up so the next scroll
	 * does not move a handle.
	 */
	private CurrentCursorSelect CursorSelected=CurrentCursorSelect.NONE; 

	public boolean isSelectMode() {
		return selectMode;
	}
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public ViewDataSourceConnection getConnection() {
		return connection;
	}
	public void setConnection(ViewDataSourceConnection connection) {
		this.connection = connection;
	}
	
	
	@Override
	public Bitmap getDefaultBitmap() {
		if(defaultBitmap==null){
			createDefaultBitmap();
		}
		return defaultBitmap;
	}
	
	@Override
	public void setRemainBitmapAtPageIndex(int index) {
		DocinPageInfo info = null;
		synchronized (map) {
			info = map.get(index);
		}
		if(info != null && info.bitmap!=null)
		{
			clearRemainBitmap();
			remainBitmap = info.bitmap;
			info.bitmap = null;
		}
	}
	@Override
	public void setRemainPageIndex(int index) {
		remainPageIndex = index;
	}
	
	@Override
	public Bitmap getRemainBitmap() {
		// Falls back to the default bitmap, so this never returns null.
		return remainBitmap!=null?remainBitmap:getDefaultBitmap();
	}
	
	@Override
	public void setUseReference(DocinReadViewDataSourceUser useReference) {
		this.useReference = useReference;
	}
	
	/**
	 * Evicts every cached page more than five pages from currentIndex, e.g. with currentIndex 10
	 * pages 5 to 15 stay; for each evicted page the book drops its layout data up to that index
	 * when it lies before, or from it when it lies after.
	 */
	public void minilized(int currentIndex)
	{
		synchronized (map) 
		{
			MM.sysout("进入内存管理:"+map.size());
			ArrayList<Integer> removeKeyList = new ArrayList<Integer>(3);
			for(int key : map.keySet())
			{
				if ( Math.abs(key - currentIndex) > 5)
				{
					removeKeyList.add(key);
					if(key < currentIndex)
					{
						docinBook.clearToPageIndex(key);
					}
					else
						docinBook.clearFromPageIndex(key);
				}
			}
			// Keys are removed in a second pass because removing from the map while iterating its
			// key set would throw ConcurrentModificationException; each evicted bitmap is returned
			// to the pool.
			for( Integer index : removeKeyList)
			{
				DocinPageInfo info = map.get(index);
				BitmapPool.getInstance().recycleBitmap(info.bitmap);
				info.bitmap = null;
				map.remove(index);
			}
			
			MM.sysout("mapsize:"+map.size());
		}
	}
	private void createDefaultBitmap()
	{
		Bitmap bmp = BitmapPool.getInstance().obtainScreenBitmap();
		Canvas canvas = new Canvas(bmp);
		int mBgColor = ReaderProfile.getInstance().getReadBackGroundColor();
		// A colour of -1 is treated as unset, so the pooled bitmap is left undrawn.
		if(mBgColor != -1)
		{
			canvas.drawColor(mBgColor);
		}
		defaultBitmap = bmp;
	}
	
	
	
	/**
	 * Builds page info on the background thread; returns null when the book yields no lines for
	 * the page. Pages whose first line is a trial-read line get an empty CoreText instead of the
	 * book's layout for that page.
	 */
	public DocinPageInfo bitmapAtPageIndexInBg(int index) {
		DocinPageInfo ret = null;

		ArrayList<DocinLine>linesArray = docinBook.fetchLinesWithPageIndex(index);
		if(linesArray==null||linesArray.size()==0){
			return null;
		}

		CoreText coreText;
		if(linesArray.get(0).isTestRead) {
			coreText = new CoreText();
		}
		else {
			coreText = docinBook.getCoreTextWithPageIndex(index);
		}
		if(linesArray!=null&&linesArray.size()>0){
			ret = new DocinPageInfo(linesArray,coreText,index,docinBook);
		}
		return ret;
	}	
	@Override
	public boolean didBitmapLoadedAtPageIndex(int PageIndex) {
		synchronized (map) {
			DocinPageInfo tmpPageInfo = map.get(PageIndex);
			return tmpPageInfo != null;
		}
	}

	@Override
	synchronized public Bitmap bitmapAtPageIndex(final int pageIndex) {
		
		Bitmap ret = null;
		// Without a book only placeholders can be shown and no load is queued.
		if(docinBook == null){
			if(pageIndex == remainPageIndex) {
				ret = getRemainBitmap();
			}
			if(ret==null){
				ret = getDefaultBitmap();
			}
			return ret;
		}
		
		// Outside the book's page range the caller still gets a placeholder, and the user is told
		// at once with a null bitmap so it does not wait for a load that will never start.
		if(pageIndex>getLastPageIndex()||pageIndex<getFirstPageIndex()){
			if(pageIndex == remainPageIndex) {
				ret = getRemainBitmap();
			}
			
			if(ret==null){
				ret = getDefaultBitmap();
			}
			
			if(useReference!=null)
			{
				useReference.bitmapLoadFinishedAtPageIndex(null, pageIndex);
			}
			
			return ret;
		}
		
		DocinPageInfo tmpPageInfo = null;
		synchronized (map) {
			tmpPageInfo = map.get(pageIndex);
		}
		
		// isLoadingAtPageIndex also marks the page as loading, so between this check and
		// didLoadAtPageIndex only the first request queues a task.
		if(tmpPageInfo == null && !isLoadingAtPageIndex(pageIndex))
		{

			DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					DocinPageInfo retinfo = null;
					if(isStopLoading) {
						return;
					}
					try {
						
						// Range and cache are checked again inside the task because the page may
						// have been cached, or the range changed, between queuing and running.
						if(pageIndex<=getLastPageIndex()&&pageIndex>=getFirstPageIndex()){
							synchronized (map)
							{
								retinfo = map.get(pageIndex);
							}
							if(retinfo == null)
							{
								retinfo = bitmapAtPageIndexInBg(pageIndex);
								if (retinfo != null)
								{
									// Eviction runs before the insert, around the page just built,
									// so the map keeps only that page and its neighbours within
									// five.
									minilized(pageIndex);
									synchronized (map) {
										map.put(pageIndex, retinfo);
									}
									// Once page 0 is rebuilt the bitmap kept from earlier is no
									// longer shown, so it goes back to the pool.
									if( pageIndex == 0)
									{
										clearRemainBitmap();
									}
								}
								else {
									MM.debugAsset(false);
								}
							}
						}
						MM.debugAsset(retinfo!=null);
					}
					catch(Exception e) {
						MM.sysoutException(e);
						MM.debugAsset(false);
					}
					finally {
						if(useReference != null) {
							Bitmap ret = null;
							if(retinfo!=null){
								ret = retinfo.bitmap;
								useReference.bitmapLoadFinishedAtPageIndex(ret, pageIndex);
							} else {
								useReference.bitmapLoadFinishedAtPageIndex(null, pageIndex);
							}
						}
						didLoadAtPageIndex(pageIndex);
					}
				}				
				});				

		}
		
		// A page that is still loading shows the remain bitmap when it matches remainPageIndex,
		// otherwise the default bitmap.
		if(tmpPageInfo == null)
		{
			if(pageIndex == remainPageIndex) {
				ret = getRemainBitmap();
			}
			if(ret==null){
				ret = getDefaultBitmap();
			}
		}
		else {
			ret = tmpPageInfo.bitmap;
		}
		
		return ret;
	}
	
	/**
	 * Check and mark happen under one lock, so two callers cannot both see a page as not loading.
	 */
	private boolean isLoadingAtPageIndex(int PageIndex)
	{
		
		synchronized (loadingMap) {
			boolean rv= loadingMap.containsKey(PageIndex);
			if( !rv)
			{
				loadingMap.put(PageIndex, PageIndex);
			}
			return rv;
		}
	}
	private void didLoadAtPageIndex(int PageIndex)
	{
		synchronized (loadingMap) {
			loadingMap.remove(PageIndex);
		}
	}
	@Override
	public void stopLoading() {
		isStopLoading = true;
		ExecutorService es = DocinApplication.getInstance().getExecutorService();
		try {
			es.shutdown();
			es.awaitTermination(30, TimeUnit.SECONDS);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		synchronized (loadingMap) 
		{
			loadingMap.clear();
		}
		isStopLoading = false;
	}
	@Override
	public void clearBitmapCache() {
		synchronized (map) {
			for(DocinPageInfo info : map.values()){
				BitmapPool.getInstance().recycleBitmap(info.bitmap);
				info.bitmap = null;
			}
			map.clear();
		}
		BitmapPool.getInstance().recycleBitmap(defaultBitmap);
		defaultBitmap =  null;
	}
	@Override
	public void clearDataSourceCache() {
		// Clears only the book's page-range lookup; cached page info and bitmaps stay.
		docinBook.pageRangeFromPageIndex.clear();
	}
	public synchronized void clearRemainBitmap()
	{
		if(remainBitmap != null)
		{
			BitmapPool.getInstance().recycleBitmap(remainBitmap);
			remainBitmap = null;
		}
	}
	
	@Override
	public boolean hasNextPage(int currentIndex) {
		// False when no book is set, so paging stops instead of failing.
		return docinBook!=null&&currentIndex<docinBook.getLastPageIndex();
	}
	
	@Override
	public boolean hasPrevPage(int currentIndex) {
		return docinBook!=null&&currentIndex>docinBook.getFirstPageIndex();
	}
	@Override
	public int getFirstPageIndex() {
		return docinBook.getFirstPageIndex();
	}

	@Override
	public int getLastPageIndex() {
		return docinBook.getLastPageIndex();
	}

	

	@Override
	public void onDraw(Canvas canvas, int width, int height, int pageIndex) {
		if(bookExtraInfo!=null)
		{
			DocinPageInfo info = null;
			synchronized (map) {
				info = map.get(pageIndex);
			}
			if(info!=null)
				bookExtraInfo.drawExtraInfo(canvas,info, width, height);
		}
	}
	
	@Override
	public boolean onTap(float x, float y, int pageIndex) {
		boolean result=true;
		if(selectMode){
			MM.debugAsset(bookExtraInfo);
			if(!bookExtraInfo.isInStartRect((int)x, (int)y)&&!bookExtraInfo.isInEndRect((int)x, (int)y)){
				endSeletionMode();
			}
		}else{
			//对TAP 进行判断
			DocinPageInfo pageinfo=getDocinPageInfoFromPageIndex(pageIndex);
			if(pageinfo==null){
				return false;
			}else{
				MM.debugAsset(pageinfo);
			}
			DocinAttachment attachment=pageinfo.getAttachmentAtPoint(x,y);
			if(attachment!=null){
				useReference.onAttachment(attachment);
			}else{
				result=false;
			}
		}
		return result;
	}

	@Override
	public boolean onScroll(DocinGesture g,int cur_page_index,int action) {
		float x = g.currentX;
		float y = g.currentY;
		MM.sysout("onScrollAction:"+action );
		switch(action){
 			case 0 : //down
 				if(this.selectMode){
 					connection.hidePopup();
 					// Grabbing the start handle fixes the current end as anchor; baseLocationStart
 					// becomes the start of the line after the end when the end sits at a line's
 					// stop, so crossing the anchor keeps the selection on whole lines.
 					if(bookExtraInfo.isInStartRect((int)x, (int)y)) {
						CursorSelected=CurrentCursorSelect.Start;
						baseLocation=bookExtraInfo.getEndLocation().clone();
						baseLocationEnd=bookExtraInfo.getEndLocation().clone();
						
						DocinLocation locationStart = getBaseLocationStart(bookExtraInfo.getEndLocation(),cur_page_index);
						baseLocationStart=locationStart;
					}else if(bookExtraInfo.isInEndRect((int)x, (int)y)) {
						CursorSelected=CurrentCursorSelect.End;
						baseLocation=bookExtraInfo.getStartLocation().clone();
						baseLocationStart = bookExtraInfo.getStartLocation().clone();
						DocinLocation locationEnd = getBaseLocationEnd(bookExtraInfo.getStartLocation(),cur_page_index);
						baseLocationEnd=locationEnd;
					}
				}else{
					return false;
				} 			
				return true;
			case 1 : //scroll
				if(this.selectMode){
					if(CursorSelected==CurrentCursorSelect.Start){
						ArrayList<DocinLine> lines = getLinesFromPageindex(cur_page_index);
						DocinLocation location = getLocationFromXY(x, y, lines);
						if(location == null)
							return true;
						
						// When the finger moves before the anchor, the finger position is placed
						// as a start and the anchor switches to baseLocationEnd; otherwise it is
						// placed as an end and the anchor switches to baseLocationStart. Each move
						// compares against the anchor left by the previous move.
						if(location.value()<baseLocation.value()){
	 						location = getXYFromLocationStart(location, lines);
	 						baseLocation=baseLocationEnd.clone();
	 					}
						else {
							location = getXYFromLocationEnd(location, lines);
							baseLocation=baseLocationStart.clone();
						}
	 					
	 					bookExtraInfo.setSelection(getDocinPageInfoFromPageIndex(cur_page_index),baseLocation, location,true);
	 					connection.refreshView();
					}else if (CursorSelected==CurrentCursorSelect.End){
						ArrayList<DocinLine> lines = getLinesFromPageindex(cur_page_index);
						DocinLocation location = getLocationFromXY(x, y, lines);
						
						if(location == null)
							return true;
						
						if(location.value()<baseLocation.value()){
							location = getXYFromLocationStart(location, lines);
							baseLocation=baseLocationEnd.clone();
						}
						else {
							location = getXYFromLocationEnd(location, lines);
							baseLocation = baseLocationStart.clone();
						}
						 
		 				bookExtraInfo.setSelection(getDocinPageInfoFromPageIndex(cur_page_index),baseLocation, location,true);
		 				connection.refreshView();
		 				return true;
					}
					return true;
				}
				return false;
			case 2 : //up
				if(this.selectMode){
					// An empty selection, with start equal to end, ends select mode; otherwise the
					// handle is released and the popup is shown 180 pixels above the selection
					// start, clamped at 0.
					if(bookExtraInfo.getEndLocation().value()==bookExtraInfo.getStartLocation().value()){
						endSeletionMode();
					}else{
						CursorSelected=CurrentCursorSelect.NONE;
			 			connection.showPopup(Math.max(bookExtraInfo.getStartLocation().positionY-180.0F,0.0F));
					}
					return true;
				}else{
					return false;
				}
		}
		return false;
	}
	
	/**
	 * If the location equals the stop of a page line that has a following line, returns the
	 * following line's start with its coordinates set; otherwise returns a copy of the location.
	 * E.g. a line stopping at 120 whose next line starts at 125 gives 125.
	 */
	private DocinLocation getBaseLocationStart(DocinLocation location, int pageIndex)
	{
		
		ArrayList<DocinLine> lines=getLinesFromPageindex(pageIndex);
		MM.debugAsset(lines);
		DocinLocation reLocation = location.clone();
		for(int index=0;index<lines.size();index++){
			DocinLine line=lines.get(index);
			if(line.mDocinPageRange.mStopLocation.value()==location.value()){
				if(index<lines.size()-1){
					DocinLine nextLine=lines.get(index+1);
					reLocation=nextLine.mDocinPageRange.mStartLocation.clone();
					reLocation=getXYFromLocationStart(reLocation, lines);
				}
			}
		}
		return reLocation;
	}
	
	/**
	 * Mirror of getBaseLocationStart: a location equal to the start of a line that has a previous
	 * line becomes that previous line's stop, positioned as an end.
	 */
	private DocinLocation getBaseLocationEnd(DocinLocation location, int pageIndex)
	{
		ArrayList<DocinLine> lines=getLinesFromPageindex(pageIndex);
		MM.debugAsset(lines);
		DocinLocation reLocation = location.clone();
		for(int index=0;index<lines.size();index++){
			DocinLine line=lines.get(index);
			if(line.mDocinPageRange.mStartLocation.value()==location.value()){
				if(index>0){
					DocinLine nextLine=lines.get(index-1);
					reLocation=nextLine.mDocinPageRange.mStopLocation.clone();
					reLocation=getXYFromLocationEnd(reLocation, lines);
				}
			}
		}
		return reLocation;
	}
	
 	@Override
	public boolean onLongPress(DocinGesture g,int pageIndex,int action) {
 		MM.sysout("onLongPress:"+action);
 		float x = g.currentX;
 		float y = g.currentY;
 		float absX = g.absoluteX;
 		float absY = g.absoluteY;
 		MM.sysout("absX" + absX);
 		MM.sysout("absY" + absY);
 		switch(action){
 			case 0 : //down
 				if(this.selectMode){
 					endSeletionMode();
 					return false;
 				}
 				boolean result=StartSelectionMode(x,y,pageIndex);
 				if(result) {
 					connection.hidePopup();
 					CursorSelected=CurrentCursorSelect.End;
 					baseLocation=bookExtraInfo.getStartLocation().clone();
 					baseLocationStart=bookExtraInfo.getStartLocation().clone();
 					baseLocationEnd = getBaseLocationEnd(bookExtraInfo.getStartLocation(),pageIndex);
 				}
 				return result;
 			case 1 : //scroll
 				if(this.selectMode){
 					if(absX < 10 && absY < 10) {
 						return true;
 					}
 					ArrayList<DocinLine> lines = getLinesFromPageindex(pageIndex);
 					DocinLocation location = getLocationFromXY(x, y, lines);
 					if(location == null) {
 						return true;
 					}
 					if(location.value()<baseLocation.value()){
 						location = getXYFromLocationStart(location, lines);
 						baseLocation=baseLocationEnd.clone();
 					}
					else {
						location = getXYFromLocationEnd(location, lines);
						baseLocation=baseLocationStart.clone();
					}
 					bookExtraInfo.setSelection(getDocinPageInfoFromPageIndex(pageIndex), baseLocation, location,true);
 					connection.refreshView();
 					return true;
 				}
 				return false;
 			case 2 : //up
 				if(selectMode) {
 					if(bookExtraInfo.getEndLocation().value()==bookExtraInfo.getStartLocation().value()){
					endSeletionMode();
					}
 					else if( this.CursorSelected == CurrentCursorSelect.NONE )
 					{
 						endSeletionMode();
 					}
 					else {
 						this.CursorSelected=CurrentCursorSelect.NONE;
 						connection.showPopup(Math.max(bookExtraInfo.getStartLocation().positionY-180.0F,0.0F));
 					}
 					return true;

 				}else{
 					return false;
 				}
 		}
 		return false;
	}

	@Override
	public boolean isBuyPage(int index) {
		ArrayList<DocinLine> lines=getLinesFromPageindex(index);
		if(lines==null||lines.size()==0){
			return false;
		}
		return lines.get(0).isTestRead;
	}

	/**
	 * Uses getLocationFromXYEx because it does not read baseLocation, which has no value yet for a
	 * new selection. selectMode is set as soon as a character is found, before the passage lookup.
	 */
	private boolean StartSelectionMode(float x,float y,int pageIndex){
		ArrayList<DocinLine> lines=getLinesFromPageindex(pageIndex);
		if(lines==null||lines.size()==0){
			return false;
		}
		DocinLocation locationTap = getLocationFromXYEx(x, y, lines);		
		if(locationTap == null) {
			MM.sysout("没找到字");
			return false;
		}
		else {
			selectMode = true;
		}
		
		DocinPassage passage=getPassageFromLocation(locationTap);
		MM.debugAsset(passage);
		
		DocinLocation locationStart=null;
		DocinLocation locationEnd=null;

		// The passage is clipped to the page: its start is raised to the first line's start and
		// its stop lowered to the last line's stop.
		if(passage.pageRange.mStartLocation.isBefore(lines.get(0).mDocinPageRange.mStartLocation)) {
			locationStart=lines.get(0).mDocinPageRange.mStartLocation.clone();
		}
		else {
			locationStart=passage.pageRange.mStartLocation.clone();
		}
		
		if(passage.pageRange.mStopLocation.isBefore(lines.get(lines.size()-1).mDocinPageRange.mStopLocation)) {
			locationEnd = passage.pageRange.mStopLocation.clone();
		}
		else {
			locationEnd = lines.get(lines.size()-1).mDocinPageRange.mStopLocation.clone();
		}

		locationStart=getXYFromLocationStart(locationStart,lines);
		locationEnd=getXYFromLocationEnd(locationEnd,lines);
		connection.showPopup(Math.max(locationStart.positionY-180.0F,0.0F));
		bookExtraInfo.setSelection(getDocinPageInfoFromPageIndex(pageIndex), locationStart, locationEnd,true);
		return true;
	}
	/**
	 * Sets coordinates on the location through every page line whose range contains it, then
	 * returns a copy.
	 */
	private DocinLocation getXYFromLocationStart(DocinLocation location,ArrayList<DocinLine> lines){
		MM.sysout(""+location);
		for(DocinLine line:lines){
			if(line.mDocinPageRange.isLocationInPageRange(location)){
				line.setLocationXYStart(location);
			}
		}
    	return location.clone();
	}
	private DocinLocation getXYFromLocationEnd(DocinLocation location,ArrayList<DocinLine> lines){
		// The location is an exclusive end, so the character before it is positioned and the
		// location after that character is returned; e.g. an end of 50 is positioned from
		// character 49 and returned as 50.
		DocinLocation last = location.minus(1);
    	for(DocinLine line:lines){
			if(line.mDocinPageRange.isLocationInPageRange(last)){
				line.setLocationXYEnd(last);
			}
		}
    	return last.add(1).clone();
	}
 
	private DocinPassage getPassageFromLocation(DocinLocation location){
		return docinBook.getOnePassageFromLocation(location);
	}
	
	/**
	 * For the line strictly containing y, the first non-image string that gives a location at x
	 * wins. Left of the line's first string snaps to the line start, or to the previous line's
	 * stop when the anchor lies before that start; right of the last string snaps to the line
	 * stop, or to the next line's start when that stop lies before the anchor.
	 */
	private DocinLocation getLocationFromXY(float x,float y,ArrayList<DocinLine> lines) {

		DocinLocation locationTap = null;
		for(int j=0;j<lines.size();j++){
			DocinLine line = lines.get(j);

			if(line.getTop()<y&&line.getBottom()>y){
				for(int i=0;i<line.mAttributeString.baseStrings.size();i++){
					BaseString basestring = line.mAttributeString.baseStrings.get(i);
					if(basestring instanceof BaseImage) {
						continue;
					}
					
					locationTap = basestring.getLocationFromX(x);
					// 如果点在最左边，说明需要到前一行去找
					if(i == 0 && basestring.mStartX>x) {
						locationTap = basestring.mDocinPageRange.mStartLocation.clone();
						if(this.baseLocation.isBefore(locationTap))
						{
							MM.debugAsset(j> 0);
							locationTap = lines.get(j-1).mDocinPageRange.mStopLocation.clone();
						}
					}
					
					float right;
					// A string with no glyph positions uses its start x as its right edge.
					if ( basestring.mPosXs.length == 0)
					{
						right = basestring.mStartX;
					}
					else
					{
						right = basestring.mPosXs[basestring.mPosXs.length-1];
					}
					
					if(i == line.mAttributeString.baseStrings.size()-1 && right <x ){
						locationTap = line.mDocinPageRange.mStopLocation.clone();
						if(locationTap.isBefore(this.baseLocation))
						{
							MM.debugAsset(j< lines.size()-1);
							locationTap = lines.get(j+1).mDocinPageRange.mStartLocation.clone();
							MM.sysout("**********************"+locationTap);
						}
					}
					
					if(locationTap != null) {
						// 如果在这行找到了字，就从这行开始选
						break;
					}
				}
			}
		}

		return locationTap;
	}
	/**
	 * Same search without edge snapping; null when the press falls between lines or only on
	 * images.
	 */
	private DocinLocation getLocationFromXYEx(float x,float y,ArrayList<DocinLine> lines) {
		DocinLocation locationTap = null;
		for(DocinLine line:lines){
			if(line.getTop()<y&&line.getBottom()>y){
				for(int i=0;i<line.mAttributeString.baseStrings.size();i++){
					BaseString basestring = line.mAttributeString.baseStrings.get(i);
					if(basestring instanceof BaseImage) {
						continue;
					}
					locationTap = basestring.getLocationFromX(x);
					if(locationTap != null) {
						break;
					}
				}
			}
		}
		return locationTap;
	}
	
	/**
	 * Reads the cache only and never starts a load, so null means the page is not built yet.
	 */
	public DocinPageInfo getDocinPageInfoFromPageIndex(int pageIndex){
		DocinPageInfo pageInfo = null;
		synchronized (map) {
			pageInfo = map.get(pageIndex);
		}
		MM.debugAsset(pageInfo == null || pageInfo.linesArray!=null);
		return pageInfo;
	}

	
	public ArrayList<DocinLine> getLinesFromPageindex(int pageIndex){
		DocinPageInfo pageinfo=getDocinPageInfoFromPageIndex(pageIndex);
		return pageinfo != null ? pageinfo.linesArray : null;
	}

	
	/**
	 * Clears the selected range and pen flag and hides the popup; CursorSelected is left as it is.
	 */
	private void endSeletionMode(){
		setSelectMode(false);
		bookExtraInfo.setSelectedPageRange(null);
		bookExtraInfo.setNeedPen(false);
		connection.hidePopup();
	}
	
	private enum CurrentCursorSelect {
		Start,
		End,
		NONE,
	}

	public boolean isOverParagraph() {
		// False when no extra info is set.
		return bookExtraInfo!=null?bookExtraInfo.isOverParagraph():false;
	}

	public void setPageRange(DocinPageRange range) {
		this.bookExtraInfo.setSelectedPageRange(range);
	}
	
	public DocinPageRange getPageRange(){
		return bookExtraInfo.getDocinPageRange();
	}
}
