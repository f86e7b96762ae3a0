/*
 * One rectangle of a page grid at a given zoom, with its index and the grid's counts. Its name
 * serves as both the in-memory map key and the disk cache key. compareTo sets the order in which
 * the loader serves queued tiles. The static maximum sizes are shared by PDFPage grids and by
 * render offsets, which are index times maximum.
 */
package com.pelvetor.pdfreader.base;

public class PageTile implements Comparable<PageTile>{
	/**
	 * Mutable statics; changing them alters every grid built and every render offset computed
	 * afterwards.
	 */
	public static int TITLE_MAX_WIDTH = 480;
	public static int TITLE_MAX_HEIGHT = 400;
	public int tilesW;
	public int tilesH;
	public int tilesL;
	public int tilesT;
	public int zoomRate;
	public int pageNum;
	public int PageTileHorizontalIndex;
	public int PageTileVerticalIndex;
	/**
	 * Built on first use; an empty string means not yet computed.
	 */
	private String TileName = "";
	public int PageTileHorizontalCount;
	public int PageTileVerticalCount;
	public boolean isCache = false;
	
	public PageTile(int pageNum,int PageTileHorizontalIndex, int PageTileVerticalIndex, int PageTileHorizontalCount, int PageTileVerticalCount,int tilesW,int tilesH,int zoomRate,boolean isCache)
	{
		this.pageNum = pageNum;
		this.PageTileHorizontalIndex = PageTileHorizontalIndex;
		this.PageTileVerticalIndex = PageTileVerticalIndex;
		this.PageTileHorizontalCount = PageTileHorizontalCount;
		this.PageTileVerticalCount = PageTileVerticalCount;
		this.tilesW = tilesW;
		this.tilesH = tilesH;
		this.zoomRate = zoomRate;
		this.isCache = isCache;
	}
	
	public String getTileName()
	{
		if(TileName.equals("")) 
		{
			TileName = PageTile.getTileName(pageNum,PageTileHorizontalIndex,PageTileVerticalIndex,PageTileHorizontalCount,PageTileVerticalCount,zoomRate,isCache);
		}
		return TileName;
	}
	
	/**
	 * E.g. page 2, column 1 of 3, row 0 of 4, zoom 1500, not cache gives
	 * "Tile_2[1_3,0_4]1500false"; counts and zoom keep different grids from sharing keys.
	 */
	public static String getTileName(int pageNum,int PageTileHorizontalIndex, int PageTileVerticalIndex, int PageTileHorizontalCount, int PageTileVerticalCount,int zoomRate,boolean isCache)
	{
		String tileNameString = "";
		try {
			tileNameString = "Tile_" + pageNum + "["
					+ PageTileHorizontalIndex + "_" + PageTileHorizontalCount
					+ "," + PageTileVerticalIndex + "_" + PageTileVerticalCount
					+ "]" + zoomRate + isCache;
		} catch (StackOverflowError e) {
		}
		return tileNameString;
	}

	@Override
	public int compareTo(PageTile another) {
		// order by page, then cache tiles first, then by zoom rate, row and column
		int compareRet = -1;
		if(pageNum != another.pageNum)
		{
			compareRet = pageNum - another.pageNum;
			return compareRet;
		}
		if(isCache && !another.isCache)
		{
			compareRet = -1;
			return compareRet;
		}
		if(!isCache && another.isCache)
		{
			compareRet = 1;
			return compareRet;
		}
		// Packs zoom, row and column into one number, e.g. zoom 1500, row 2, column 1 gives
		// 15000201.
		long thisCom = this.zoomRate * 10000
				+ this.PageTileVerticalIndex * 100
				+ this.PageTileHorizontalIndex * 1;
		long thatCom = another.zoomRate * 10000
				+ another.PageTileVerticalIndex * 100
				+ another.PageTileHorizontalIndex * 1;
		if(thisCom > thatCom)
		{
			compareRet = 1;
			return compareRet;
		}
		// Equal numbers compare as 0; any smaller number falls through to -1.
		if(thisCom >= thatCom)
		{
			compareRet = 0;
			return compareRet;
		}
		return compareRet;
	}
	
	@Override
	protected PageTile clone() {
		return new PageTile(pageNum,PageTileHorizontalIndex,PageTileVerticalIndex,PageTileHorizontalCount,PageTileVerticalCount,tilesW,tilesH,zoomRate,isCache);
	}

}
