// Stand-in for the default highlight shape of a first-use guide overlay library that no registry
// serves (see guide.GuideBuilder): a rounded rectangle over the target.
package shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import guide.GuideBuilder;

public class DefaultShape extends ShapeRenderer {

    @Override
    public void drawShape(Bitmap bitmap, GuideBuilder.TargetInfo targetInfo) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        new Canvas(bitmap).drawRoundRect(targetInfo.bounds, 8, 8, paint);
    }

    @Override
    public void inset(RectF bounds, float dx, float dy) {
        bounds.inset(dx, dy);
    }
}
