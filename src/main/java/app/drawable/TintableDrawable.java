/*
 * Base class for drawables that paint themselves with one shared Paint, set by default to
 * anti-aliased fill in opaque grey. setColor, setAlpha and setColorFilter all change that Paint,
 * so they take effect on the next draw of the subclass.
 */
package app.drawable;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 所有用Paint绘制的可以重新填色的Drawable
 * 子类需要实现draw()函数，借助paint来绘制
 * <p>
 */
public abstract class TintableDrawable extends Drawable {
    public Paint paint;

    public TintableDrawable() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xFFAAAAAA);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
