/*
 * Callback contract for four reader gestures: single tap, scroll, long press and fling. Each
 * receives a position or touch tracker, the page index and an offset, and returns a boolean.
 */
package com.pelvetor.bookreader.readview;

import com.pelvetor.gesture.TouchTracker;

public interface GestureListener {

    boolean onSingleTap(float x, float y, int page, float xOffset);

    boolean onScroll(TouchTracker tracker, int page, int action, float xOffset);

    boolean onLongPress(TouchTracker tracker, int page, int action,
                        float yOffset);

    boolean onFling(int x, int y, int page, int action, float yOffset);



}
