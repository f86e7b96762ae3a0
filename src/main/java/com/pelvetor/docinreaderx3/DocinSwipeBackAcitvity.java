package com.pelvetor.docinreaderx3;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A screen that closes on a swipe to the right that starts at its left edge.
 */
public class DocinSwipeBackAcitvity extends DocinActivity {

	private static final float EDGE_DP = 30f;
	private GestureDetector swipeDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final float density = getResources().getDisplayMetrics().density;
		swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
				if (down != null && down.getX() < EDGE_DP * density
						&& up.getX() - down.getX() > 3 * Math.abs(up.getY() - down.getY())
						&& vx > 0) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeDetector != null && swipeDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
