/*
 * Caches rendered page bitmaps for a reader view and passes touch actions to a page-turn handler.
 * getPageBitmap answers at once from the cache, the spare bitmap or a blank page. When a page is
 * missing or stale, it submits a background task that loads the page through the book engine,
 * trims the cache around it and reports the result via onPageBitmapReady. pageItems, guarded by
 * its own lock, holds the loaded pages, and loadingPages records pages with a task pending so a
 * page already queued is not queued again. Bitmaps that leave the cache go back to BitmapPool, and
 * getMinPage, getMaxPage, trimCache and onScrollStart use the engine without a null check, so
 * setBook comes first.
 */
package com.pelvetor.bookreader.readview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pelvetor.bookreader.book.PageImage;
import com.pelvetor.bookreader.book.SelectionCache;
import com.pelvetor.bookreader.book.Highlight;
import com.pelvetor.bookreader.book.engine.CBookEngine;
import attachments.Attachment;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.reader.page.TouchEventListener;
import ui.gesture.TouchTracker;
import com.zenvivel.bookreader.android.ReaderSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class PageBitmapCache implements PageRenderer, TouchEventListener {

	/**
	 * Shared blank page, created lazily from BitmapPool and filled with the background colour;
	 * clearCache returns it to the pool and nulls it.
	 */
	private Bitmap pageBitmap;

	/**
	 * Bitmap moved out of a cached page by promotePageBitmap. It is handed out by getReusableBitmap
	 * until recycleSpare gives it back to the pool.
	 */
	private Bitmap spareBitmap;
	private CBookEngine book;

	boolean dirty = false;

	private PageRendererCallback pageListener;
	/**
	 * 已经加载到内存中的结构页数据
	 */
	private HashMap<Integer, PageImage> pageItems = new HashMap<Integer, PageImage>();
	/**
	 * Pages that have a load task queued or running; key and value are both the page index, so the
	 * map acts as a set guarded by its own lock.
	 */
	private HashMap<Integer, Integer> loadingPages = new HashMap<Integer, Integer>();


	/**
	 * Popup listener that TouchPageTurner reaches through readView.callback to dismiss the
	 * selection menu or move it.
	 */
	public SelectionPopupListener callback;

	private TouchPageTurner touchHandler;

	private Activity activity;
	/**
	 * True only while shutdownLoader drains the executor. A task that starts during that time returns
	 * without loading.
	 */
	private boolean cancelled = false;

	/**
	 * Only the page with this index may be served the spare bitmap while its own bitmap is
	 * missing.
	 */
	private int currentPage;

	private SelectionCache bookInfo;

	public boolean enabled = false;



	PageBitmapCache() {

	}

	public PageBitmapCache(Activity activity) {
		this.activity = activity;
		// The turner keeps a reference back to this cache so it can reach callback.
		this.touchHandler = new TouchPageTurner(this, this.activity);

	}

	public void setBookInfo(SelectionCache highlights) {
		this.bookInfo = highlights;
	}

	public void setBook(CBookEngine book) {
		this.book = book;
		// The turner forwards touches and selections to the same engine, so both must be updated
		// together.
		this.touchHandler.setBookSource(book);
	}

	public void setCallback(SelectionPopupListener callback) {
		this.callback = callback;
	}

	@Override
	public Bitmap getBlankBitmap() {
		// Created on first use; after clearCache the next call creates a fresh one.
		if (pageBitmap == null) {
			createBlankBitmap();
		}
		return pageBitmap;
	}

	/**
	 * 表明当前页码，释放可使用的备用bitmap避免重复创建
	 */
	@Override
	public void promotePageBitmap(int page) {
		PageImage pi = null;
		synchronized (pageItems)
		{
			pi = pageItems.get(page);
		}
		// The bitmap is moved, not shared, because the cached entry loses it. A later getPageBitmap
		// for this page then sees no bitmap and schedules a reload.
		if (pi != null && pi.bitmap != null) {
			recycleSpare();
			spareBitmap = pi.bitmap;
			pi.bitmap = null;
		}

	}

	@Override
	public void setCurrentPage(int page) {
		// Only records the index. getPageBitmap compares against it to decide when the spare bitmap
		// may stand in.
		currentPage = page;
	}

	public Bitmap getReusableBitmap() {
		if (spareBitmap != null) {
			return spareBitmap;
		}
		return getBlankBitmap();
	}

	@Override
	public void setPageCallback(PageRendererCallback listener) {
		this.pageListener = listener;
	}

	/**
	 * 在当前页面前后各保留5页，不在此范围内的页面从缓存中移除，并释放其bitmap资源。
	 */
	public void trimCache(int currentPage) {
		synchronized (pageItems) {
			Logger.log("进入内存管理:" + pageItems.size());

			ArrayList<Integer> toBeRemove = new ArrayList<Integer>(3);
			Set<Integer> datas = pageItems.keySet();
			for (Integer i : datas) {
				// 当前数据不在缓存范围内的话清除数据
				int x = i;
				// Example: with currentPage 10 the cache keeps pages 5 to 15; page 4 is dropped
				// after clearToPage(4), and page 16 after clearFromPage(16).
				if (Math.abs(x - currentPage) > 5) {
					toBeRemove.add(x);

					// 如果是边界数据需要重新加载，告诉engine管理，不再加载这些数据。
					if (x < currentPage) {
						book.clearToPage(x);// 上一页设置为结束
					} else if (x > currentPage) {
						book.clearFromPage(x);// 下一页数据设置为开始页
					}
				}
			}

			// Removal happens in a second loop because removing keys while iterating the keySet
			// would throw ConcurrentModificationException.
			for (Integer i : toBeRemove) {
				PageImage pi = pageItems.get(i);

				BitmapPool pool = BitmapPool.getInstance();
				pool.recycleBitmap(pi.bitmap);

				// The field is cleared as well, so any other holder of the same PageImage sees no
				// bitmap.
				pi.bitmap = null;
				pageItems.remove(i);
			}
			Logger.log("mapsize:" + pageItems.size());

		}
	}

	/**
	 * 创建书页的空白状态
	 */
	private void createBlankBitmap() {
		BitmapPool pool = BitmapPool.getInstance();
		Bitmap bmp = pool.obtainScreenBitmap();

		Canvas canvas = new Canvas(bmp);

		ReaderSettings s = ReaderSettings.getInstance();
		// 新建bitmap是填写默认背景色,如果系统背景色为白色的话不需要再次绘制一次
		int bg = s.getBackgroundColor();
		if (bg != Color.WHITE) {
			canvas.drawColor(bg);
		}

		pageBitmap = bmp;
	}

	/**
	 * 从书籍引擎获取指定位置的页面数据
	 */
	public PageImage createPageItem(int position) {
		// The engine's result may be null or carry no bitmap; loadPage treats both as failure.
		return book.getChapterAt(position);
	}

	@Override
	public boolean isPageCached(int idx) {
		// True when any entry exists for the index, even one whose bitmap promotePageBitmap moved
		// out or one marked stale.
		boolean loading = false;
		synchronized (pageItems) {
			PageImage pi = pageItems.get(idx);
			if (pi != null) {
				loading = true;
			}
		}
		return loading;
	}


	@Override
	public void invalidatePage(int index) {
		PageImage pi = null;
		synchronized (pageItems) {
			pi = pageItems.get(index);
		}
		if (pi != null) {
			// A selected page counts as stale. getPageBitmap keeps showing its old bitmap but
			// schedules a reload.
			pi.setSelected(true);

		}
	}


	@Override
	public void invalidateAll() {
		synchronized (pageItems) {
			PageImage pi = null;
			// Marks every cached page stale, so each is reloaded the next time getPageBitmap asks
			// for it, while its old bitmap is still returned meanwhile.
			for(Iterator i=pageItems.values().iterator(); i.hasNext(); )
			{
				pi = (PageImage)i.next();
				pi.setSelected(true);

			}

		}
	}


	/**
	 * Runs on the loader thread. Trimming happens before insertion and is centred on the new
	 * index, so distant pages are released first.
	 */
	public PageImage loadPage(int index) {


		PageImage page = createPageItem(index);

		Logger.log(  page != null && page.bitmap != null  );



		// 创建成功后，加入到缓存中管理
		if (page != null && page.bitmap != null) {
			// 管理内存中数据资源
			trimCache(index);

			synchronized (pageItems) {
				// 释放现有占用资源
				PageImage pi = pageItems.get(index);
				if (pi != null) {
					BitmapPool pool = BitmapPool.getInstance();
					pool.recycleBitmap(pi.bitmap);

					pi.bitmap = null;
					pageItems.remove(index);
				}
				pageItems.put(index, page);
			}

			if (index == 0) {
				// 如果加载的是第一页，则清除原有的swapbitmap
				recycleSpare();
			}
		}
		else
		{
			Logger.log(false);
			page = null;
		}
		return page;
	}


	/**
	 * Never waits for a load. It returns the cached bitmap, or the spare bitmap for the current
	 * page, or the blank fallback, and the real bitmap arrives later through onPageBitmapReady.
	 */
	@Override
	public synchronized Bitmap getPageBitmap(final int page) {

		// The method lock serialises callers with recycleSpare; pageItems still has its own lock
		// because load tasks touch it from the executor.
		Bitmap b = null;
		if (book == null)
		{
			// Without an engine nothing can load, so only the spare or the blank page is returned.
			if (page == currentPage) {
				b = getReusableBitmap();
			}
			if (b == null) {
				b = getBlankBitmap();
			}

		} else if (page <= getMaxPage() && page >= getMinPage()) {


			PageImage pi = null;

			synchronized (pageItems) {
				// 检测页面是否已经加载
				pi = pageItems.get(page);

			}

			// A page needs loading when it has no entry, has lost its bitmap, or is marked stale.
			if (pi == null || pi.bitmap == null || pi.isSelected()) {
				// 检测线程是否已经工作
				boolean loading = markLoading(page);

				if (!loading)
				{

					// 生成加载任务
					Runnable task = new Runnable() {
						@Override
						public void run() {
							PageImage pi = null;
							// Returning here skips the listener and unmarkLoading. shutdownLoader
							// clears loadingPages afterwards.
							if(cancelled)
							{
								return;
							}

							try {
								// Range and cache are checked again because the page may have
								// loaded, or the book range may have changed, between submission
								// and run.
								if (page <= getMaxPage() && page >= getMinPage()) {
									synchronized (pageItems) {
										pi = pageItems.get(page);
									}
									if (pi == null || pi.bitmap == null || pi.isSelected()) {
										// 加载页
										pi = loadPage(page);

										boolean success = pi != null && pi.bitmap != null;
										Logger.log(success);
									}
								}

								boolean isSuccess = pi != null && pi.bitmap != null;

								Logger.log(isSuccess);
							} catch (Exception e) {
								Logger.log(e);

								Logger.log(false);
							} finally {
								// The listener is called on success, failure and exception alike,
								// with null when no bitmap loaded; unmarkLoading follows, so the
								// page stays marked until the result is delivered.
								if (pageListener != null) {
									if (pi == null || pi.bitmap == null) {
										pageListener.onPageBitmapReady(null, page);
									} else {
										pageListener.onPageBitmapReady(pi.bitmap, page);
									}
								}
								unmarkLoading(page);
							}

						}

					};

					DocinApplication app = DocinApplication.getInstance();
					ExecutorService service = app.getExecutorService();
					service.submit(task);

				}



			}

			// A stale page still returns its old bitmap while the reload runs.
			if (pi != null && pi.bitmap != null) {
				return pi.bitmap;
			}
			if (page == currentPage) {
				b = getReusableBitmap();
			}
			if (b == null) {
				b = getBlankBitmap();
			}


		}
		else
		{
			if (page == currentPage) {
				b = getReusableBitmap();
			}
			if (b == null) {
				b = getBlankBitmap();
			}

			// Pages outside the book's range get an immediate null result instead of a task.
			if(pageListener != null)
			{
				pageListener.onPageBitmapReady(null, page);
			}
		}

		return b;
	}

	/**
	 * Returns true when a task for the page is already pending; otherwise records the page and
	 * returns false, both steps under one lock.
	 */
	private boolean markLoading(int page) {
		synchronized (loadingPages) {
			boolean loading = loadingPages.containsKey(page);
			if (!loading) {
				loadingPages.put(page, page);
			}
			return loading;
		}

	}

	private void unmarkLoading(int page) {
		synchronized (loadingPages) {
			loadingPages.remove(page);
		}
	}

	@Override
	public void shutdownLoader() {
		// 标记取消，等待正在执行的加载任务结束
		cancelled = true;
		// Waits up to 30 seconds for queued and running tasks on the application-wide executor;
		// after shutdown, a standard ExecutorService accepts no new tasks.
		ExecutorService service = DocinApplication.getInstance().getExecutorService();
		try {
			service.shutdown();
			service.awaitTermination(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		synchronized (loadingPages) {
			loadingPages.clear();
		}
		cancelled = false;

	}


	@Override
	public void clearCache() {
		// 释放缓存bitmap资源
		synchronized (pageItems) {

			BitmapPool pool = BitmapPool.getInstance();

			PageImage pi = null;
			for(Iterator i = pageItems.values().iterator(); i.hasNext(); ) {
				pi = (PageImage)i.next();
				pool.recycleBitmap(pi.bitmap);

				pi.bitmap = null;
			}
			pageItems.clear();
		}

		// 释放pagebitmap资源
		BitmapPool pool = BitmapPool.getInstance();
		// The spare bitmap is not released here; recycleSpare does that separately.
		pool.recycleBitmap(pageBitmap);

		pageBitmap = null;

	}

	/**
	 * Synchronized on this like getPageBitmap, so the spare is not released while a getPageBitmap
	 * call is running.
	 */
	public synchronized void recycleSpare() {
		if (spareBitmap != null) {
			BitmapPool pool = BitmapPool.getInstance();
			pool.recycleBitmap(spareBitmap);

			spareBitmap = null;
		}
	}

	@Override
	public boolean isPageBelowMax(int page) {
		if (book == null) {
			return false;
		} else {
			// Strictly below the last index, so the last page itself gives false; with no book,
			// both this and isPageAboveMin give false.
			return  page < book.getLastPageIndex();
		}

	}

	@Override
	public boolean isPageAboveMin(int page) {
		if (book == null) {
			return false;
		} else {
			return page > book.getFirstPageIndex();
		}

	}

	@Override
	public int getMinPage() {
		// getMinPage returns the first page index and getMaxPage the last. getPageBitmap uses
		// them as lower and upper bounds.
		return book.getFirstPageIndex();
	}

	@Override
	public int getMaxPage() {
		return book.getLastPageIndex();
	}

	@Override
	public void drawPage(Canvas canvas, int width, int height, int page) {

	}


	@Override
	public boolean onScrollStart(float left, float top, int page, float offset) {
		// When a selection gesture was active, finishPageTurn ends it and the touch counts as
		// handled; otherwise it looks for an attachment at the point on a cached page.
		boolean handled = true;

		// 判断当前如果是翻页状态，消隐menu没有其它操作。
		if (!touchHandler.finishPageTurn()) {
			PageImage p = getPageItem(page);
			if (p == null) {
				handled = false;
			} else {
				Logger.log(p);
				Attachment attachment = book.getAttachmentAt(page, left, top);

				if (attachment != null) {
					// pageListener is used without a null check here, so setPageCallback must be
					// called before attachments can be tapped.
					pageListener.onItemSelected(attachment, page, offset);
				} else {
					handled = false;
				}
			}
		}
		return handled;

	}

	@Override
	public boolean onTouchMove(TouchTracker tracker, int offset, int action, float yOffset) {
		float x, y;
		x = tracker.lastX;
		y = tracker.lastY;

		Logger.log("onScrollAction:" + action);
		// Action codes map to continuePageTurn (0), movePageTurn (1) and handleLongPressMenu (2),
		// each with y reduced by yOffset; other codes or an unhandled step return false.
		switch (action) {
			case 0: {
				if (touchHandler.continuePageTurn(offset, x, y - yOffset)) {
					return true;
				}

				break;
			}
			case 1: {
				if (touchHandler.movePageTurn(offset, x, y - yOffset)) {
					return true;
				}
				break;
			}
			case 2: {
				if (touchHandler.handleLongPressMenu(offset, x, y - yOffset, yOffset)) {
					return true;
				}
				break;
			}

		}

		return false;

	}

	@Override
	public boolean onTouchDown(TouchTracker tracker, int offset, int action,
			float yOffset) {
		boolean result = true;

		float x, y;
		x = tracker.lastX;
		y = tracker.lastY;

		Logger.log("onLongPress:" + action);
		// Same codes as onTouchMove, but 0 begins a gesture and y is passed unshifted; unknown
		// codes return false.
		switch (action) {
			case 0: {
				result = touchHandler.beginPageTurn(offset, x, y);
				break;
			}
			case 1: {
				result = touchHandler.movePageTurn(offset, x, y);
				break;
			}
			case 2: {
				result = touchHandler.handleLongPressMenu(offset, x, y, yOffset);
				break;
			}
			default: {
				result = false;
				break;
			}
		}
		return result;

	}

	@Override
	public boolean onTouchUp(int x, int y, int page, int action,
			float yOffset) {
		boolean result = false;


		Logger.log("onLongPress:" + action);
		// Does nothing without a book; integer coordinates are widened to float for the turner.
		if(book != null)
		{
			switch (action) {
				case 0: {
					result = touchHandler.beginPageTurn(page, x, y);
					break;
				}
				case 1: {
					result = touchHandler.movePageTurn(page, x, y);
					break;
				}
				case 2: {
					result = touchHandler.handleLongPressMenu(page, x, y, yOffset);
					break;
				}

			}
		}



		return result;



	}


	public boolean isPageLocked(int page) {
		return false;
	}

	public PageImage getPageItem(int page) {
		synchronized(pageItems)
		{
			return pageItems.get(page);
		}

	}

	public void applyOptions(Highlight option) {
		// bookInfo must be set through setBookInfo first.
		bookInfo.setDigest(option);
	}


	public void finishTurn() {
		Logger.log(touchHandler);
		// Its result, whether a gesture was active, is discarded.
		touchHandler.finishPageTurn();
	}

}
