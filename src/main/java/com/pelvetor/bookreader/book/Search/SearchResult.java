/*
 * Holds one search hit: a location to jump to, a location from which to continue searching, a text
 * excerpt and the span of the match inside that excerpt. Plain getters and setters expose each
 * field.
 */
package com.pelvetor.bookreader.book.Search;

import com.pelvetor.bookreader.book.DocinLocation;

public class SearchResult {
	//only used to locate
	DocinLocation location;
	//used to search next item after this item
	DocinLocation nextSearchLocation = null;
	/**
	 * Text excerpt shown for the hit; the highlight indices refer to positions in this string.
	 */
	String conteString;
	/**
	 * Offset of the first matched character within conteString.
	 */
	int startHighlightIndex;
	/**
	 * Offset just past the last matched character, which is the start offset plus the keyword
	 * length.
	 */
	int stopHighlightIndex;
	public SearchResult(DocinLocation location, DocinLocation nextSearchLocation, String conteString, int startHighlightIndex, int stopHighlightIndex) {
		this.location = location;
		this.nextSearchLocation = nextSearchLocation;
		this.conteString = conteString;
		this.startHighlightIndex = startHighlightIndex;
		this.stopHighlightIndex = stopHighlightIndex;
	}
	@Override
	public String toString() {
		// Produces "excerpt:start:stop" for logging.
		return conteString+":"+startHighlightIndex+":"+stopHighlightIndex;
	}
	public DocinLocation getLocation() {
		return location;
	}

	public void setLocation(DocinLocation location) {
		this.location = location;
	}

	public DocinLocation getNextSearchLocation() {
		return nextSearchLocation;
	}

	public void setNextSearchLocation(DocinLocation nextSearchLocation) {
		this.nextSearchLocation = nextSearchLocation;
	}

	public String getConteString() {
		return conteString;
	}

	public void setConteString(String conteString) {
		this.conteString = conteString;
	}

	public int getStartHighlightIndex() {
		return startHighlightIndex;
	}

	public void setStartHighlightIndex(int startHighlightIndex) {
		this.startHighlightIndex = startHighlightIndex;
	}

	public int getStopHighlightIndex() {
		return stopHighlightIndex;
	}

	public void setStopHighlightIndex(int stopHighlightIndex) {
		this.stopHighlightIndex = stopHighlightIndex;
	}

	
}
