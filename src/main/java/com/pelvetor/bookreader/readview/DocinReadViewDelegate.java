/*
 * Gesture callbacks for the reading view: scroll, tap with a count, and long press, each returning
 * a boolean.
 */
package com.pelvetor.bookreader.readview;

import com.pelvetor.gesture.DocinGesture;

public interface DocinReadViewDelegate {
	
	public boolean onScroll(DocinGesture type, int x, int y);
	
	public boolean onTap(float x, float y, int count);
	
	public boolean onLongPress(DocinGesture type, int x, int y);
	
}
