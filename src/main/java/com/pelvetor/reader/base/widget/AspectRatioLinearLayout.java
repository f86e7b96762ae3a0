/*
 * Applies a two-pass ratio rule to a LinearLayout. It measures normally, and when the measured
 * width/height ratio is more than 1% off the target, it remeasures using the measured width and an
 * exact height of width divided by the ratio. It reads the AspectRatioFrameLayout styleable
 * attributes, so the same XML attributes configure both classes.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.reader.base.R;

public class AspectRatioLinearLayout extends LinearLayout {
    /**
     * 1% tolerance: for a target of 2.0, measured ratios from about 1.980 to 2.020 (2 / 1.01 to 2
     * / 0.99) are accepted without remeasuring.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    private float aspectRatio;
    private int aspectRatioWidth;
    private int aspectRatioHeight;

    public AspectRatioLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public AspectRatioLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        this.aspectRatioWidth = a.getInt(R.styleable.AspectRatioFrameLayout_Docin_AspectRatio_Width, 0);
        this.aspectRatioHeight = a.getInt(R.styleable.AspectRatioFrameLayout_Docin_AspectRatio_Height, 0);
        a.recycle();

        if (aspectRatioWidth > 0 && aspectRatioHeight > 0) {
            setAspectRatio(aspectRatioWidth, aspectRatioHeight);
        }
    }

    /**
     * 设置宽高比
     * @param aspectRatioWidth  期望宽
     * @param aspectRatioHeight 期望高
     */
    public void setAspectRatio(int aspectRatioWidth, int aspectRatioHeight) {
        this.aspectRatioWidth = aspectRatioWidth;
        this.aspectRatioHeight = aspectRatioHeight;

        // Float division avoids integer truncation: 4 and 3 give 1.333 rather than 1.
        this.aspectRatio = aspectRatioWidth * 1.0f / aspectRatioHeight;

        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            // Aspect ratio not set.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A measured height of 0 with a positive width makes this ratio infinite and the
        // deformation -1, which forces the height adjustment.
        float viewAspectRatio = width / (float) height;
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // We're within the allowed tolerance.
            return;
        }

        // The layout's own measured width drives the result; for example, a 3:1 ratio on a 900 px
        // width yields an exact height of 300.
        int adjustedHeight = (int) (width / aspectRatio);

        // 设置实际宽高
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(adjustedHeight, MeasureSpec.EXACTLY)
        );
    }
}
