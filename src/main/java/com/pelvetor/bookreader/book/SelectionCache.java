/*
 * Holds a selected highlight and its rectangles; setting a new highlight discards the old
 * rectangles.
 */
package com.pelvetor.bookreader.book;

import android.graphics.Rect;

import java.util.ArrayList;

public class SelectionCache {
	private Highlight digest;
	private ArrayList<Rect> highlightRects;
	
	public SelectionCache() {
		
	}
	
	public void setDigest(Highlight d) {
		this.digest = d;
		highlightRects = null;
	}
}
