/*
 * Process-wide singleton whose background thread turns queued page tiles into bitmaps. Callers
 * queue tiles with preperLoading or addPrePreperLoading and may call startLoading. The thread
 * takes the sorted head of the main queue, or failing that the head of the preload queue. It reads
 * the tile from the BitmapStorer disk cache or renders it through PDF_BOOK, then stores it in
 * BOOK_TILES_IMG, saves it to the cache and reports it through the callback. When both queues are
 * empty it polls every 122 ms and, after a busy stretch, reports onloadAllImageFinish once. Each
 * queue and the bitmap map are guarded by their own monitor.
 */
package com.pelvetor.pdfreader.base;

import android.graphics.Bitmap;

import com.pelvetor.util.BitmapStorer;

import cx.hell.android.pdfview.PDF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PDFPageLoader {
	private static PDFPageLoader instance = null;
	private LoadImageCallBack loadImageCallBack = null;
	private Thread loadPDFThread = null;
	/**
	 * Set whenever a tile is processed and cleared once onloadAllImageFinish fires, so that
	 * callback fires once per burst of work.
	 */
	boolean startThisTurn = false;
	public HashMap<String, Bitmap> BOOK_TILES_IMG = new HashMap<String, Bitmap>();
	private ArrayList<PageTile> PoolToLoad = new ArrayList<PageTile>();
	private ArrayList<PageTile> PoolToPreLoad = new ArrayList<PageTile>();
	public PDF PDF_BOOK = null;
	/**
	 * Armed by startLoading; the next enqueue on either queue clears that queue and disarms the
	 * flag, so only the first queue touched after startLoading is emptied.
	 */
	private boolean startLoading = false;
	public ArrayList<PDFPage> BOOK = new ArrayList<PDFPage>();
	
	private PDFPageLoader()
	{
		// Background worker: renders queued tiles (or reads them from the disk cache) one at a time
		loadPDFThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// Work waits until a callback is set; the sizes are read without the queue
					// locks.
					if ((PoolToLoad.size() != 0 || PoolToPreLoad.size() != 0)
							&& loadImageCallBack != null) {
						startThisTurn = true;
						Bitmap bm = null;
						if (PoolToLoad.size() > 0) {
							PageTile pageTile;
							synchronized (PoolToLoad) {
								try {
									// Puts tiles in PageTile.compareTo order; a sort failure is
									// printed and the unsorted head is used.
									Collections.sort(PoolToLoad);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The tile stays queued while it is processed, so preperLoading's
								// contains check sees it until the removal below.
								pageTile = PoolToLoad.get(0);
							}
							if (pageTile == null)
								continue;
							final String tileName = pageTile.getTileName();
							if (BitmapStorer.isPDFCacheExists(tileName)) {
								bm = BitmapStorer.getPDFCache(tileName);
								synchronized (BOOK_TILES_IMG) {
									BOOK_TILES_IMG.put(tileName, bm);
								}
							} else {
								// Tiles with no size, or with no document loaded, are dropped
								// without a callback.
								if (pageTile.tilesW <= 0 || pageTile.tilesH <= 0 || PDF_BOOK == null) {
									synchronized (PoolToLoad) {
										PoolToLoad.remove(pageTile);
									}
									continue;
								}
								PDF.Size size;
								int[] pagebytes;
								if (pageTile.isCache) {
									// Cache tiles render at quarter scale: zoom, offsets and size
									// are all divided by 4; e.g. column 1, row 2, 480x400 at zoom
									// 1500 gives a 120x100 bitmap at zoom 375 from offset 120,200.
									System.currentTimeMillis();
									// cache tiles are rendered at a quarter of the size
									size = new PDF.Size(pageTile.tilesW / 4,
											pageTile.tilesH / 4);
									pagebytes = PDF_BOOK.renderPage(pageTile.pageNum,
											pageTile.zoomRate / 4,
											(pageTile.PageTileHorizontalIndex * PageTile.TITLE_MAX_WIDTH) / 4,
											(pageTile.PageTileVerticalIndex * PageTile.TITLE_MAX_HEIGHT) / 4, 0, false, false,
											size);
								} else {
									System.currentTimeMillis();
									size = new PDF.Size(pageTile.tilesW,
											pageTile.tilesH);
									pagebytes = PDF_BOOK.renderPage(pageTile.pageNum,
											pageTile.zoomRate,
											pageTile.PageTileHorizontalIndex * PageTile.TITLE_MAX_WIDTH,
											pageTile.PageTileVerticalIndex * PageTile.TITLE_MAX_HEIGHT, 0, false, false,
											size);
								}
								// If createBitmap throws NullPointerException, bm stays null, and
								// that null is still stored, saved and passed to the callback.
								try {
									bm = Bitmap.createBitmap(pagebytes,
											size.width, size.height,
											Bitmap.Config.RGB_565);
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
								synchronized (BOOK_TILES_IMG) {
									BOOK_TILES_IMG.put(tileName, bm);
								}
								BitmapStorer.savePDFCache(tileName, bm);
							}
							// Removed only after the bitmap is stored, so getTiles can already
							// find it when the tile leaves the queue.
							synchronized (PoolToLoad) {
								PoolToLoad.remove(pageTile);
							}
						} else if (PoolToPreLoad.size() > 0) {
							PageTile pageTile;
							synchronized (PoolToPreLoad) {
								// Checked again under the lock because the size test above ran
								// unlocked and release may have cleared the queue since.
								if (PoolToPreLoad.isEmpty())
									continue;
								pageTile = PoolToPreLoad.get(0);
							}
							if (pageTile == null)
								continue;
							final String tileName = pageTile.getTileName();
							if (BitmapStorer.isPDFCacheExists(tileName)) {
								bm = BitmapStorer.getPDFCache(tileName);
								synchronized (BOOK_TILES_IMG) {
									BOOK_TILES_IMG.put(tileName, bm);
								}
							} else {
								if (pageTile.tilesW <= 0
										|| pageTile.tilesH <= 0
										|| PDF_BOOK == null) {
									synchronized (PoolToPreLoad) {
										PoolToPreLoad.remove(pageTile);
									}
									continue;
								}
								PDF.Size size;
								int[] pagebytes;
								size = new PDF.Size(
										pageTile.tilesW / 4,
										pageTile.tilesH / 4);
								pagebytes = PDF_BOOK.renderPage(pageTile.pageNum,
										pageTile.zoomRate / 4,
										(pageTile.PageTileHorizontalIndex * PageTile.TITLE_MAX_WIDTH) / 4,
										(pageTile.PageTileVerticalIndex * PageTile.TITLE_MAX_HEIGHT) / 4, 0, false, false,
										size);
								bm = Bitmap.createBitmap(
										pagebytes, size.width,
										size.height, Bitmap.Config.ARGB_8888);
								synchronized (BOOK_TILES_IMG) {
									BOOK_TILES_IMG.put(tileName, bm);
								}
								BitmapStorer.savePDFCache(tileName, bm);
							}
							synchronized (PoolToPreLoad) {
								PoolToPreLoad.remove(pageTile);
							}
						}

						// Called for every tile taken from either queue, with null when no bitmap
						// was produced.
						loadImageCallBack.onloadImageFinish(bm);

					} else {
						try {
							Thread.sleep(122);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (loadImageCallBack != null && startThisTurn) {
							loadImageCallBack.onloadAllImageFinish();
							startThisTurn = false;
						}
					}
				}
			}
		});
		loadPDFThread.start();
	}
	
	/**
	 * The first call constructs the loader and starts its worker thread, which keeps running for
	 * the life of the process.
	 */
	public static PDFPageLoader getInstance()
	{
		if(instance == null)
			instance = new PDFPageLoader();
		return instance;
	}
	
	public void setLoadImageCallBack(LoadImageCallBack loadImageCallBack)
	{
		this.loadImageCallBack = loadImageCallBack;
	}
	
	public Bitmap getTiles(String tilesName)
	{
		synchronized (BOOK_TILES_IMG) {
			return BOOK_TILES_IMG.get(tilesName);
		}
	}
	
	/**
	 * Duplicates are checked with contains; PageTile does not override equals, so only the same
	 * object is rejected.
	 */
	public void preperLoading(PageTile pageTile)
	{
		synchronized (PoolToLoad) {
			if (startLoading) {
				PoolToLoad.clear();
			}
			startLoading = false;
			if (!PoolToLoad.contains(pageTile))
				PoolToLoad.add(pageTile);
		}
	}

	public void addPrePreperLoading(PageTile pageTile) {
		synchronized (PoolToPreLoad) {
			if (startLoading) {
				PoolToPreLoad.clear();
			}
			startLoading = false;
			if (!PoolToPreLoad.contains(pageTile))
				PoolToPreLoad.add(pageTile);
		}
	}

	/**
	 * Arms the flag only when the main queue holds tiles; the size is read without the lock.
	 */
	public void startLoading() {
		if(PoolToLoad.size() > 0)
		startLoading = true;
	}
	
	/**
	 * Requires PDF_BOOK to be set; fills each page's full size from the document, indexed by list
	 * position.
	 */
	public void initPageSizes(ArrayList<PDFPage> BOOK)
	{
		this.BOOK = BOOK;
		for (int i = 0; i < BOOK.size(); i++) {
			PDF.Size size = new PDF.Size();
			PDF_BOOK.getPageSize(i, size);
			BOOK.get(i).PageFullSize.init(0, 0, size.width, size.height);
		}
	}
	
	/**
	 * Drops the document and both queues and recycles all bitmaps; the worker thread keeps polling
	 * afterwards.
	 */
	public void release()
	{
		PDF_BOOK = null;
		PoolToLoad.clear();
		PoolToPreLoad.clear();
		clearBitmap();
	}
	
	/**
	 * Recycles every stored bitmap, so a bitmap obtained earlier from getTiles must not be drawn
	 * after this.
	 */
	public void clearBitmap()
	{
		synchronized(BOOK_TILES_IMG)
		{
			for (Iterator<Map.Entry<String, Bitmap>> iterator = BOOK_TILES_IMG.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, Bitmap> kv = iterator.next();
				Bitmap bm = kv.getValue();
				if(bm != null && !bm.isRecycled())
				{
					bm.recycle();
				}
			}
			BOOK_TILES_IMG.clear();
		}
	}
}
