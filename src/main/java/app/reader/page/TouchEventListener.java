/*
 * Callbacks for touch down, move and up on a display id, and for the start of a scroll. Each
 * callback returns a boolean result. The position parameters mix int and float types.
 */
package app.reader.page;

import ui.gesture.TouchTracker;

public interface TouchEventListener {
    public boolean onTouchDown(TouchTracker event, int displayId, int xp, float yp);
    public boolean onTouchMove(TouchTracker event, int displayId, int xp, float yp);
    public boolean onTouchUp(int displayId, int xp, int yp, int xv, float yv);
    public boolean onScrollStart(float deltaX, float deltaY, int direction, float distanceMoved);
}
