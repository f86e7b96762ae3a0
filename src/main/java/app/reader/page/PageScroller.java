/*
 * Time-driven scroll animator that callers poll once per frame through computeScrollOffset, then
 * read currX and currY. Mode 0 moves from startX/startY by deltaX/deltaY through the given
 * interpolator or the built-in viscous curve. Mode 1 follows a precomputed spline table toward
 * finalX/finalY, clamped to the min/max bounds. Mode 2, set up by startOscillation, shakes currX
 * around zero. The static block fills the spline table and the viscous normalizer before any
 * instance exists.
 */
package app.reader.page;

import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class PageScroller {
	public int mode;

	public int startX;
	public int startY;
	public int finalX;
	public int finalY;
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;

	public int currX;
	public int currY;
	public long startTime;
	public int duration;
	public float durationReciprocal;
	public float deltaX;
	public float deltaY;
	public boolean finished;
	public Interpolator interpolator;
	public boolean flywheel;

	public float flingFriction;

	/**
	 * density * 160
	 */
	public final float physicalCoeff;

	/**
	 * ln(0.75)/ln(0.9) is about 2.7305.
	 */
	public static float DECELERATION_RATE = (float) (Math.log(0.75) / Math
			.log(0.9));
	public static float DEFAULT_DURATION = 800;
	public static float SPLINE_P1 = 0.4f;
	public static float SPLINE_P2 = 1.f - SPLINE_P1;
	/**
	 * Entry i holds the curve position at time fraction i/100. The static block fills all 101
	 * entries, and entry 100 is 1.
	 */
	public static final float[] SPLINE_POSITION = new float[101];
	public static float VISCOUS_SCALE = 8.0f;
	public static float VISCOUS_NORMALIZE;

	public PageScroller(Context context) {
		this(context, null);
	}

	/**
	 * Create a Scroller with the specified interpolator. If the interpolator is
	 * null, the default (viscous) interpolator will be used.
	 */
	public PageScroller(Context context, Interpolator interpolator) {
		this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
	}

	/**
	 * Create a Scroller with the specified interpolator. If the interpolator is
	 * null, the default (viscous) interpolator will be used.
	 */
	public PageScroller(Context context, Interpolator interpolator,
			boolean flywheel) {
		finished = true;
		this.interpolator = interpolator;
		physicalCoeff = context.getResources().getDisplayMetrics().density
				* 160.0f;
		flingFriction = computeDeceleration(ViewConfiguration
				.getScrollFriction());
		this.flywheel = flywheel;
	}

	public final float computeDeceleration(float friction) {
		// For density 2 (physicalCoeff 320) and a friction of 0.015, this gives
		// 320*386.0878*0.015, about 1853.2.
		return physicalCoeff * 386.0878f * friction;
	}

	public final int getCurrX() {
		return currX;
	}

	/**
	 * Returns false only once the animation is already finished. The frame that reaches the end
	 * still returns true, so the caller gets the final position once.
	 */
	public boolean computeScrollOffset() {
		if (finished) {
			return false;
		}

		int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

		if (timePassed < duration) {
			switch (mode) {
			case 0:
				float x = timePassed * durationReciprocal;
				float sc;

				if (interpolator == null)
					sc = viscousFluid(x);
				else
					sc = interpolator.getInterpolation(x);

				currX = startX + Math.round(deltaX * sc);
				currY = startY + Math.round(sc * deltaY);
				break;
			case 1:
				// For timePassed 250 and duration 1000, pc is 0.25, so index is 25 and hc is
				// SPLINE_POSITION[25]. Because timePassed is below duration, index is at most 99
				// and index+1 stays inside the table.
				float pc = (float) timePassed / duration;
				int index = (int) (pc * 100.0f);
				float curveX = index / 100.0f;
				float curveY = (index + 1) / 100.0f;
				float positionX = SPLINE_POSITION[index];
				float hc = positionX + (pc - curveX)
						/ (curveY - curveX)
						* (SPLINE_POSITION[index + 1] - positionX);

				currX = startX + Math.round((finalX - startX) * hc);
				currX = Math.min(currX, maxX);
				currX = Math.max(currX, minX);

				currY = startY + Math.round(hc * (finalY - startY));
				currY = Math.min(currY, maxY);
				currY = Math.max(currY, minY);

				// Mode 1 can finish before duration ends once both clamped coordinates reach their
				// final values.
				if ((currX == finalX) && (currY == finalY))
					finished = true;
				break;
			case 2:
				// 衰减的正弦振荡
				double elapsed = timePassed * 1.0;
				// The argument covers 4π over the duration, which is two full sine periods, and
				// the peak of deltaX shrinks linearly to 0. For distance 20 and duration 400, at
				// t=50 the sine is 1, so currX = 20*0.875 = 17. currY is not changed in this mode.
				double wave = Math.sin(elapsed / duration * Math.PI * 4.0);
				double amplitude = (int) (wave * deltaX);
				currX = (int) (amplitude * (1.0 - elapsed / duration));
				break;
			}
		} else {
			// Once time runs out, the position snaps to the final values. For an oscillation these
			// are 0, so it ends at rest.
			currX = finalX;
			currY = finalY;
			finished = true;
		}
		return true;
	}

	/**
	 * Resets all start and final coordinates to 0 and stores the distance as deltaX. The animation
	 * is timed from this call.
	 */
	public void startOscillation(int distance, int duration) {
		this.mode = 2;
		this.finished = false;
		this.duration = duration;
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = 0;
		this.startY = 0;
		this.finalX = 0;
		this.finalY = 0;
		this.deltaX = distance;
		this.deltaY = 0.0f;
	}

	/**
	 * x is scaled by 8. Below 1 the curve grows as x-(1-e^-x), which reaches 0.36787945 at x=1.
	 * The second branch starts from that same value and rises toward 1, so the two parts join
	 * without a gap.
	 */
	public static float viscousFluid(float x) {
		x *= VISCOUS_SCALE;
		float result;
		if (x < 1.0F) {
			result = x - (1.0F - (float) Math.exp(-x));
		} else {
			float start = 0.36787945F;
			result = (float) Math.exp(1.0F - x);
			result = start + (1.0F - result) * 0.63212055F;
		}
		return result * VISCOUS_NORMALIZE;
	}

	public final boolean isFinished() {
		return finished;
	}

	static {
		// 二分查找样条曲线上的点 下界在各点之间沿用
		float xMin = 0.0F;
		for (int i = 0; i <= 100; i++) {
			// Each target time is found by bisection on the curve parameter x to within 1e-5. tx
			// is the curve's time coordinate for x, and coef2x+cube is the position stored for
			// that time.
			float target = i / 100.0F;
			float xMax = 1.0F;
			boolean done = false;
			while (!done) {
				float x = (xMax - xMin) / 2.0F + xMin;
				float coef = 1.0F - x;
				float coef2x = 3.0F * x * coef;
				float cube = x * x * x;
				float tx = (coef * SPLINE_P1 + SPLINE_P2 * x) * coef2x + cube;
				if (Math.abs(tx - target) < 1.0E-005D) {
					SPLINE_POSITION[i] = (coef2x + cube);
					done = true;
				} else if (tx > target)
					xMax = x;
				else {
					xMin = x;
				}
			}
		}
		// Sets the last entry to exactly 1 so that a full spline reaches finalX and finalY.
		SPLINE_POSITION[100] = 1.0F;

		VISCOUS_SCALE = 8.0F;
		// NORMALIZE must be 1 before the next call so that viscousFluid(1) returns the raw value.
		// Its reciprocal then scales the curve so that viscousFluid(1) equals 1.
		VISCOUS_NORMALIZE = 1.0F;
		VISCOUS_NORMALIZE = (1.0F / viscousFluid(1.0F));
	}
}
