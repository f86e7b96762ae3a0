/*
 * Reports every scroll that GestureDetector recognizes, with any number of pointers, to a
 * SingleScrollListener. The first onScroll of a gesture calls onScrollStart and then sends updates
 * with flags 0 and 1; later ones send flag 1 only. Once an update returns true, trackTouch returns
 * true for the rest of the gesture. Up or cancel sends flag 2 before clearing the state.
 */
package com.pelvetor.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SingleScrollDetector extends TouchTracker {
	public interface SingleScrollListener {
		public boolean onScrollStart(SingleScrollDetector detector);
		// flags: 0 start, 1 update, 2 end
		public boolean onScrollUpdate(SingleScrollDetector detector, int flags);
	}
	
	private boolean scrollStarted = false;
	private boolean scrollHandled = false;
	private boolean scrolled = false;
	private GestureDetector gestureDetector;
	private SingleScrollListener listener;
	
	public SingleScrollDetector(final Context context, final SingleScrollListener listener) {
		super();
		gestureDetector = new GestureDetector( context, scrollListener);
		this.listener = listener;
	}
	
	/**
	 * onScrollStart's result from the latest gesture; it is not reset on up or cancel.
	 */
	public boolean getScrollHandled() {
		return scrollHandled;
	}
	
	private GestureDetector.SimpleOnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startEvent = e1;
			currentEvent = e2; 
			
			boolean result = false;
			
			if (!scrollStarted) {
				scrollStarted = true;
				scrollHandled = listener.onScrollStart(SingleScrollDetector.this);
				listener.onScrollUpdate(SingleScrollDetector.this, 0);
				result = listener.onScrollUpdate(SingleScrollDetector.this,
						1);
			} else {
				result = listener.onScrollUpdate(SingleScrollDetector.this,
						1);
			}
			if (result) {
				// Latched: a later false update does not clear it, only up or cancel does.
				scrolled = true;
			}
			return result;
		}
	};
	
	@Override
	public boolean trackTouch(MotionEvent event) {
		super.trackTouch(event);
		
		gestureDetector.onTouchEvent(event);
		
		boolean result = scrolled;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// No end call is made if no update ever returned true, even though onScrollStart
				// ran.
				if (scrolled) {
					result = listener.onScrollUpdate(SingleScrollDetector.this,
							2);
				}
				scrolled = false;
				scrollStarted = false;
				resetTracking();
				break;
			
		}
		
		return result;
	}

}
