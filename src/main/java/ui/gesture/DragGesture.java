package ui.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Reports a drag once the finger has moved past the touch slop. onDragStart decides whether the
 * drag is taken (isMoved()); onDragStep follows with 0 at the start, 1 for each move and 2 when
 * the finger lifts, whether it was taken or not.
 */
public class DragGesture extends TouchTracker {

    public interface DragListener {
        boolean onDragStart(DragGesture gesture);

        boolean onDragStep(DragGesture gesture, int action);
    }

    private final DragListener listener;
    private final int touchSlop;
    private boolean dragging;
    private boolean moved;

    public DragGesture(Context context, DragListener listener) {
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isMoved() {
        return moved;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        track(event);
        boolean result = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                        break;
                    }
                    dragging = true;
                    moved = listener.onDragStart(this);
                    listener.onDragStep(this, 0);
                }
                result = listener.onDragStep(this, 1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    result = listener.onDragStep(this, 2);
                }
                dragging = false;
                break;
        }
        return result;
    }
}
