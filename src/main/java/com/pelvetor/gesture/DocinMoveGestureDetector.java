/*
 * Reports a one-finger or multi-finger scroll to a listener as Begin, Move and End actions. The
 * internal GestureDetector feeds scroll callbacks. The first callback of a touch stream asks the
 * listener for the direction, then sends Begin and Move. Later callbacks send only Move. Once any
 * Move returns true, onTouchEvent returns true and ACTION_UP or ACTION_CANCEL sends End before the
 * per-gesture flags and base fields are cleared.
 */
package com.pelvetor.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DocinMoveGestureDetector extends DocinGesture {

	public interface DocinMoveGestureListener {

		boolean onScroll(DocinMoveGestureDetector docinMoveGestureDetector, int actionType);

		boolean isHorizontalScroll(DocinMoveGestureDetector docinMoveGestureDetector);
	}

	private DocinMoveGestureListener docinMoveGestureListener;

	private GestureDetector gestureDetector;

	private boolean didCallOnScrollInThisTime = false;
	private boolean didStartHorizontalMove = false;
	/**
	 * Becomes true once any Move returns true and stays true until ACTION_UP or ACTION_CANCEL. It
	 * decides the return value of onTouchEvent and whether End is sent.
	 */
	private boolean didHandleMove = false;

	public boolean isDidStartHorizontalMove() {
		return didStartHorizontalMove;
	}

	public void setDidStartHorizontalMove(boolean didStartHorizontalMove) {
		this.didStartHorizontalMove = didStartHorizontalMove;
	}

	private GestureDetector.SimpleOnGestureListener internalListener = new GestureDetector.SimpleOnGestureListener() {

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean didHandle = false;
			startMotionEvent = e1;
			currentMotionEvent = e2;

			if (!didCallOnScrollInThisTime) {
				didCallOnScrollInThisTime = true;
				// The direction is decided once, on the first scroll of the gesture, and kept
				// until ACTION_UP or ACTION_CANCEL.
				didStartHorizontalMove = docinMoveGestureListener.isHorizontalScroll(DocinMoveGestureDetector.this);
				// The return value of Begin is ignored. The gesture counts as handled only through
				// Move results.
				docinMoveGestureListener.onScroll(DocinMoveGestureDetector.this, Action_Begin);
				didHandle = docinMoveGestureListener.onScroll(DocinMoveGestureDetector.this, Action_Move);
			} else {
				didHandle = docinMoveGestureListener.onScroll(DocinMoveGestureDetector.this, Action_Move);
			}

			if (didHandle) {
				didHandleMove = true;
			}

			return didHandle;
		}
	};

	public DocinMoveGestureDetector(Context context, DocinMoveGestureListener docinMoveGestureListener) {
		gestureDetector = new GestureDetector(context, internalListener);
		this.docinMoveGestureListener = docinMoveGestureListener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The base class runs first, so the listener sees up-to-date position and velocity fields
		// in its scroll callbacks.
		super.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		boolean didHandle = didHandleMove;
		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (didHandleMove) {
				didHandle = docinMoveGestureListener.onScroll(DocinMoveGestureDetector.this, Action_End);
			}
			// didStartHorizontalMove is left as is and is set again on the next gesture's first
			// scroll.
			didHandleMove = false;
			didCallOnScrollInThisTime = false;
			reset();
			break;
		}
		return didHandle;
	}
}
