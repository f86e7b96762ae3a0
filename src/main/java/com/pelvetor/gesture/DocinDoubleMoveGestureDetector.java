/*
 * Detects a scroll made with two or more fingers and reports it to a listener as Begin, Move and
 * End actions. An internal GestureDetector feeds scroll callbacks. The first callback of a touch
 * stream decides whether it is a two-finger move and, if so, asks the listener whether it is
 * horizontal. onTouchEvent updates the base class's position and velocity fields before passing
 * the event on. On ACTION_UP or ACTION_CANCEL it sends End if a move was handled, then clears the
 * per-gesture flags.
 */
package com.pelvetor.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DocinDoubleMoveGestureDetector extends DocinGesture {

	public interface DocinDoubleMoveGestureListener {

		boolean onScroll(DocinDoubleMoveGestureDetector doubleMoveGestureDetector, int actionType);

		boolean isHorizontalScroll(DocinDoubleMoveGestureDetector doubleMoveGestureDetector);
	}

	private DocinDoubleMoveGestureListener docinDoubleMoveGestureListener;

	private GestureDetector gestureDetector;

	/**
	 * Set by the first scroll callback of a touch stream and cleared on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private boolean didCallOnScrollInThisTime = false;
	private boolean didStartHorizontalMove = false;
	private boolean didStartDoubleMove = false;
	/**
	 * Becomes true once any Move returns true and stays true until ACTION_UP or ACTION_CANCEL. It
	 * decides both the return value of onTouchEvent and whether End is sent.
	 */
	private boolean didHandleMove = false;

	public boolean isDidStartDoubleMove() {
		return didStartDoubleMove;
	}

	public void setDidStartDoubleMove(boolean didStartDoubleMove) {
		this.didStartDoubleMove = didStartDoubleMove;
	}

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

			// The first onScroll of a gesture decides, once, whether it is a two-finger move and
			// whether it is horizontal. Both stay fixed until ACTION_UP or ACTION_CANCEL.
			if (!didCallOnScrollInThisTime) {
				didCallOnScrollInThisTime = true;
				// A gesture counts as two-finger if either the starting or the current event has
				// at least two pointers.
				didStartDoubleMove = (currentMotionEvent.getPointerCount() >= 2 || startMotionEvent.getPointerCount() >= 2);
				if (didStartDoubleMove) {
					didStartHorizontalMove = docinDoubleMoveGestureListener.isHorizontalScroll(DocinDoubleMoveGestureDetector.this);
					// The return value of Begin is ignored. Only the Move results decide whether
					// the gesture is handled.
					docinDoubleMoveGestureListener.onScroll(DocinDoubleMoveGestureDetector.this, Action_Begin);
					didHandle = docinDoubleMoveGestureListener.onScroll(DocinDoubleMoveGestureDetector.this, Action_Move);
				}
			} else if (didStartDoubleMove) {
				didHandle = docinDoubleMoveGestureListener.onScroll(DocinDoubleMoveGestureDetector.this, Action_Move);
			}

			if (didHandle) {
				didHandleMove = true;
			}

			return didHandle;

		}
	};

	public DocinDoubleMoveGestureDetector(Context context, DocinDoubleMoveGestureListener docinDoubleMoveGestureListener) {
		gestureDetector = new GestureDetector(context, internalListener, null, false);
		this.docinDoubleMoveGestureListener = docinDoubleMoveGestureListener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The base class runs first, so the listener can read the updated position, distance and
		// velocity fields inside its onScroll callbacks.
		super.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// Read after the GestureDetector has run, so a Move handled on this very event already
		// counts.
		boolean didHandle = didHandleMove;
		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (didHandleMove && didStartDoubleMove) {
				didHandle = docinDoubleMoveGestureListener.onScroll(this, Action_End);
			}
			didHandleMove = false;
			didCallOnScrollInThisTime = false;
			// didStartHorizontalMove is not cleared here. It keeps its last value until the next
			// two-finger gesture's first scroll sets it again.
			didStartDoubleMove = false;
			// Runs after the End callback, so the listener still sees the final positions at End.
			reset();
			break;
		}
		return didHandle;
	}
}
