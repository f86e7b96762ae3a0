/*
 * Reports single taps to a TapListener. trackTouch updates the TouchTracker fields, then passes
 * the event to a GestureDetector whose listener forwards only onSingleTapUp. Every other gesture
 * callback does nothing and returns false.
 */
package com.pelvetor.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapDetector extends TouchTracker {
	public interface TapListener {
		public boolean onTap(TapDetector detector);
	}

	private GestureDetector gestureDetector;
	private TapListener	listener;

	public TapDetector(final Context context, final TapListener listener) {
		super();
		gestureDetector = new GestureDetector(context, gestureListener);
		this.listener = listener;
	}

	@Override
	public boolean trackTouch(MotionEvent event) {
		super.trackTouch(event);
		// On the up event that completes a tap, GestureDetector reports the onTap result, so that
		// value becomes this method's return there.
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener	gestureListener	= new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return listener.onTap(TapDetector.this);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

}
