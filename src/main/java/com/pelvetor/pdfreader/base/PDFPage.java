/*
 * Holds one page's full and current sizes and divides them into a grid of fixed-size tiles, keyed
 * by PageTile names. resetTiles builds the main grid from the current size at zoomRate.
 * initPreViewTiles builds a separate preview grid from the full size scaled by fullScreenRate. The
 * two ByRect lookups turn a pixel rectangle into grid indices and rebuild keys from the counts and
 * zoom saved by the matching build call. A lookup therefore finds tiles only if zoomRate or
 * fullScreenRate has not changed since that grid was built.
 */
package com.pelvetor.pdfreader.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PDFPage{
	private int pageNum = 0;
	/**
	 * Zoom in thousandths of the full size, so 1500 means 1.5x; it is part of every main tile key.
	 */
	public int zoomRate = 0;
	/**
	 * Scale applied to the full size for preview tiles; its thousandths value goes into each
	 * preview tile key.
	 */
	private float fullScreenRate = 1.f;
	public MMRect PageCurrentSize;
	public MMRect PageFullSize;
	private float thisTimeZoomRate = 1.f;
	public boolean HasTiles = false;
	public boolean HasPreViewTiles = false;
	/**
	 * Main tiles keyed by PageTile.getTileName; preview tiles live in their own map with isCache
	 * set.
	 */
	HashMap<String, PageTile> PageTiles = new HashMap<String, PageTile>();
	HashMap<String, PageTile> PreViewTiles = new HashMap<String, PageTile>();
	/**
	 * Column and row counts of the main grid set by resetTiles; WPC and HPC below are the preview
	 * grid's counts from initPreViewTiles; all four are reused to rebuild lookup keys.
	 */
	int WC;
	int HC;
	int WPC;
	int HPC;
	
	public PDFPage(int pageNum)
	{
		this.pageNum = pageNum;
		PageCurrentSize = new MMRect();
		PageFullSize = new MMRect();
	}
	
	public void setZoomRate(int zoomRate)
	{
		this.zoomRate = zoomRate;
	}
	
	public float getFullScreenRate() {
		return fullScreenRate;
	}
	public void setFullScreenRate(float fullScreenRate) {
		this.fullScreenRate = fullScreenRate;
	}
	
	/**
	 * Scales the current size by the factor, truncating back to whole pixels, then derives
	 * zoomRate from the height ratio only; e.g. full H 1000, current H 1000, factor 1.5 gives H
	 * 1500 and zoomRate 1500.
	 */
	public void zoomSize(float zoomRate)
	{
		this.PageCurrentSize.H *= zoomRate;
		this.PageCurrentSize.W *= zoomRate;
		this.zoomRate = (int) ((float)this.PageCurrentSize.H / (float)PageFullSize.H * 1000);
	}

	/**
	 * Converts the stored thousandths back to a factor, e.g. 1500 gives 1.5.
	 */
	public float getZoomRate()
	{
		return zoomRate / 1000.f;
	}
	
	public void resetTiles()
	{
		// Old tiles are dropped because their keys carry the previous zoom and counts and would
		// never be looked up again.
		PageTiles.clear();
		// Ceiling division: width 1000 with 480-pixel tiles gives 1000/480 = 2 remainder 40, so WC
		// is 3.
		WC = (PageCurrentSize.W % PageTile.TITLE_MAX_WIDTH == 0) ? (PageCurrentSize.W / PageTile.TITLE_MAX_WIDTH) : (PageCurrentSize.W / PageTile.TITLE_MAX_WIDTH + 1);
		HC = (PageCurrentSize.H % PageTile.TITLE_MAX_HEIGHT == 0) ? (PageCurrentSize.H / PageTile.TITLE_MAX_HEIGHT) : (PageCurrentSize.H / PageTile.TITLE_MAX_HEIGHT + 1);
		for (int i = 0; i < HC; i++) {
			for (int j = 0; j < WC; j++) {
				final String storeKey = PageTile.getTileName(pageNum,j,i,WC,HC,zoomRate,false);
				int w = PageTile.TITLE_MAX_WIDTH;
				int h = PageTile.TITLE_MAX_HEIGHT;
				// The last column takes the leftover width, 40 in the example above; inner tiles
				// keep the maximum size.
				if (j == (WC - 1) && WC != 1 && PageCurrentSize.W % PageTile.TITLE_MAX_WIDTH != 0) {
					w = PageCurrentSize.W % PageTile.TITLE_MAX_WIDTH;
				}
				if (i == (HC - 1) && HC != 1 && PageCurrentSize.H % PageTile.TITLE_MAX_HEIGHT != 0) {
					h = PageCurrentSize.H % PageTile.TITLE_MAX_HEIGHT;
				}
				final PageTile tile = new PageTile(pageNum, j, i,
						WC, HC, w, h,zoomRate,false);
				PageTiles.put(storeKey, tile);
			}
		}
		HasTiles = true;
	}
	
	public void initPreViewTiles()
	{
		// The preview width and height are the full size times fullScreenRate, truncated to int
		// before dividing into tiles.
		WPC = ((int) (PageFullSize.W * fullScreenRate) % PageTile.TITLE_MAX_WIDTH == 0) ? ((int) (PageFullSize.W * fullScreenRate) / PageTile.TITLE_MAX_WIDTH)
				: ((int) (PageFullSize.W * fullScreenRate)/ PageTile.TITLE_MAX_WIDTH + 1);
		HPC = ((int) (PageFullSize.H * fullScreenRate) % PageTile.TITLE_MAX_HEIGHT == 0) ? ((int) (PageFullSize.H * fullScreenRate) / PageTile.TITLE_MAX_HEIGHT)
				: ((int) (PageFullSize.H * fullScreenRate) / PageTile.TITLE_MAX_HEIGHT + 1);
		for (int i = 0; i < HPC; i++) {
			for (int j = 0; j < WPC; j++) {
				final String storeKey = PageTile.getTileName(pageNum,j,i,WPC,HPC,(int) (fullScreenRate * 1000),true);
				int w = PageTile.TITLE_MAX_WIDTH;
				int h = PageTile.TITLE_MAX_HEIGHT;
				if (j == (WPC - 1) && WPC != 1 && (int) (PageFullSize.W * fullScreenRate) % PageTile.TITLE_MAX_WIDTH != 0) {
					w = (int) (PageFullSize.W * fullScreenRate) % PageTile.TITLE_MAX_WIDTH;
				}
				if (i == (HPC - 1) && HPC != 1 && (int) (PageFullSize.H * fullScreenRate) % PageTile.TITLE_MAX_HEIGHT != 0) {
					h = (int) (PageFullSize.H * fullScreenRate) % PageTile.TITLE_MAX_HEIGHT;
				}
				final PageTile tile = new PageTile(pageNum, j, i,
						WPC, HPC, w, h,(int) (fullScreenRate * 1000),true);
				PreViewTiles.put(storeKey, tile);
			}
		}
		HasPreViewTiles = true;
	}
	
	public ArrayList<PageTile> getTilesByRect(int startX,int startY,int endX,int endY)
	{
		ArrayList<PageTile> pageTiles = new ArrayList<PageTile>();
		// The start index rounds down and the end index rounds up, and both loops are inclusive;
		// e.g. startX 500 and endX 960 give columns 1 to 2.
		final int startRX = startX / PageTile.TITLE_MAX_WIDTH;
		final int startRY = startY / PageTile.TITLE_MAX_HEIGHT;
		final int endRX = (endX % PageTile.TITLE_MAX_WIDTH == 0) ? (endX / PageTile.TITLE_MAX_WIDTH) : (endX / PageTile.TITLE_MAX_WIDTH + 1);
		final int endRY = (endY % PageTile.TITLE_MAX_HEIGHT == 0) ? (endY / PageTile.TITLE_MAX_HEIGHT) : (endY / PageTile.TITLE_MAX_HEIGHT + 1);
		for (int i = startRY; i <= endRY; i++) {
			for (int j = startRX; j <= endRX; j++) {
				String key = PageTile.getTileName(pageNum, j, i, WC, HC,zoomRate,false);
				PageTile tile = PageTiles.get(key);
				// Indices outside the built grid produce keys absent from the map and are skipped
				// here.
				if (null != tile)
					pageTiles.add(tile);
			}
		}
		return pageTiles;
	}
	
	public ArrayList<PageTile> getPreViewTilesByRect(int startX,int startY,int endX,int endY)
	{
		ArrayList<PageTile> pageTiles = new ArrayList<PageTile>();
		final int startRX = startX / PageTile.TITLE_MAX_WIDTH;
		final int startRY = startY / PageTile.TITLE_MAX_HEIGHT;
		final int endRX = (endX % PageTile.TITLE_MAX_WIDTH == 0) ? (endX / PageTile.TITLE_MAX_WIDTH) : (endX / PageTile.TITLE_MAX_WIDTH + 1);
		final int endRY = (endY % PageTile.TITLE_MAX_HEIGHT == 0) ? (endY / PageTile.TITLE_MAX_HEIGHT) : (endY / PageTile.TITLE_MAX_HEIGHT + 1);
		for (int i = startRY; i <= endRY; i++) {
			for (int j = startRX; j <= endRX; j++) {
				String key = PageTile.getTileName(pageNum, j, i, WPC, HPC,(int) (fullScreenRate * 1000),true);
				PageTile tile = PreViewTiles.get(key);
				if (null != tile)
					pageTiles.add(tile);
			}
		}
		return pageTiles;
	}

	@Override
	public String toString() {
		return "Page," + pageNum + "," + zoomRate;
	}

	public String getCacheName()
	{
		return "Page," + pageNum + "," + zoomRate;
	}
	
	/**
	 * Strips everything from the last '.' and returns the third comma field, e.g.
	 * "Page,3,1500.ext" gives 1500; a name without '.' makes substring throw.
	 */
	public static int getZoomRateByCacheName(String cacheName)
	{
		final String[] s = cacheName.substring(0,cacheName.lastIndexOf('.')).split(",");
		final String zoomRateString = s[2];
		return Integer.parseInt(zoomRateString);
	}

	public float getThisTimeZoomRate() {
		return thisTimeZoomRate;
	}

	public void setThisTimeZoomRate(float thisTimeZoomRate) {
		this.thisTimeZoomRate = thisTimeZoomRate;
	}
	
	@Override
	protected PDFPage clone() {
		final PDFPage page = new PDFPage(pageNum);
		page.zoomRate = zoomRate;
		page.fullScreenRate = fullScreenRate;
		page.PageCurrentSize = PageCurrentSize.clone();
		page.PageFullSize = PageFullSize.clone();
		page.thisTimeZoomRate = thisTimeZoomRate;
		page.HasTiles = HasTiles;
		page.HasPreViewTiles = HasPreViewTiles;
		page.PageTiles = new HashMap<String, PageTile>();
		page.PreViewTiles = new HashMap<String, PageTile>();
		for(Iterator<Map.Entry<String, PageTile>> PageTilesiterator = PageTiles.entrySet().iterator();PageTilesiterator.hasNext();){
			Map.Entry<String, PageTile> kv = PageTilesiterator.next();
			page.PageTiles.put(kv.getKey(), kv.getValue().clone());
		}
		for(Iterator<Map.Entry<String, PageTile>> PreViewTilesiterator = PreViewTiles.entrySet().iterator();PreViewTilesiterator.hasNext();){
			Map.Entry<String, PageTile> kv = PreViewTilesiterator.next();
			page.PreViewTiles.put(kv.getKey(), kv.getValue().clone());
		}
		page.WC = WC;
		page.HC = HC;
		page.WPC = WPC;
		page.HPC = HPC;
		return page;
	}
	
}
