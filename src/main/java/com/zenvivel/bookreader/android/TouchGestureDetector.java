/*
 * Turns the raw MotionEvent stream of a view into per-pointer gesture callbacks: down, show-press,
 * long press, single tap, double tap, scroll and fling. Each down creates a TouchPoint stored in
 * activePointers at the index of its pointer id; moves and ups look the point up by id and go
 * through tap, long-press, scroll or fling handling. Timeouts are delayed messages to
 * GestureHandler whose obj is the pointer id, or for DOUBLE_TAP_TIMEOUT the pendingTaps slot, so
 * removeMessages with the same key cancels one pointer's timer. Completed taps wait in pendingTaps
 * until a nearby second down pairs with them or their timeout confirms them as single taps.
 * onTouchEvent must receive every event of the gesture, including ACTION_CANCEL, and message
 * handling runs on the handler's looper thread.
 */
package com.zenvivel.bookreader.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class TouchGestureDetector {

    private final GestureHandler handler;
    private final GestureListener listener;
    /**
     * Obtained lazily on the first event, fed every event, and recycled on the final ACTION_UP or
     * on cancel.
     */
    private VelocityTracker velocityTracker;
    /**
     * Slops are stored squared so distances can be compared without a square root.
     */
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    /**
     * A pointer that moves farther than 20 pixels (squared distance over 400) from its down can no
     * longer pair into a double tap, even while it is still inside the touch slop.
     */
    private int cancelSlopSquare = 20*20;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private TapListener tapListener;
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Set true in initialize; while true, each down schedules a LONG_PRESS message.
     */
    private boolean longpressEnabled;
    /**
     * Owned by this detector instance. The list is indexed by pointer id, and a null
     * slot means no pointer with that id is down.
     */
    private List<TouchPoint> activePointers;
    /**
     * Slots of finished taps waiting for a second down. The slot index is the obj of that tap's
     * DOUBLE_TAP_TIMEOUT message, and slots set to null are reused by addPendingTap.
     */
    private List<TouchPoint> pendingTaps;

    /**
     * Values for Message.what, dispatched in GestureHandler.handleMessage.
     */
    private static final int SHOW_PRESS = 1;
    private static final int LONG_PRESS = 2;
    private static final int TAP = 3;
    private static final int DOUBLE_TAP_TIMEOUT = 4;

    {
        activePointers = new ArrayList<TouchPoint>(10);
        pendingTaps = new ArrayList<TouchPoint>(5);
    }

    /**
     * Per-pointer state from down to up; it owns the copied MotionEvents in its samples and frees
     * them in release.
     */
    private class TouchPoint {

        private TouchPoint(MotionEvent event) {
            this(new PointerSample(event));
        }

        private TouchPoint(PointerSample sample) {
            downEvent = sample;
            stillDown = true;
            inLongPress = false;
            possibleTap = true;
            doubleTapCandidate = true;
            handled = false;
        }

        /**
         * downEvent copies the down event; previousTap copies the up that ended the tap and is set
         * only when the tap becomes pending.
         */
        private PointerSample downEvent;
        private PointerSample previousTap;
        /**
         * Position at the last scroll report, so each onScroll distance is the change since that
         * report.
         */
        private float lastX;
        private float lastY;
        private boolean stillDown;
        private boolean inLongPress;
        private boolean possibleTap;
        private boolean doubleTapCandidate; // cleared once the pointer moved too far for a double tap
        private boolean handled;

        /**
         * Recycles both copied events and nulls the fields, so a second call does nothing.
         */
        public void release() {
            if (downEvent != null) {
                downEvent.recycle();
                downEvent = null;
            }

            if (previousTap != null) {
                previousTap.recycle();
                previousTap = null;
            }
        }

        @Override
        public void finalize() {
            release();
        }
    }

    /**
     * The slot is set to null instead of removed, so list indices keep matching pointer ids.
     */
    private void removeActivePointer(int which) {
        if (which <= activePointers.size() && which >= 0) {
            activePointers.set(which, null);
        }
    }

    /*
     * Receives double-tap and confirmed single-tap notifications. The boolean
     * results are combined into the value returned by onTouchEvent.
     */
    public interface TapListener {
        boolean onDoubleTap(PointerSample e);

        boolean onSingleTapConfirmed(PointerSample e);

        boolean onDoubleTapEvent(PointerSample e);
    }

    /**
     * A point is stored only if its id already has a slot or equals the list size. With size 1, id
     * 1 is appended but id 3 is not stored, and later events for id 3 are skipped.
     */
    private void addActivePointer(TouchPoint event) {
        int which = event.downEvent.getPointerId();

        if (which < activePointers.size()) {
            activePointers.set(event.downEvent.getPointerId(), event);
        } else if (which == activePointers.size()) {
            activePointers.add(event);
        }
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Returns the first pending tap close to the new down in time and space. It frees that slot
     * and drops its DOUBLE_TAP_TIMEOUT, so the tap is reported as half of a double tap rather than
     * confirmed as a single tap.
     */
    private TouchPoint findPendingTap(PointerSample down) {

        TouchPoint point;

        if (pendingTaps.isEmpty()) {
            return null;
        }

        for (int i = 0; i < pendingTaps.size(); i++) {
            point = pendingTaps.get(i);
            if (point != null && isNearPendingTap(point, down)) {
                pendingTaps.set(i, null);
                handler.removeMessages(DOUBLE_TAP_TIMEOUT, i);
                return point;
            }
        }
        return null;
    }

    /**
     * Near means still a double-tap candidate, a new down within doubleTapTimeout of the previous
     * up, and less than doubleTapSlop from the first down. Coordinates are cut to int first; with
     * slop 100 (square 10000), offsets 60 and 70 give 8500 and pair.
     */
    private boolean isNearPendingTap(TouchPoint point, PointerSample down) {
        boolean ret = false;

        if (point.doubleTapCandidate &&
                (down.getEventTime() - point.previousTap.getEventTime()) <= doubleTapTimeout) {
            int deltaX = (int)point.downEvent.getX() - (int)down.getX();
            int deltaY = (int)point.downEvent.getY() - (int)down.getY();
            ret = (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
        }
        return ret;
    }

    /**
     * Returns the slot used, reusing the lowest null slot before growing the list.
     */
    private int addPendingTap(TouchPoint point) {
        for (int i = 0; i < pendingTaps.size(); i++) {
            if (pendingTaps.get(i) == null) {
                pendingTaps.set(i, point);
                return i;
            }
        }
        pendingTaps.add(point);
        return pendingTaps.size() - 1;

    }

    /**
     * Views one pointer of a MotionEvent, picked by pointer index.
     */
    public class PointerSample {
        private int pointerIndex;
        private MotionEvent event;

        private PointerSample(MotionEvent event) {
            this.event = event;
            // The index comes from the action's pointer-index bits, which name the pointer that
            // went down or up; for plain DOWN and MOVE it is 0.
            this.pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                    MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }

        private PointerSample(MotionEvent event, int pointerIdx) {
            this.event = event;
            this.pointerIndex = pointerIdx;
        }

        public MotionEvent getMotionEvent() {
            return event;
        }

        /**
         * Adds the first pointer's raw-minus-local offset to this pointer's local x, giving screen
         * coordinates. A view at screen x 100 with a pointer at local 50 yields 150.
         */
        public float getX() {
            return event.getX(pointerIndex) + event.getRawX() - event.getX();
        }

        public float getY() {
            return event.getY(pointerIndex) + event.getRawY() - event.getY();
        }

        public long getEventTime() {
            return event.getEventTime();
        }

        public int getPointerId() {
            return event.getPointerId(pointerIndex);
        }

        /**
         * Returns the wrapped event to the MotionEvent pool; the sample must not be read
         * afterwards.
         */
        public void recycle() {
            if (event != null) {
                event.recycle();
                event = null;
            }
        }
    }

    /*
     * Uses a handler on the calling thread's looper.
     */
    public TouchGestureDetector(Context context, GestureListener listener) {
        this(context, listener, null);
    }

    /*
     * Uses a handler on the looper of the given handler, if one is given.
     */
    public TouchGestureDetector(Context context, GestureListener listener, Handler handler) {
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }

        this.listener = listener;

        // A listener that also implements TapListener gets double-tap and confirmation callbacks
        // without a separate setTapListener call.
        if (listener instanceof TapListener) {
            setTapListener((TapListener)listener);
        }
        initialize(context);
    }

    /**
     * Without a context, unscaled ViewConfiguration defaults and a double-tap slop of 64 are used;
     * with one, the values are scaled for the display density.
     */
    private void initialize(Context context) {
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        longpressEnabled = true;
        int touchSlop;
        int doubleTapSlop;

        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = 64;
            minimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }

        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Queued DOUBLE_TAP_TIMEOUT messages are dropped together with the pending taps they would
     * expire.
     */
    private void cancel() {
        handler.removeMessages(SHOW_PRESS);
        handler.removeMessages(LONG_PRESS);
        handler.removeMessages(TAP);
        handler.removeMessages(DOUBLE_TAP_TIMEOUT);
        velocityTracker.recycle();
        velocityTracker = null;

        activePointers.clear();
        pendingTaps.clear();
    }

    /**
     * Records the event for velocity and dispatches it by masked action. Returns handled, which
     * some branches OR together and others overwrite with the latest callback result.
     */
    public boolean onTouchEvent(MotionEvent ev) {

        PointerSample sample;
        boolean handled = false;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();

        // Id of the pointer the action concerns; MOVE events cover all pointers, so the move loop
        // uses each sample's own id instead.
        int whichPointer = ev.getPointerId(ev.getActionIndex());

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // MotionEvent.obtain copies the event, because the caller's event is reused after
                // dispatch; the copy belongs to the new TouchPoint.
                TouchPoint point = new TouchPoint(MotionEvent.obtain(ev));

                addActivePointer(point);

                if (tapListener != null) {
                    sample = new PointerSample(ev);
                    // Pairing is only attempted while some tap is still waiting for its
                    // DOUBLE_TAP_TIMEOUT.
                    if (handler.hasMessages(DOUBLE_TAP_TIMEOUT)) {
                        TouchPoint priorTap = findPendingTap(sample);

                        if (priorTap != null) {
                            point.handled = true;
                            handled |= tapListener.onDoubleTap(priorTap.downEvent);
                            handled |= tapListener.onDoubleTapEvent(sample);
                        }
                    }
                    // Fires after doubleTapTimeout; if the pointer is still down then, the tap is
                    // confirmed at its up.
                    if (!point.handled) {
                        handler.sendMessageDelayed(
                                handler.obtainMessage(TAP, Integer.valueOf(whichPointer)),
                                doubleTapTimeout);
                    }
                }

                // Seeds the scroll reference with the down position, so the first scroll distance
                // is measured from the down.
                point.lastX = point.downEvent.getX();
                point.lastY = point.downEvent.getY();

                // Any older LONG_PRESS for this id is removed first, so each pointer has at most
                // one. It fires tapTimeout + longPressTimeout after the down.
                if (longpressEnabled) {
                    handler.removeMessages(LONG_PRESS, whichPointer);
                    handler.sendMessageAtTime(handler.obtainMessage(LONG_PRESS, whichPointer),
                            point.downEvent.getEventTime()
                                    + tapTimeout
                                    + longPressTimeout);
                }

                // SHOW_PRESS fires tapTimeout after the down unless a move past the slop or an up
                // cancels it.
                handler.sendMessageAtTime(handler.obtainMessage(SHOW_PRESS, whichPointer),
                        point.downEvent.getEventTime() + tapTimeout);

                handled |= listener.onDown(point.downEvent);

                break;

            case MotionEvent.ACTION_UP: // one pointer went up
            case MotionEvent.ACTION_POINTER_UP: {
                sample = new PointerSample(ev);

                if (whichPointer < activePointers.size()) {
                    point = activePointers.get(sample.getPointerId());

                    if (point == null) {
                        break;
                    }

                    point.stillDown = false;

                    // Precedence: the second tap of a double tap, then a long press, then a
                    // possible tap, and otherwise the end of a scroll, which may become a fling.
                    if (point.handled) {
                        handled = tapListener.onDoubleTapEvent(sample);
                    } else if (point.inLongPress) {
                        handler.removeMessages(TAP, whichPointer);
                        point.inLongPress = false;
                    } else if (point.possibleTap) {
                        // A queued TAP means the pointer went up within doubleTapTimeout of its
                        // down, so the tap waits in pendingTaps for a second down. If TAP has
                        // already fired, the tap is confirmed right here.
                        boolean tapQueued = handler.hasMessages(TAP, whichPointer);
                        if (tapQueued) {
                            handler.removeMessages(TAP, whichPointer);

                            point.previousTap = new PointerSample(MotionEvent.obtain(ev));
                            int which = addPendingTap(point);
                            // The expiry counts from the first down, not the up: with a down at
                            // 1000 ms and a 300 ms timeout, an up at 1200 ms leaves 100 ms for the
                            // second down.
                            handler.sendMessageAtTime(handler.obtainMessage(DOUBLE_TAP_TIMEOUT,
                                    which),
                                    point.downEvent.getEventTime() + doubleTapTimeout);
                        }
                        handled = listener.onSingleTapUp(sample);
                        if (!tapQueued && tapListener != null) {
                            handled |= tapListener.onSingleTapConfirmed(point.downEvent);
                        }
                    } else {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        // Velocities are in pixels per second and capped at maximumFlingVelocity;
                        // exceeding the minimum on either axis is enough for a fling.
                        velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                        final float velocityX = velocityTracker.getXVelocity(whichPointer);
                        final float velocityY = velocityTracker.getYVelocity(whichPointer);

                        if ((Math.abs(velocityY) > minimumFlingVelocity)
                                || (Math.abs(velocityX) > minimumFlingVelocity)) {
                            handled = listener.onFling(point.downEvent, sample, velocityX,
                                    velocityY);
                        }
                    }
                    // Only the last pointer's up ends the tracker; POINTER_UP keeps it for the
                    // pointers still down.
                    if (action == MotionEvent.ACTION_UP) {
                        velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    // Clears the pointer's double-tap flag, drops its remaining timers and frees
                    // its id slot.
                    point.handled = false;
                    handler.removeMessages(SHOW_PRESS, whichPointer);
                    handler.removeMessages(LONG_PRESS, whichPointer);
                    removeActivePointer(sample.getPointerId());
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
                // A MOVE reports every pointer, so each index is wrapped and matched to its
                // TouchPoint by id.
                for (int i = 0; i < ev.getPointerCount(); i++) { // loop for all
                                                                 // moves
                    sample = new PointerSample(ev, i);

                    // continue skips only an untracked or long-pressing pointer; the pointers
                    // after it in this event are still handled.
                    if (sample.getPointerId() >= activePointers.size()) {
                        continue;
                    }

                    point = activePointers.get(sample.getPointerId());

                    if (point == null || point.inLongPress) {
                        continue; // unknown pointer or long press in progress
                    }

                    final float x = sample.getX();
                    final float y = sample.getY();
                    final float scrollX = x - point.lastX;
                    final float scrollY = y - point.lastY;

                    // After a paired second tap, moves go to onDoubleTapEvent instead of scroll
                    // handling.
                    if (point.handled) {
                        handled |= tapListener.onDoubleTapEvent(sample);
                    } else if (point.possibleTap) {
                        final int deltaX = (int)(x - point.downEvent.getX());
                        final int deltaY = (int)(y - point.downEvent.getY());
                        int distance = (deltaX * deltaX) + (deltaY * deltaY);

                        // Leaving the touch slop turns a possible tap into a scroll and cancels
                        // the pointer's tap, show-press and long-press timers. With touch slop 8
                        // (square 64), offsets 6 and 6 give 72 and start scrolling.
                        if (distance > touchSlopSquare) {
                            handled = listener.onScroll(point.downEvent, sample, scrollX, scrollY);
                            point.lastX = sample.getX();
                            point.lastY = sample.getY();
                            point.possibleTap = false;
                            int which = sample.getPointerId();
                            handler.removeMessages(TAP, which);
                            handler.removeMessages(SHOW_PRESS, which);
                            handler.removeMessages(LONG_PRESS, which);
                        }

                        if (distance > cancelSlopSquare) {
                            point.doubleTapCandidate = false;
                        }
                    } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {

                        handled = listener.onScroll(point.downEvent, sample, scrollX, scrollY);
                        point.lastX = x;
                        point.lastY = y;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Drops every pending message and all pointer and tap state, so no timers fire
                // after the gesture ends.
                cancel();
        }

        return handled;
    }

    /*
     * Receives the basic gestures. The boolean results are returned by
     * onTouchEvent; the scroll distances and fling velocities are in pixels
     * (per second for velocities).
     */
    public interface GestureListener {
        boolean onDown(PointerSample down);

        void onShowPress(PointerSample e);

        boolean onSingleTapUp(PointerSample down);

        void onLongPress(PointerSample down);

        boolean onScroll(PointerSample down, PointerSample prev,
                float distanceX, float distanceY);

        boolean onFling(PointerSample down, PointerSample up,
                float velocityX, float velocityY);
    }

    /**
     * Removing TAP and setting inLongPress stops the held press from also counting as a tap, and
     * moves for this pointer are ignored until its up.
     */
    private void dispatchLongPress(TouchPoint point, int which) {
        handler.removeMessages(TAP, which);
        point.inLongPress = true;
        listener.onLongPress(point.downEvent);
    }

    private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message message) {
            TouchPoint p;
            // Every message obj is an Integer: a pointer id, or a pendingTaps slot for
            // DOUBLE_TAP_TIMEOUT.
            int which = (Integer)message.obj;
            switch (message.what) {
                case SHOW_PRESS:
                    if (which < activePointers.size() && (p = activePointers.get(which)) != null) {
                        listener.onShowPress(p.downEvent);
                    }
                    break;

                case LONG_PRESS:
                    if (which < activePointers.size() && (p = activePointers.get(which)) != null) {
                        dispatchLongPress(p, which);
                    }
                    break;

                case TAP:
                    // Confirms only if the pointer is still tracked and has already gone up.
                    if (which < activePointers.size()) {
                        p = activePointers.get(which);
                        if ((p != null && tapListener != null) && !p.stillDown) {
                            tapListener.onSingleTapConfirmed(p.downEvent);
                        }
                    }
                    break;

                case DOUBLE_TAP_TIMEOUT:

                    // Expiry frees the slot so the tap can no longer pair with a new down, and
                    // confirms it as a single tap.
                    if (which < pendingTaps.size()) {
                        p = pendingTaps.get(which);
                        if (p != null) {
                            pendingTaps.set(which, null);
                            if (tapListener != null) {
                                tapListener.onSingleTapConfirmed(p.downEvent);
                            }
                        }
                    }
                    break;

                default:
                    throw new RuntimeException("Unknown message " + message);
            }
        }
    }
}
