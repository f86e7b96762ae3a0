/*
 * Base class for the gesture detectors. It tracks one touch stream's start point, current point,
 * step and total distances, and velocity. ACTION_DOWN records the origin and starts a
 * VelocityTracker. Each ACTION_MOVE updates the distances and velocity. ACTION_UP or ACTION_CANCEL
 * records the last point and recycles the tracker. Subclasses call onTouchEvent before their own
 * handling and call reset when the gesture ends.
 */
package com.pelvetor.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AnimationUtils;

public class DocinGesture {

	/**
	 * 上一个点x与手势当前点x的距离
	 */
	public float relativeX = 0;
	/**
	 * 上一个点y与手势当前点y的距离
	 */
	public float relativeY = 0;
	/**
	 * 手势开始点x与手势当前点x的距离
	 */
	public float absoluteX = 0;
	/**
	 * 手势开始点y与手势当前点y的距离
	 */
	public float absoluteY = 0;
	/**
	 * 手势当前点x
	 */
	public float currentX = 0;
	/**
	 * Current y of the gesture, paired with currentX.
	 */
	public float currentY = 0;
	/**
	 * x轴速度
	 */
	public float velocityX = 0;
	/**
	 * y轴速度
	 */
	public float velocityY = 0;

	protected long lastCheckTime = 0;

	protected MotionEvent startMotionEvent = null;

	protected MotionEvent currentMotionEvent = null;

	protected float originX = 0;

	protected float originY = 0;

	protected VelocityTracker vt = null;

	public static final int Action_Begin = 0;
	public static final int Action_Move = 1;
	public static final int Action_End = 2;

	/**
	 * Velocity and lastCheckTime are not cleared here, so they keep their last values until the
	 * next move or down event.
	 */
	protected void reset() {
		relativeX = 0;
		relativeY = 0;
		absoluteX = 0;
		absoluteY = 0;
		currentX = 0;
		currentY = 0;
		startMotionEvent = null;
		currentMotionEvent = null;
		originX = 0;
		originY = 0;
	}

	protected boolean onTouchEvent(MotionEvent ev) {
		boolean didHandle = false;
		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastCheckTime = AnimationUtils.currentAnimationTimeMillis();
			startMotionEvent = ev;
			originX = ev.getX();
			originY = ev.getY();
			currentX = ev.getX();
			currentY = ev.getY();
			if (vt == null) {
				vt = VelocityTracker.obtain();
			} else {
				vt.clear();
			}
			vt.addMovement(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			currentX = ev.getX();
			currentY = ev.getY();
			// The tracker is released at the end of each touch stream and obtained again on the
			// next ACTION_DOWN or ACTION_MOVE.
			vt.recycle();
			vt = null;
			break;
		case MotionEvent.ACTION_MOVE:
			currentMotionEvent = ev;
			// The step distance is taken from the previous currentX/currentY before they are
			// overwritten below.
			relativeX = ev.getX() - currentX;
			relativeY = ev.getY() - currentY;
			absoluteX = ev.getX() - originX;
			absoluteY = ev.getY() - originY;
			currentX = ev.getX();
			currentY = ev.getY();
			if (vt == null) {
				vt = VelocityTracker.obtain();
			}
			vt.addMovement(ev);
			// Velocity is in pixels per second (units of 1000 ms) and capped at 6000 in magnitude.
			vt.computeCurrentVelocity(1000, 6000);
			velocityX = vt.getXVelocity();
			velocityY = vt.getYVelocity();
			break;
		}
		// didHandle is never set to true, so this base method returns false for every event.
		return didHandle;
	}
}
