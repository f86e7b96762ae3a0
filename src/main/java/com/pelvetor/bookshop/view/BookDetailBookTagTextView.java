/*
 * A text view that fills its whole bounds with the colour held in mPaint before the normal text
 * drawing. setBackgroundColor is overridden to change only that paint colour, not the view's real
 * background, and draw paints the rectangle and then calls super.draw.
 */
package com.pelvetor.bookshop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 图书详情页-标签
 */
@SuppressLint("DrawAllocation")
public class BookDetailBookTagTextView extends AppCompatTextView {
    private Paint mPaint = new Paint();
    /**
     * A draw filter that turns on anti-aliasing and bitmap filtering for everything drawn on the
     * canvas.
     */
    private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BookDetailBookTagTextView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
    }


    public BookDetailBookTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void setBackgroundColor(int cl) {
        mPaint.setColor(cl);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(pfd);
        RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());
        // Both corner radii are 0, so this fills a plain rectangle covering the full width and
        // height.
        canvas.drawRoundRect(rectF, 0, 0, mPaint);

        super.draw(canvas);
    }

}
