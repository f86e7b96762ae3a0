// Stand-in for the highlight shape of a first-use guide overlay library that no registry serves
// (see guide.GuideBuilder): draws a target's highlight onto the overlay bitmap.
package shape;

import android.graphics.Bitmap;
import android.graphics.RectF;

import guide.GuideBuilder;

public abstract class ShapeRenderer {

    /** Blur of the highlight's edge in pixels; 0 draws it sharp. */
    public float blurRadius;

    /** Draws the highlight of the target into the overlay bitmap. */
    public abstract void drawShape(Bitmap bitmap, GuideBuilder.TargetInfo targetInfo);

    /** Grows (negative dx, dy) or shrinks the target bounds before drawing. */
    public abstract void inset(RectF bounds, float dx, float dy);
}
