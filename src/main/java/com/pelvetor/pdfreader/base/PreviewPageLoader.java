/*
 * Keeps small preview bitmaps for the pages on screen and fills them on a background thread that
 * the singleton's constructor starts. The UI reports the visible range through
 * setCurrentShowingPageState. The worker then steps currentParsePageIndex from the range start
 * toward start plus size. On each pass it first evicts and recycles map entries outside the range,
 * then takes one page's bitmap from the file cache or renders and saves it, stores it and hands it
 * to the callback. In bookmark mode the range and the index are positions in bookMarkPage, mapped
 * to real page numbers.
 */
package com.pelvetor.pdfreader.base;

import android.graphics.Bitmap;

import com.pelvetor.util.BitmapStorer;

import cx.hell.android.pdfview.PDF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 预览页面缓存器
 * 1.根据是否收藏处理现在呈现的图片
 * 2.加载页面到缓存和沿着翻页趋势提前解析未出现的页面使其放入缓存
 * 3.当页面出现时对需要显示的页面进行解析返回处理bitmap
 * 4.管理缓存的页面
 * 5.管理PDF解析的页面
 */
public class PreviewPageLoader {
	
	
	/**
	 * Preview width in pixels; the render zoom is derived so that a page's full width maps onto
	 * it.
	 */
	public static final int PRE_PAGE_W = 200;
	public static final int SHOW_ALL = 0;
	public static final  int SHOW_BOOKMRK = 1;
	protected static final int PAGE_MAX_HEIGHT = 300;
	
	private static PreviewPageLoader instance = null;
	private LoadImageCallBack loadImageCallBack = null;
	private Thread loadPDFThread = null;
	
	//页面展示方式
	public int ShowMode = SHOW_ALL;
	//如果收藏上则只加载收藏了的页面
	public ArrayList<Integer> bookMarkPage = new ArrayList<Integer>();
	//页码和页码bitmap
	public HashMap<Integer, Bitmap> priveViewPages = new HashMap<Integer, Bitmap>();
	//正在显示的页面信息
	private Integer showStartPage = 0;//目前出现在屏幕上页面的开始页
	/**
	 * In bookmark mode showStartPage and showPageSize count positions in bookMarkPage, not page
	 * numbers.
	 */
	private Integer showPageSize   = 0;//目前出现在屏幕上页面的总数
	
	//正在处理PDF解析的页码(处理页码的标准,如果没有收藏则按顺序处理,如果有收藏则只处理收藏了的页面)
	public Integer currentParsePageIndex = 0;
	
	
	
	//单例模式
    private PreviewPageLoader(){
    	loadPDFThread = new Thread(new Runnable() {
			public void run() {
				// Loops for the life of the process; when there is nothing left to parse, no
				// callback or no open PDF, it sleeps 122 ms and checks again.
				while(true){		
					/**
					 * 1.现在缓存的不需要做任何事并且要缓存的页码小于总量
					 * 2.尚未设置回调
					 * 3.书籍不处理
					 */
					if (currentParsePageIndex < showStartPage + showPageSize
							&& loadImageCallBack != null
							&& PDFPageLoader.getInstance().PDF_BOOK != null){
						
						Bitmap bm = null;
						//删除多余的bitmap并回收
						synchronized (priveViewPages) {
							Iterator<Map.Entry<Integer, Bitmap>> iter = priveViewPages.entrySet().iterator();
							ArrayList<Integer> needToDel = new ArrayList<Integer>();
								if(ShowMode == SHOW_ALL){
									//显示全部书籍页面
									while (iter.hasNext()) {
										Map.Entry<Integer, Bitmap> entry = iter.next();
										Integer key = entry.getKey();
										// Keeps keys from start to start plus size inclusive, one
										// page beyond the visible count; e.g. start 5, size 4
										// keeps pages 5 to 9.
										if(key >= showStartPage 
												&& key <= showStartPage + showPageSize){
											//不需要删除
										}else{
											//需要删除
											needToDel.add(key);
										}
									}
								}else{
									//显示书签页面
									while (iter.hasNext()) {
										Map.Entry<Integer, Bitmap> entry = iter.next();
										Integer key = entry.getKey();
										// Bounds are the page numbers at the first and last
										// visible bookmark positions, so any cached page numbered
										// within that span is kept.
										if(key >= bookMarkPage.get(showStartPage) 
												&& key <= bookMarkPage.get(showStartPage + showPageSize - 1)){
											//不需要删除
										}else{
											//需要删除
											needToDel.add(key);
										}
									}
								}
							
							// Removal runs after iteration so the map is not changed while its
							// iterator is in use; removed bitmaps are recycled to free their pixel
							// memory.
							for(int i = 0;i < needToDel.size();i++){
								Bitmap bmnew = priveViewPages.remove(needToDel.get(i));
								if(bmnew != null && !bmnew.isRecycled()){
									bmnew.recycle();
								}
							}
						}	
						
						//PDFBOOK 获取Bitmap
						synchronized (priveViewPages) {
							//根据现在的阅读情况,找到真正要处理的页码
							int paresPageNum = currentParsePageIndex;
							
							if(ShowMode == SHOW_BOOKMRK && currentParsePageIndex < bookMarkPage.size()){
								paresPageNum = bookMarkPage.get(currentParsePageIndex);
							}
							
							// A page already in the map is neither rendered nor reported again;
							// only the index advances.
							if(priveViewPages.get(paresPageNum) == null){
								String fileName = getPreviewCacheName(paresPageNum);
								if(!BitmapStorer.isPDFCacheExists(fileName)){
									PDF.Size realSize = new PDF.Size();
									try{
										realSize.height = PDFPageLoader.getInstance().BOOK.get(paresPageNum).PageFullSize.H;
										realSize.width = PDFPageLoader.getInstance().BOOK.get(paresPageNum).PageFullSize.W;
										//根据规定的大小来定义一个放大值
										int zoomRate = (int) ((float)(PRE_PAGE_W*1000)/realSize.width);
										//假如高是0就算了
										if(realSize.height <= 0){
											// The index is advanced before continue, so the page
											// is skipped on the next pass.
											currentParsePageIndex ++;
											continue;
										}
										// zoomRate is per thousand: a 600-wide page gives
										// 200000/600 = 333, so a height of 800 gives 266, under
										// the cap, and a height of 1000 gives 333, clamped to 300.
										int hei = Math.min((int)((float)realSize.height * zoomRate / 1000),PAGE_MAX_HEIGHT);
										PDF.Size size = new PDF.Size(PRE_PAGE_W,hei);
										
										// The rendered pixel array, sized to size, becomes an
										// ARGB_8888 bitmap saved under the page's cache name, so
										// later passes load it instead of rendering.
										int[] pagebytes = PDFPageLoader.getInstance().PDF_BOOK.renderPage(paresPageNum, zoomRate, 0,0, 0, false, false,size);
										bm = Bitmap.createBitmap(pagebytes,size.width, size.height, Bitmap.Config.ARGB_8888);
										BitmapStorer.savePDFCache(fileName, bm);
									}catch(Exception e){
										e.printStackTrace();
										// As above, a failed render advances the index and the
										// page is skipped.
										currentParsePageIndex ++;
										continue;
									}
								}else{
									bm = BitmapStorer.getPDFCache(fileName);
								}
								
								priveViewPages.put(paresPageNum, bm);
								// The callback gets the position index and the real page number,
								// which differ only in bookmark mode; it runs on the worker thread
								// while the lock is held.
								loadImageCallBack.onloadPreViewImageFinish(currentParsePageIndex,paresPageNum, bm);
							}
							currentParsePageIndex ++;
						}
					}else{//睡眠
						try {
							Thread.sleep(122);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
    	loadPDFThread.start();
    }
	
	/**
	 * The first call creates the loader and so starts its worker thread.
	 */
	public static PreviewPageLoader getInstance(){
		if(instance == null){
			instance = new PreviewPageLoader();
		}
		return instance;
	}
	

	/**
	 * 设置缓存器回调
	 * @param loadImageCallBack
	 */
	public void setLoadImageCallBack(LoadImageCallBack loadImageCallBack) {
		this.loadImageCallBack = loadImageCallBack;
	}
	
	/**
	 * 目前屏幕上页面展示状态
	 * @param startPage
	 * @param pageSize
	 */
	public void setCurrentShowingPageState(int startPage,int pageSize){
		// The index is rewound only when the start changes, so a new size with the same start
		// continues from where parsing had reached.
		synchronized (priveViewPages) {
			if(showStartPage != startPage){
				currentParsePageIndex = startPage;
			}
			showStartPage = startPage;
			showPageSize = pageSize;
		}
	}
	
	/**
	 * 获取缓存名
	 * @param page
	 * @return
	 */
	public static String getPreviewCacheName(int page){
		return "PREVIEW_"+page;
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		
		// Zeroing the range makes the worker's condition false (0 < 0), so it only sleeps until a
		// new range is set.
		synchronized (priveViewPages) {
			priveViewPages.clear();
			showStartPage = 0;
			showPageSize = 0;
			currentParsePageIndex = 0;
		}
		
	}

	
	public void clearBitmap(){
	}
}
