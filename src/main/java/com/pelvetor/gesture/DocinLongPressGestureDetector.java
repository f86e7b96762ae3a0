/*
 * Reports a long press and the touch events after it to a listener as Begin, Move and End actions.
 * The internal GestureDetector fires onLongPress, which sends Begin, and the listener's answer
 * decides whether later moves send Move and whether ACTION_UP or ACTION_CANCEL sends End.
 * onTouchEvent updates the base class fields first and resets them after End.
 */
package com.pelvetor.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DocinLongPressGestureDetector extends DocinGesture {

	public interface DocinLongPressGestureListener {
		boolean onLongPress(DocinGesture longPressGestureDetector, int actionType);
	}

	private DocinLongPressGestureListener docinLongPressGestureListener;

	private GestureDetector gestureDetector;

	/**
	 * The listener's answer to Begin. While true, moves and the end of the gesture are passed on
	 * and onTouchEvent returns true.
	 */
	private boolean didHandleLongPress = false;

	private GestureDetector.SimpleOnGestureListener internalListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public void onLongPress(MotionEvent e) {
			didHandleLongPress = docinLongPressGestureListener.onLongPress(DocinLongPressGestureDetector.this, Action_Begin);
		}
	};


	public DocinLongPressGestureDetector(Context context, DocinLongPressGestureListener docinLongPressGestureListener) {
		gestureDetector = new GestureDetector(context, internalListener);
		this.docinLongPressGestureListener = docinLongPressGestureListener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// The result of the listener's Move or End call, if one is made, replaces this value.
		boolean didHandle = didHandleLongPress;
		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (didHandleLongPress) {
				didHandle = docinLongPressGestureListener.onLongPress(DocinLongPressGestureDetector.this, Action_End);
			}
			// Cleared on ACTION_UP or ACTION_CANCEL so the next press starts unhandled.
			didHandleLongPress = false;
			reset();
			break;
		case MotionEvent.ACTION_MOVE:
			if (didHandleLongPress) {
				didHandle = docinLongPressGestureListener.onLongPress(DocinLongPressGestureDetector.this, Action_Move);
			}
			break;
		}
		return didHandle;
	}

}
