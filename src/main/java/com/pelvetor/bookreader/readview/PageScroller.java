/*
 * Animates a scroll position over time. Callers start an animation, then poll computeScrollOffset
 * each frame and read getCurrX; it returns false once nothing is running. Mode 0 eases from the
 * start using the interpolator or a built-in viscous curve, and mode 1 follows a precomputed
 * spline clamped to bounds. Mode 2 is a decaying side-to-side shake around zero and is the only
 * mode startScroll sets. Static blocks fill the spline table and normalise the viscous curve once,
 * when the class loads.
 */
package com.pelvetor.bookreader.readview;

import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class PageScroller {

    private static float flingDecayRatio = (float) (Math.log(0.75) / Math.log(0.90));

    private static float maxFlingVelocity = 800;

    /**
     * Must equal the case label 2 in computeScrollOffset.
     */
    private static final int ELASTIC_MODE = 2;


    private int mode;
    private int startX;
    private int startY;
    private int finalX;
    private int finalY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float distanceX;
    private float distanceY;
    private boolean finished;
    private Interpolator interpolator;
    /**
     * Density times 160 gives pixels per inch, which scales deceleration to the screen.
     */
    private final float pixelsPerInch;
    private float deceleration;
    private float invDuration;
    private boolean useFlywheel;
    private static float splinePower = 0.4F;
    private static float splineComplement = 1.0F - splinePower;
    private static final float[] splineTable = new float[101];
    private static float viscousScale;
    private static float viscousNormalize;

    public PageScroller(Context context) {
        this(context, null);
    }

    public PageScroller(Context context, Interpolator interpolator) {
        // Flywheel defaults to on when the app targets Honeycomb or later.
        this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    }

    public PageScroller(Context context, Interpolator interpolator,
                        boolean flywheel) {
        finished = true;
        this.interpolator = interpolator;
        pixelsPerInch = context.getResources().getDisplayMetrics().density * 160.0F;
        deceleration = calculateDeceleration(ViewConfiguration.getScrollFriction());
        useFlywheel = flywheel;
    }

    private float calculateDeceleration(float friction) {
        // Product of the constant, pixels per inch and friction; for example, density 2 gives 320
        // pixels per inch.
        return 386.0878F * pixelsPerInch * friction;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getCurrX() {
        return currX;
    }

    // updates the current position; returns false if the animation had already finished
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        // Once the duration has passed, the position snaps to the final values, which are both
        // zero for mode 2.
        if (timePassed >= duration) {
            currX = finalX;
            currY = finalY;
            finished = true;
        } else {
            switch (mode) {
                case 2:
                    // Two full sine periods over the duration, damped linearly. Example: duration
                    // 400, timePassed 50 gives sin(0.5π)·distance; with distance 20 that is 20,
                    // then 20·0.875 truncates to 17.
                    currX = (int) (Math.sin(timePassed * 1.0d / duration * Math.PI * 4.0) * distanceX);
                    currX = (int) (currX * (1.0 - timePassed * 1.0 / duration));
                    break;
                case 0:
                    // t runs from 0 toward 1; the viscous curve maps 1 to exactly 1 because of
                    // viscousNormalize.
                    float t = timePassed * invDuration;
                    float timeCoef;
                    if (interpolator == null) {
                        timeCoef = viscousFluid(t);
                    } else {
                        timeCoef = interpolator.getInterpolation(t);
                    }
                    currX = startX + Math.round(timeCoef * distanceX);
                    currY = startY + Math.round(timeCoef * distanceY);
                    break;
                case 1:
                    float t2 = (float) timePassed / duration;
                    // index stays within 0 to 99 because timePassed is below duration here, so
                    // index + 1 never passes the last slot, 100. Example: t2 0.255 gives index 25
                    // and a value halfway between entries 25 and 26.
                    int index = (int) (100F * t2);
                    float splineCoef = splineTable[index];
                    float velocityCoef = splineTable[index + 1] - splineCoef;
                    float distanceCoef = splineCoef + ((t2 - (float) index / 100F) / ((float) (index + 1) / 100F - (float) index / 100F))
                            * velocityCoef;
                    currX = startX + Math.round(distanceCoef * (float) (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);
                    currY = startY + Math.round(distanceCoef * (float) (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);
                    // A fling can finish before its duration once both axes have reached their
                    // final values.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }
                    break;
            }
        }

        return true;
    }

    public void startScroll(int distance, int duration) {
        // Only the amplitude and duration are set; start and final positions are zero, so the
        // shake ends centred.
        mode = ELASTIC_MODE;
        finished = false;

        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        startX = 0;
        startY = 0;
        finalX = 0;
        finalY = 0;
        distanceX = distance;
        distanceY = 0;
    }

    static float viscousFluid(float x) {
        // Input is scaled by 8; below 1 the curve is x − (1 − e^−x), and above 1 it rises
        // exponentially from the start value toward 1.
        x *= viscousScale;
        if (x < 1.0F) {
            x -= (1.0F - (float) Math.exp(-x));
        } else {
            float start = 0.36787945F;
            x = 1.0F - (float) Math.exp(1.0F - x);
            x = start + x * (1.0F - start);
        }
        x *= viscousNormalize;
        return x;
    }

    static {
        // the lower bound carries over between entries, as the targets increase
        float x_min = 0.0F;
        // For each t = i/100, bisection finds x where the curve tx meets t within 0.00001, then
        // stores x³ + 3x(1 − x) for that entry.
        for (int i = 0; i <= 100; i++) {
            float t = (float) i / 100F;
            float x_max = 1.0F;
            do {
                float x = x_min + (x_max - x_min) / 2.0F;
                float coef = 3F * x * (1.0F - x);
                float tx = coef * ((1.0F - x) * splinePower + x * splineComplement) + x * x * x;
                if (Math.abs(tx - t) < 1.0E-005D) {
                    splineTable[i] = x * x * x + coef;
                    break;
                }
                if (tx > t) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            } while (true);
        }

        // The last entry is forced to exactly 1, so mode 1 reaches its full distance at the end.
        splineTable[100] = 1.0F;
    }

    static {
        viscousScale = 8F;
        // viscousNormalize must be 1 during the next call, so that call returns the raw value,
        // whose reciprocal then becomes the factor.
        viscousNormalize = 1.0F;
        viscousNormalize = 1.0F / viscousFluid(1.0F);
    }
}
