/*
 * Text view that draws its content rotated, 50 degrees by default, about a point two thirds of the
 * way across and down.
 */
package com.pelvetor.bookshop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RotateTextView extends AppCompatTextView {
    public RotateTextView(Context context) {
        this(context, null);
    }

    private float mDegrees = 50;

    public RotateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void onDraw(Canvas canvas) {
        // The pivot is two thirds of the measured size, e.g. a 300x90 view turns about (200, 60);
        // positive degrees rotate clockwise on screen.
        canvas.rotate(mDegrees, getMeasuredWidth() / 1.5f, getMeasuredHeight() / 1.5f);
        super.onDraw(canvas);
    }

    public float getmDegrees() {
        return mDegrees;
    }

    /**
     * The new angle is used from the next onDraw onward.
     */
    public void setmDegrees(float mDegrees) {
        this.mDegrees = mDegrees;
    }
}
