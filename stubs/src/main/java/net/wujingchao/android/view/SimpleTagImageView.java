// Replacement for SimpleTagImageView (net.wujingchao.android.view, not served by the registry): an image view
// with a tag, a coloured corner band carrying a short text, drawn over its top-left corner.
package net.wujingchao.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleTagImageView extends ImageView {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tagText;

    public SimpleTagImageView(Context context) {
        this(context, null);
    }

    /**
     * No custom XML attributes are read in this stub, unlike the library's view, which takes its
     * tag text, colours, sizes and corner from them; here the band always sits on the top-left
     * corner.
     */
    public SimpleTagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        bandPaint.setColor(0xFF9B9B9B);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTagText(String text) {
        tagText = text;
        invalidate();
    }

    public void setTagBackgroundColor(int color) {
        bandPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tagText == null || tagText.length() == 0) {
            return;
        }
        float band = textPaint.getTextSize() * 1.6f;
        float offset = Math.min(getWidth(), getHeight()) / 4f;
        Path path = new Path();
        path.moveTo(0, offset);
        path.lineTo(offset, 0);
        path.lineTo(offset + band, 0);
        path.lineTo(0, offset + band);
        path.close();
        canvas.drawPath(path, bandPaint);
        canvas.save();
        float c = (offset + band / 2) / 2;
        canvas.rotate(-45, c, c);
        canvas.drawText(tagText, c, c - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.restore();
    }
}
