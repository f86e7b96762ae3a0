/*
 * Turns the platform GestureDetector's scroll callbacks into a three-step scroll report, and
 * remembers across one gesture whether the listener handled any move. onTouch updates the
 * TouchTracker fields first and then feeds the detector, whose onScroll drives onScrollStart and
 * steps 0 and 1. onTouch itself sends step 2 on lift or cancel and resets the per-gesture flags.
 */
package ui.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a scroll: onScrollStart once when the finger starts to move (its answer is kept as
 * isStarted()), then onScrollUpdate with 0 at the start, 1 for each move and 2 when the finger
 * lifts.
 */
public class ScrollGesture extends TouchTracker {

    public interface ScrollListener {
        boolean onScrollStart(ScrollGesture gesture);

        boolean onScrollUpdate(ScrollGesture gesture, int action);
    }

    private final GestureDetector detector;
    private final ScrollListener listener;
    /**
     * Set when onScrollStart has run in the current gesture, so the start is reported once per
     * gesture.
     */
    private boolean scrolling;
    private boolean started;
    /**
     * Latches true once any step-1 answer is true and stays true until lift; onTouch returns it.
     */
    private boolean handled;

    public ScrollGesture(Context context, ScrollListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean result;
                if (!scrolling) {
                    scrolling = true;
                    started = ScrollGesture.this.listener.onScrollStart(ScrollGesture.this);
                    // The answer to step 0 is ignored; only step-1 answers count toward handled.
                    ScrollGesture.this.listener.onScrollUpdate(ScrollGesture.this, 0);
                }
                result = ScrollGesture.this.listener.onScrollUpdate(ScrollGesture.this, 1);
                if (result) {
                    handled = true;
                }
                return result;
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Runs before the detector, so the listener reads this event's deltaX, deltaY and
        // velocity.
        track(event);
        detector.onTouchEvent(event);
        // For example, a move answered true and a later move answered false: handled stays true,
        // so onTouch keeps returning true.
        boolean result = handled;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    result = listener.onScrollUpdate(this, 2);
                }
                scrolling = false;
                // Cleared only after step 2 has been sent, so the listener still sees isStarted()
                // during step 2.
                started = false;
                handled = false;
                break;
        }
        return result;
    }
}
