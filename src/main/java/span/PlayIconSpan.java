package span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * The play icon put before the title of a document that has audio, drawn on the text baseline.
 */
public class PlayIconSpan extends ImageSpan {

    public PlayIconSpan(Drawable drawable) {
        super(drawable, ALIGN_BASELINE);
    }
}
