/*
 * Base for the gesture detectors: records per-gesture positions, deltas and velocity from raw
 * MotionEvents in fields that subclasses and callers read. Subclasses call trackTouch first on
 * each event, then use the fields, and call resetTracking at gesture end.
 */
package com.pelvetor.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AnimationUtils;

public class TouchTracker {

	public float stepX = 0, stepY = 0, totalX = 0, totalY = 0, lastX = 0, lastY = 0, velocityX = 0, velocityY = 0;
	protected long downTime = 0;
	protected MotionEvent startEvent = null, currentEvent = null;
	protected float downX = 0, downY = 0;
	protected VelocityTracker velocityTracker = null;

	/**
	 * Velocity fields and downTime are left as they are.
	 */
	protected void resetTracking() {
		stepX = 0;
		stepY = 0;
		totalX = 0;
		totalY = 0;
		lastX = 0;
		lastY = 0;
		startEvent = null;
		currentEvent = null;
		downX = 0;
		downY = 0;
	}

	protected boolean trackTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: {
				downTime = AnimationUtils.currentAnimationTimeMillis();
				startEvent = event;
				downX = event.getX();
				downY = event.getY();
				lastX = event.getX();
				lastY = event.getY();
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					// An existing tracker is cleared and reused rather than obtained again.
					velocityTracker.clear();
				}
				velocityTracker.addMovement(event);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				currentEvent = event;
				// Example: a down at (100, 50) followed by moves to (130, 40) and then (150, 45)
				// gives totalX 50 and totalY -5; the second move gives stepX 20 and stepY 5.
				totalX = event.getX() - downX;
				totalY = event.getY() - downY;
				stepX = event.getX() - lastX;
				stepY = event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				velocityTracker.addMovement(event);
				// Velocity in pixels per second, capped at 6000 in either direction.
				velocityTracker.computeCurrentVelocity(1000, 6000);
				velocityX = velocityTracker.getXVelocity();
				velocityY = velocityTracker.getYVelocity();
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				lastX = event.getX();
				lastY = event.getY();
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			}

		}

		// Always false; the subclasses compute their own result.
		return false;
	}
}
