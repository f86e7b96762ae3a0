/*
 * Contract for a keyword search that reports each result and its progress through a SearchListener
 * callback. The state argument takes one of the constants begin, searching, endOfLimit, endOfBook
 * or endOfChapter.
 */
package com.pelvetor.bookreader.book.Search;

import com.pelvetor.bookreader.book.DocinLocation;

public interface SearchInBook {
	public static final int begin = 0;
	public static final int searching = 1;	
	public static final int endOfLimit = 2;
	public static final int endOfBook = 3;
	public static final int endOfChapter = 4;
	
	void startSearch(String keyWord, DocinLocation startSearchLocation,
			int limitCount, SearchListener listener);

	
	public interface SearchListener{
		public void didSearchedCallBack(SearchResult searchResult, int state);
	}
	
}
