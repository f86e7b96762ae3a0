/*
 * Forwards scroll gestures made with two or more pointers to a MultiTouchListener as a start call
 * plus flag-coded updates. trackTouch passes each event to the TouchTracker base, which fills the
 * shared position and velocity fields. It then passes the event to a GestureDetector, whose
 * onScroll issues the start and update calls. Up or cancel sends the end update and clears the
 * per-gesture flags.
 */
package com.pelvetor.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlingDetector extends TouchTracker {
	public interface MultiTouchListener {
		public boolean onScrollStart(FlingDetector detector);
		// flags: 0 start, 1 update, 2 end
		public boolean onScrollUpdate(FlingDetector detector, int flags);
	}
	
	private boolean scrollStarted = false;
	private boolean scrollHandled = false;
	private boolean multiTouch = false;
	private boolean scrollConsumed = false;
	private GestureDetector gestureDetector;
	private MultiTouchListener listener;
	
	public FlingDetector(final Context context, final MultiTouchListener listener) {
		super();
		gestureDetector = new GestureDetector( context, scrollListener, null, false);
		this.listener = listener;
	}
	
	/**
	 * Holds the onScrollStart result from the latest multi-touch gesture; up and cancel do not
	 * clear it.
	 */
	public boolean getScrollHandled() {
		return scrollHandled;
	}
	
	private GestureDetector.SimpleOnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startEvent = e1;
			currentEvent = e2; 
			
			boolean scrollConsumedHolder = false;
			
			if (!scrollStarted) {
				scrollStarted = true;
				// Decided once per gesture: a scroll begun with one finger stays single-touch and
				// gets no callbacks, even if a second finger lands later.
				multiTouch = ((currentEvent.getPointerCount() >= 2) || (startEvent.getPointerCount() >= 2));
				if(multiTouch){
					scrollHandled = listener.onScrollStart(FlingDetector.this);
					// The return of the flag-0 call is ignored; only the following flag-1 result
					// decides consumption.
					listener.onScrollUpdate(FlingDetector.this, 0);
					scrollConsumedHolder = listener.onScrollUpdate(FlingDetector.this,
							1);
				}
			} else {
				if(multiTouch) {
					scrollConsumedHolder = listener.onScrollUpdate(FlingDetector.this,
							1);
				}
			}
			if (scrollConsumedHolder) {
				scrollConsumed = true;
			}
			return scrollConsumedHolder;
		}
	};
	
	@Override
	public boolean trackTouch(MotionEvent event) {
		super.trackTouch(event);
		
		gestureDetector.onTouchEvent(event);
		
		boolean result = scrollConsumed;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// A gesture whose updates never returned true gets no end call.
				if (scrollConsumed && multiTouch) {
					result = listener.onScrollUpdate(FlingDetector.this,
							2);
				}
				scrollConsumed = false;
				scrollStarted = false;
				multiTouch = false;
				resetTracking();
				break;
			
		}
		
		return result;
	}

}
