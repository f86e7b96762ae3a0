/*
 * Turns raw MotionEvents into drag, pinch-scale and fling callbacks on a TouchListener.
 * onTouchEvent passes each event first to an Android ScaleGestureDetector, whose callback forwards
 * finite scale factors with the focus point, and then to handleTouch, which follows one active
 * pointer. handleTouch starts reporting drag deltas once the pointer has moved the system touch
 * slop from where it went down. On release it reports a fling if the tracked velocity reaches the
 * system minimum. lastX/lastY, dragging, the active pointer and the VelocityTracker persist across
 * calls, so events must arrive in gesture order starting with ACTION_DOWN.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class MoveGestureDetector {

    public final ScaleGestureDetector scaleDetector;
    public final float touchSlop;
    public final float minFlingVelocity;

    /**
     * -1 equals MotionEvent.INVALID_POINTER_ID, so the detector starts with no active pointer.
     */
    public int activePointerId = -1;
    /**
     * Index of the active pointer, recomputed at the end of every handleTouch call and so always
     * taken from the previous event when read.
     */
    public int pointerIndex = 0;

    public float lastX;
    public float lastY;
    public boolean dragging;
    public TouchListener listener;

    /**
     * Obtained on ACTION_DOWN and recycled and cleared on ACTION_UP or ACTION_CANCEL; it is null
     * between gestures, and every use checks for that.
     */
    public VelocityTracker velocityTracker;

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public MoveGestureDetector(Context context, TouchListener listener) {
        //加载配置
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled values are in pixels for this device's density, matching MotionEvent coordinates;
        // the fling threshold is in pixels per second.
        minFlingVelocity = (float) configuration.getScaledMinimumFlingVelocity();
        touchSlop = (float) configuration.getScaledTouchSlop();
        this.listener = listener;

        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false leaves the scale detector's base span in place, so the next
                // factor is measured across both steps.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;
                getListener(MoveGestureDetector.this).onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            // Returning true lets the detector go on to deliver onScale calls for this gesture.
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * The scale callback reads the public listener field at call time, so a listener assigned
     * later is the one called.
     */
    public static TouchListener getListener(MoveGestureDetector detector) {
        return detector.listener;
    }

    /**
     * If the cached index doesn't fit this event and getX throws, it falls back to the first
     * pointer's x.
     */
    public final float getActivePointerX(MotionEvent event) {
        try {
            return event.getX(pointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    public final float getActivePointerY(MotionEvent event) {
        try {
            return event.getY(pointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Every event reaches both detectors, so during a pinch the active finger's moves can
            // also produce drag callbacks.
            scaleDetector.onTouchEvent(event);
            return handleTouch(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    public final boolean handleTouch(MotionEvent event) {
        // Masking strips the pointer index bits, so ACTION_POINTER_UP matches whichever finger
        // lifted.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // lastX/lastY below are read with the index left from the previous event; the
                // fallback in getActivePointerX/Y covers an index that no longer fits.
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                this.lastX = this.getActivePointerX(event);
                this.lastY = this.getActivePointerY(event);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = this.getActivePointerX(event);
                final float y = this.getActivePointerY(event);
                final float dx = x - lastX;
                final float dy = y - lastY;
                // Until dragging starts, lastX/lastY stay at the down position. Example with slop
                // 8: down at (100,100), a move to (103,104) gives distance 5 and is ignored; a
                // move to (106,108) gives distance 10, so onDrag(6,8) fires.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // Each reported step then advances lastX/lastY, so the deltas add up to the total
                // movement; the tracker records only these moves.
                if (dragging) {
                    //回调
                    listener.onDrag(dx, dy);
                    this.lastX = x;
                    this.lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);

                    }

                }
                break;

            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (dragging && (this.velocityTracker != null)) {
                    this.lastX = this.getActivePointerX(event);
                    this.lastY = this.getActivePointerY(event);
                    this.velocityTracker.addMovement(event);
                    // 1000 gives velocity in pixels per second, the unit of minFlingVelocity.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    final float vX = this.velocityTracker.getXVelocity();
                    final float vY = this.velocityTracker.getYVelocity();

                    // Either axis reaching the threshold is enough: with a threshold of 50,
                    // velocities (-60, 10) qualify and onFling receives (60, -10).
                    if((Math.max(Math.abs(vX), Math.abs(vY)) >= this.minFlingVelocity)) {
                        this.listener.onFling(this.lastX, this.lastY, -vX, -vY);
                    }
                }
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            // When the active finger lifts, the other of the first two pointers takes over and
            // lastX/lastY move to it, so the next delta is measured from the new finger.
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }

        // With no active pointer after UP or CANCEL, pointer id 0 is looked up instead;
        // findPointerIndex returns -1 when no pointer has that id.
        final int pointerIdentity;
        if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
            pointerIdentity = activePointerId;
        } else {
            pointerIdentity = 0;
        }
        pointerIndex = event.findPointerIndex(pointerIdentity);
        return true;
    }

}
