/*
 * A text view that paints its own pill-shaped background: each draw fills a rectangle rounded by
 * half the view height with mPaint, then draws the normal content on top. setBackgroundColor only
 * changes that paint's colour, so the new colour appears on the next redraw.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TagView extends AppCompatTextView {
    private Paint mPaint=new Paint();
    private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
    public TagView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(pfd);
        RectF rect = new RectF(0,0,getWidth(),getHeight());
        // Integer division sets both radii: a height of 41 gives 20, which makes the ends
        // near-semicircular.
        canvas.drawRoundRect(rect,getHeight()/2,getHeight()/2,mPaint);
        super.draw(canvas);
    }

    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
    }


}
