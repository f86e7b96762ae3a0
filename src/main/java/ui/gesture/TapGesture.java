/*
 * Passes each event to track and then to a GestureDetector, whose single-tap-up callback forwards
 * to the listener.
 */
package ui.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Reports single taps; x and y hold the tap point. */
public class TapGesture extends TouchTracker {

    public interface TapListener {
        boolean onTap(TapGesture gesture);
    }

    private final GestureDetector detector;
    private final TapListener listener;

    public TapGesture(Context context, TapListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return TapGesture.this.listener.onTap(TapGesture.this);
            }
        });
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Tracking comes first, so the listener reads this event's point in x and y.
        track(event);
        return detector.onTouchEvent(event);
    }
}
