/*
 * Keeps rendered page bitmaps keyed by page index, loads missing or stale pages on the
 * application's shared executor, and passes touch and scroll input on to a PageTurnHandler.
 * getPageBitmap is the entry point: it answers at once with a cached bitmap, the current-page
 * bitmap or a blank one. If no usable entry exists, it queues one background load for that page,
 * guarded by loadingPages, which fills pageEntries through loadPage and reports the result to the
 * PageRendererCallback. setDocument has to come before methods such as getMinPage, getMaxPage,
 * loadPage and onScrollStart, which read book without a null check.
 */
package com.pelvetor.bookreader.readview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.gesture2.ReaderSettings;
import app.reader.CBookReader;
import app.reader.data.DataListener;
import app.reader.data.Note;
import app.reader.data.PageSlot;
import attachments.Attachment;
import app.reader.page.BitmapRecycler;
import app.reader.page.MenuListener;
import app.reader.page.PageTurnHandler;
import app.reader.page.TouchEventListener;
import ui.gesture.TouchTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import util.Logger2;

/**
 * Page cache manager, implements PageRenderer interface
 */
public class PageCache implements PageRenderer, TouchEventListener {

    /**
     * Source of page slots and page bounds; only getPageBitmap, onTouchUp and the two isPage bound
     * checks test it for null.
     */
    public CBookReader book;
    /**
     * Built in the constructor with this cache and the activity; every touch path in this class
     * ends in one of its methods.
     */
    public PageTurnHandler gestureController;
    /**
     * Receives the outcome of each background load, including null for failed or out-of-range
     * pages; getPageBitmap skips it when unset.
     */
    public PageRendererCallback callback;

    // Current page Bitmap
    public Bitmap currentBitmap;
    // Blank Bitmap
    public Bitmap blankBitmap;

    public boolean invalidateAll = false;

    // Page entry cache
    public final HashMap<Integer, PageSlot> pageEntries = new HashMap<Integer, PageSlot>();
    // Pages currently being loaded in the background
    public final HashMap<Integer, Integer> loadingPages = new HashMap<Integer, Integer>();
    // Set while the loader is shutting down; pending loads are skipped
    public boolean clearCache = false;
    /**
     * The one page for which getPageBitmap tries currentBitmap before falling back to the blank
     * bitmap.
     */
    public int currentPage;

    public boolean ready = false;

    /**
     * Run in the load task's finally block so a later getPageBitmap call for the same page can
     * queue a new load.
     */
    public final void clearLoading(int pageIndex) {
        synchronized (loadingPages) {
            loadingPages.remove(pageIndex);
        }
    }
    /**
     * The returned slot may have a null bitmap after promotePageBitmap has taken it.
     */
    public PageSlot getEntry(int pageIndex) {
        synchronized (pageEntries) {
            PageSlot entry = pageEntries.get(pageIndex);
            return entry;
        }
    }
    /**
     * Never returns null while a bitmap can be created, because the blank bitmap is built on first
     * use.
     */
    public Bitmap getCurrentBitmap() {
        if (currentBitmap != null){
            return currentBitmap;
        }
        return getBlankBitmap();
    }

    /**
     * activity is assigned before the PageTurnHandler is created from it.
     */
    public PageCache(Activity activity) {
        this.activity = activity;
        gestureController = new PageTurnHandler(this, activity);
    }
    // Returns true if the page was already being loaded, otherwise marks it as loading
    public final boolean markLoading(int pageIndex) {
        // The test and the insert share one lock, so of two callers for page 7 only the first sees
        // false and queues a load; the second sees true and queues nothing.
        synchronized (loadingPages) {
            boolean isLoading = loadingPages.containsKey(pageIndex);
            if (!isLoading) {
                loadingPages.put(pageIndex, pageIndex);
            }
            return isLoading;
        }
    }
    public Activity activity;

    public PageSlot getBookPage(int page){
        return book.createPageInfo(page);
    }
    public PageSlot loadPage(int pageIndex) {
        PageSlot page = getBookPage(pageIndex);
        // A missing slot or bitmap returns null and leaves the cache untouched.
        Logger2.check(page != null && page.bitmap != null);
        if (page == null || page.bitmap == null) {
            return null;
        }
        // Eviction runs first and is measured from this page, so the page being added (distance 0)
        // is never evicted by its own call.
        evictDistantPages(pageIndex);
        // Add to cache
        synchronized (pageEntries) {
            // Reloading a stale page recycles the old slot's bitmap before the fresh slot replaces
            // it, rather than dropping it unreleased.
            PageSlot existingEntry = pageEntries.get(pageIndex);
            if (existingEntry != null) {
                BitmapRecycler.getInstance().recycle(existingEntry.bitmap);
                existingEntry.bitmap = null;
                pageEntries.remove(pageIndex);
            }
            pageEntries.put(pageIndex, page);
        }
        // Loading page 0 also recycles currentBitmap, so current-page fallbacks use the blank
        // bitmap until promotePageBitmap sets a new one.
        if (pageIndex==0){
            recycleCurrentBitmap();
        }
        return page;
    }
    /**
     * Drops every cached page more than five pages from pageIndex; for pageIndex 10, pages 4 and
     * 16 (distance 6) go while 5 through 15 stay.
     */
    public void evictDistantPages(int pageIndex) {
        synchronized (pageEntries) {
            ArrayList<Integer> pagesToEvict = new ArrayList<Integer>(3);
            for (Integer cachedPage : pageEntries.keySet()) {
                if (Math.abs(cachedPage - pageIndex) > 5) {
                    pagesToEvict.add(cachedPage);
                    // Pages behind pageIndex are unpinned in the book and pages ahead of it
                    // pinned, e.g. 4 is unpinned and 16 pinned for pageIndex 10.
                    if (cachedPage < pageIndex) {
                        book.unpinPage(cachedPage);
                    } else {
                        book.pinPage(cachedPage);
                    }
                }
            }
            // Removal happens in a second pass because removing keys while iterating keySet would
            // throw ConcurrentModificationException.
            for (Integer pageToEvict : pagesToEvict) {
                PageSlot entry = pageEntries.get(pageToEvict);
                BitmapRecycler.getInstance().recycle(entry.bitmap);
                entry.bitmap = null;
                pageEntries.remove(pageToEvict);
            }
        }
    }
    public void setDocument(CBookReader document) {
        this.book = document;
        // The same document is handed to the gesture controller so page turns work on the book
        // this cache renders.
        gestureController.setPageController(document);

    }

    public void release() {
        Logger2.checkNotNull(gestureController);
            gestureController.finishFlip();
    }

    public DataListener dataListener;
    public void setDataListener(DataListener listener) {
        this.dataListener = listener;

    }
    public MenuListener gestureListener;
    public void setGestureListener(MenuListener listener) {
        this.gestureListener = listener;
    }

    /**
     * setDataListener must have been called first; dataListener is used without a null check.
     */
    public void dispatchData(Note data) {
        dataListener.onNote(data);
    }

    @Override
    public Bitmap getBlankBitmap() {
        if (blankBitmap == null) {
            createBlankBitmap();
        }
        return blankBitmap;
    }

    @Override
    public boolean onTouchDown(TouchTracker tracker, int pageIndex, int elementIndex, float density) {
        Logger2.log("onLongPress:" + elementIndex);
        // elementIndex 0, 1 and 2 map to the controller's down, move and up handlers, each given
        // the tracker's last position.
        switch (elementIndex) {
            case 2:
                return gestureController.onTouchUp(pageIndex, tracker.lastX, tracker.lastY, density);

            case 1:

                return gestureController.onTouchMove(pageIndex, tracker.lastX, tracker.lastY);

            case 0:

                return gestureController.onTouchDown(pageIndex, tracker.lastX, tracker.lastY);

            default:
                return false;
        }
    }

    /**
     * Invalidate specified page cache
     */
    @Override
    public void invalidatePage(int pageIndex) {
        PageSlot entry;
        synchronized (pageEntries) {
            entry = pageEntries.get(pageIndex);
        }
        if (entry != null) {
            // Marking the slot ready makes getPageBitmap reload it, while the old bitmap stays in
            // place and is still returned until the reload finishes.
            entry.setReady(true);
        }
    }

    /**
     * Invalidate all page caches
     */
    @Override
    public void invalidateAll() {
        // Every slot is flagged under the lock, so each cached page reloads on its next request.
        synchronized (pageEntries) {
            for (PageSlot entry : pageEntries.values()) {
                entry.setReady(true);
            }
        }
    }

    @Override
    public void promotePageBitmap(int index) {
        PageSlot current;
        synchronized (pageEntries) {
            current = pageEntries.get(index);
        }
        // Ownership of the bitmap moves to currentBitmap: the previous current bitmap is recycled
        // and the slot is left without a bitmap, so the next request for that page reloads it.
        if (current != null&&current.bitmap!=null) {
            recycleCurrentBitmap();
            currentBitmap = current.bitmap;
            current.bitmap = null;
        }
    }

    @Override
    public synchronized Bitmap getPageBitmap(final int pageIndex) {

        // Without a book there is nothing to load, so the current or blank bitmap is returned and
        // no callback fires.
        if (book == null) {
            Bitmap bitmap=pageIndex==currentPage?getCurrentBitmap():null;
            if (bitmap == null) {
                bitmap = getBlankBitmap();
            }
            return bitmap;
        }
        // Out-of-range pages report null to the callback immediately and are never queued.
        if (pageIndex > getMaxPage() || pageIndex < getMinPage()) {
            Bitmap bitmap = pageIndex==currentPage?getCurrentBitmap():null;
            if (bitmap == null) {
                bitmap = getBlankBitmap();
            }
            if (callback != null) {
                callback.onPageBitmapReady(null, pageIndex);
            }
            return bitmap;
        }
        PageSlot current;
        synchronized (pageEntries) {
            current = pageEntries.get(pageIndex);
        }
        // A load is needed when there is no slot, the slot has no bitmap, or it is flagged ready
        // by an invalidate call.
        if (current == null || current.bitmap == null || current.getReady()) {
            if (!markLoading(pageIndex)) {
                DocinApplication.getInstance().getExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Leaving here skips both the callback and clearLoading; shutdownLoader
                        // clears loadingPages itself after waiting.
                        if (clearCache) return;
                        PageSlot page = null;
                        try {

                            // Bounds and cache are read again when the task runs, so a page
                            // another task has already loaded is not loaded twice, and a page now
                            // out of range leaves page null.
                            if (pageIndex <= getMaxPage() && pageIndex >= getMinPage()) {
                                synchronized (pageEntries) {
                                    page = pageEntries.get(pageIndex);
                                }
                                if (page == null || page.bitmap == null || page.getReady()) {
                                    page = loadPage(pageIndex);
                                    Logger2.check(page != null && page.bitmap != null);
                                }
                            }
                            Logger2.check(page != null && page.bitmap != null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even after an exception, so each task that passes the
                            // clearCache check reports exactly once and then frees the page for
                            // new loads.
                            if (callback != null) {
                                if (page != null && page.bitmap != null) {
                                    callback.onPageBitmapReady(page.bitmap, pageIndex);
                                } else {
                                    callback.onPageBitmapReady(null, pageIndex);
                                }
                            }
                            clearLoading(pageIndex);
                        }
                    }
                });
            }
        }
        // A stale bitmap is still returned while its reload is pending, which avoids showing a
        // blank page in the meantime.
        if (current != null && current.bitmap != null) {
            return current.bitmap;
        } else {
            Bitmap bitmap = pageIndex == currentPage ? getCurrentBitmap() : null;
            if (bitmap == null) {
                bitmap = getBlankBitmap();
            }
            return bitmap;
        }
    }

    @Override
    public boolean isPageAboveMin(int pageIndex) {
        // Strictly greater, so the first page itself reports false.
        return book != null && pageIndex > book.getFirstPageIndex();
    }

    @Override
    public void shutdownLoader() {
        // While set, queued load tasks return without loading; it is reset after the executor has
        // drained and the loading marks are cleared.
        clearCache = true;
        try {
            ExecutorService executorService = DocinApplication.getInstance().getExecutorService();
            executorService.shutdown();
            // Waits at most 30 seconds; if interrupted, the wait ends early but the loading marks
            // are still cleared and the flag reset.
            executorService.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (loadingPages) {
            loadingPages.clear();
        }
        clearCache = false;
    }

    @Override
    public boolean onScrollStart(float deltaX, float deltaY, int pageIndex, float density) {
        // A flip that finishFlip reports as finished consumes the gesture before any attachment
        // lookup.
        if (gestureController.finishFlip()){
            return true;
        }
        PageSlot page = getEntry(pageIndex);
        if (page == null){
            return false;
        }
        Logger2.checkNotNull(page);
        // deltaX and deltaY are used as the position to look up an attachment on the page; the
        // callback is told only when one is found.
        Attachment item = book.getAttachmentAtPage(pageIndex, deltaX, deltaY);
        if (item ==null){
            return false;
        }
        callback.onItemSelected(item, pageIndex, density);
        return true;
    }

    @Override
    public boolean onTouchUp(int touchCount, int tag, int pageIndex, int elementIndex, float density) {
        Logger2.log("onLongPress:" + elementIndex);
        if (book != null) {
            // Same 0/1/2 mapping as onTouchDown, but the controller gets touchCount and tag
            // instead of coordinates, and nothing is dispatched without a book.
            switch (elementIndex) {
                case 2:

                    return gestureController.onTouchUp(pageIndex, touchCount, tag, density);

                case 1:

                    return gestureController.onTouchMove(pageIndex, touchCount, tag);
                case 0:

                    return gestureController.onTouchDown(pageIndex, touchCount, tag);

                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void clearCache() {
        // Every cached bitmap goes back to BitmapRecycler before the map is emptied.
        synchronized (pageEntries) {
            for (PageSlot entry : pageEntries.values()) {
                BitmapRecycler.getInstance().recycle(entry.bitmap);
                entry.bitmap = null;
            }
            pageEntries.clear();
        }
        // The blank bitmap is released too and rebuilt lazily by getBlankBitmap; currentBitmap is
        // left untouched.
        BitmapRecycler.getInstance().recycle(blankBitmap);
        blankBitmap = null;
    }

    @Override
    public boolean onTouchMove(TouchTracker tracker, int pageIndex, int elementIndex, float density) {
        // Coordinates are shifted up by density before dispatch, and element 0 goes to moveFlip
        // rather than onTouchDown.
        float x=tracker.lastX;
        float y = tracker.lastY;
        Logger2.log("onScrollAction:" + elementIndex);
        switch (elementIndex) {
            case 2:
                if (gestureController.onTouchUp(pageIndex, x, y - density, density)) {
                    return true;
                }
                break;
            case 1:
                if (gestureController.onTouchMove(pageIndex, x, y - density)) {
                    return true;
                }
                break;
            case 0:
                if (gestureController.moveFlip(pageIndex, x, y - density)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean isPageBelowMax(int pageIndex) {
        // Strictly less, so the last page itself reports false.
        return book != null && pageIndex < book.getLastPageIndex();
    }

    @Override
    public boolean isPageCached(int pageIndex) {
        // True for any slot, even one whose bitmap was taken by promotePageBitmap or that is
        // flagged for reload.
        synchronized (pageEntries) {
            PageSlot entry = pageEntries.get(pageIndex);
            return entry != null;
        }
    }

    public boolean isPageLoading(int pageIndex) {
        return false;
    }

    /**
     * Recycle the current page bitmap
     */
    public synchronized void recycleCurrentBitmap() {
        // Synchronized on this, like getPageBitmap, so the two do not run at the same time.
        if (currentBitmap != null) {
            BitmapRecycler.getInstance().recycle(currentBitmap);
            currentBitmap = null;
        }
    }

    @Override
    public void setCurrentPage(int index) {
        this.currentPage=index;
        
    }

    @Override
    public int getMinPage() {
        return book.getFirstPageIndex();
    }

    @Override
    public int getMaxPage() {
        return book.getLastPageIndex();
    }

    @Override
    public void drawPage(Canvas canvas, int x, int y, int pageIndex) {

    }

    @Override
    public void setPageCallback(PageRendererCallback callback) {
        this.callback = callback;
    }

    public final void createBlankBitmap() {
        // The canvas is filled only when the background is not white; for white, the bitmap keeps
        // whatever contents createFullBitmap gave it.
        Bitmap bgBitmap = BitmapRecycler.getInstance().createFullBitmap();
        Canvas canvas = new Canvas(bgBitmap);
        ReaderSettings settings = ReaderSettings.getInstance();
        int bgColor = settings.getBackgroundColor();
        if (bgColor != Color.WHITE) {
            canvas.drawColor(bgColor);
        }
        blankBitmap = bgBitmap;
    }
}
