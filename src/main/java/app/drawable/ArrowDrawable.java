/*
 * Draws a downward arrow in the drawable's bounds using the shared tinted paint, and caches the
 * path for each bounds size.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

public class ArrowDrawable extends TintableDrawable  {

    public int cachedWidth = 0;
    public int cachedHeight = 0;
    public Path cachedPath = new Path();

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();

        // The path is rebuilt only when the bounds size changes. For example, a width of 225 gives
        // a shaft width Arr_S of 30 (integer division), Ang_90 ≈ 21.2 and Ang_H ≈ 42.4.
        if (cachedWidth != width || cachedHeight != height) {
            int Arr_S = width * 30 / 225;
            cachedPath.reset();

            float Ang_90 = Arr_S * 0.70710678f;
            float Ang_H = Arr_S / 0.70710678f;

            // The outline starts at the bottom-centre tip, runs out to the left edge at
            // mid-height, and goes up the left side of the shaft to the top. It then comes back
            // down the right side and out to the right edge, with 0.70710678 (cos 45°) giving the
            // slanted head edges.
            cachedPath.moveTo(width / 2.0f, height);
            cachedPath.lineTo(0, height / 2.0f);
            cachedPath.lineTo(Ang_90, height / 2.0f - Ang_90);
            cachedPath.lineTo(width / 2.0f - Arr_S / 2.0f, height - Ang_H - Arr_S / 2.0f);
            cachedPath.lineTo(width / 2.0f - Arr_S / 2.0f, 0);
            cachedPath.lineTo(width / 2.0f + Arr_S / 2.0f, 0);
            cachedPath.lineTo(width / 2.0f + Arr_S / 2.0f, height - Ang_H - Arr_S / 2.0f);
            cachedPath.lineTo(width - Ang_90, height / 2.0f - Ang_90);
            cachedPath.lineTo(width, height / 2.0f);
            cachedPath.close();

            cachedWidth = width;
            cachedHeight = height;
        }

        canvas.drawPath(cachedPath, paint);
    }
}
