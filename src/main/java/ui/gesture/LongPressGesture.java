package ui.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a long press and the moves after it: step 0 when the press is recognised, 1 for each
 * move, 2 when the finger lifts. Events are consumed while a long press is going on.
 */
public class LongPressGesture extends TouchTracker {

    public interface LongPressListener {
        boolean onLongPressStep(TouchTracker tracker, int action);
    }

    private final GestureDetector detector;
    private final LongPressListener listener;
    private boolean pressed;

    public LongPressGesture(Context context, LongPressListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                pressed = LongPressGesture.this.listener.onLongPressStep(LongPressGesture.this, 0);
            }
        });
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        track(event);
        detector.onTouchEvent(event);
        boolean result = pressed;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    result = listener.onLongPressStep(this, 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    result = listener.onLongPressStep(this, 2);
                }
                pressed = false;
                break;
        }
        return result;
    }
}
