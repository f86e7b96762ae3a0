/*
 * Turns a long press into a start, update and end callback sequence for a LongPressListener.
 * GestureDetector's onLongPress sends flag 0, and its result decides whether later move events
 * send flag 1 and whether the closing up or cancel sends flag 2.
 */
package com.pelvetor.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LongPressDetector extends TouchTracker {
	public interface LongPressListener {
		// flags: 0 start, 1 update, 2 end
		public boolean onLongPressState(TouchTracker detector, int flags);
	}
	
	private boolean longPressed = false;
	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public void onLongPress(MotionEvent e) {
			// A false return leaves longPressed false, so this gesture produces no update or end
			// calls.
			longPressed = scrollDetector.onLongPressState(LongPressDetector.this, 0);
		}
	};
	private LongPressListener scrollDetector;
	
	public LongPressDetector(final Context context, LongPressListener scrollDetector) {
		super();
		gestureDetector = new GestureDetector( context, listener);
		this.scrollDetector = scrollDetector;
	}
	
	@Override
	public boolean trackTouch(MotionEvent event) {
		super.trackTouch(event);
		
		gestureDetector.onTouchEvent(event);
		
		// Events other than MOVE, UP and CANCEL return the long-press state, so a gesture stays
		// consumed once the start was accepted.
		boolean result = longPressed;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				if (longPressed) {
					result = scrollDetector.onLongPressState(LongPressDetector.this, 1);
				}
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (longPressed) {
					result = scrollDetector.onLongPressState(LongPressDetector.this, 2);
				}
				// Cleared on up or cancel whatever the listener returned, so the next gesture
				// starts unaccepted; resetTracking also clears the base position fields.
				longPressed = false;
				resetTracking();
				break;
			
		}
		
		return result;
	}

}
