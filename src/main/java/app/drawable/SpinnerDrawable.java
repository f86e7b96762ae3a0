/*
 * Draws an animated spinner of twelve capsule-shaped spokes around the centre, using the shared
 * tinted paint. A ValueAnimator drives the rotation, and the spinner turns in steps of 30° while
 * the animation runs.
 */
package app.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

public class SpinnerDrawable extends TintableDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    public int cachedWidth = 0;
    public int cachedHeight = 0;
    public int rotation = 0;

    public Path spokePath = new Path();

    public ValueAnimator animator;

    public SpinnerDrawable() {
        // Values run from 30 to 3600 over 10 seconds, which is ten turns, so about one full turn
        // per second. Linear timing is used, and the animation repeats without end.
        animator = ValueAnimator.ofInt(30, 12 * 300);
        animator.setDuration(10 * 1000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();

        // The spoke radius r is width/22 and never less than 1, so a width of 44 gives r = 2. The
        // capsule spans x from width-6r to width at mid-height, and is built once for each bounds
        // size.
        float SPOKE_RADIUS = Math.max(1f, width / 22f);
        if (cachedWidth != width || cachedHeight != height) {
            spokePath.reset();

            spokePath.addCircle(width - SPOKE_RADIUS, height / 2.0f, SPOKE_RADIUS, Path.Direction.CW);
            spokePath.addRect(width - 5 * SPOKE_RADIUS, height / 2.0f - SPOKE_RADIUS, width - SPOKE_RADIUS, height / 2.0f + SPOKE_RADIUS, Path.Direction.CW);
            spokePath.addCircle(width - 5 * SPOKE_RADIUS, height / 2.0f, SPOKE_RADIUS, Path.Direction.CW);

            cachedWidth = width;
            cachedHeight = height;
        }

        canvas.save();
        canvas.rotate(rotation, width / 2.0f, height / 2.0f);
        // Twelve spokes 30° apart, each more opaque than the last, rising from alpha 68 in steps
        // of 17 to 255. This overwrites any alpha set through setAlpha on every draw.
        for (int i = 0; i < 12; ++i) {
            paint.setAlpha((i + 4) * 17);
            canvas.rotate(30, width / 2.0f, height / 2.0f);
            canvas.drawPath(spokePath, paint);
        }
        canvas.restore();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Integer division snaps the rotation to a multiple of 30, so a value of 47 gives 30. This
        // keeps each frame aligned with the spoke spacing.
        rotation = (Integer) animation.getAnimatedValue() / 30 * 30;
        invalidateSelf();
    }

    @Override
    public void start() {
        // The update listener is added only when the animator is not running, so calling start
        // twice does not register it twice. stop removes the listener again, and the next start
        // adds it back.
        if (!animator.isRunning()) {
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
