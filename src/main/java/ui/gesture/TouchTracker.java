package ui.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Records the movement of one touch gesture for the page view: the current point (x, y and
 * lastX, lastY), the distance from the down point (deltaX, deltaY; totalDx) and the velocity.
 * Subclasses feed every event through onTouch, which calls track first.
 */
public class TouchTracker {

    public float x, y, lastX, lastY, deltaX, deltaY, totalDx, velocityX, velocityY;
    protected float downX, downY;
    private VelocityTracker velocityTracker;

    protected void track(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                deltaX = 0;
                deltaY = 0;
                totalDx = 0;
                velocityX = 0;
                velocityY = 0;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                deltaX = event.getX() - downX;
                deltaY = event.getY() - downY;
                totalDx = deltaX;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, 6000);
                    velocityX = velocityTracker.getXVelocity();
                    velocityY = velocityTracker.getYVelocity();
                }
                break;
        }
        x = event.getX();
        y = event.getY();
        lastX = x;
        lastY = y;
    }

    public boolean onTouch(MotionEvent event) {
        track(event);
        return false;
    }
}
