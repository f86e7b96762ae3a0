/*
 * Makes a FrameLayout keep a width-to-height ratio. It measures normally, then, if the measured
 * ratio differs from the target by more than 1%, measures again with the same width and a height
 * derived from it. The ratio comes from the width and height XML attributes or from either
 * setAspectRatio overload. A ratio of zero or less leaves the normal measurement untouched.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.reader.base.R;

/**
 * 按自定义比例缩放的 FrameLayout
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /** Allowed relative deviation from the aspect ratio before the height is adjusted */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * Target width divided by height; 0 until set, which disables the adjustment.
     */
    private float aspectRatio;
    private int aspectRatioWidth;
    private int aspectRatioHeight;

    public AspectRatioFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        this.aspectRatioWidth = a.getInt(R.styleable.AspectRatioFrameLayout_Docin_AspectRatio_Width, 0);
        this.aspectRatioHeight = a.getInt(R.styleable.AspectRatioFrameLayout_Docin_AspectRatio_Height, 0);
        a.recycle();

        // Only positive pairs are applied, so the attribute defaults of 0 never reach the division
        // in setAspectRatio.
        if (aspectRatioWidth > 0 && aspectRatioHeight > 0) {
            setAspectRatio(aspectRatioWidth, aspectRatioHeight);
        }
    }

    /**
     * 设置宽高比
     * @param aspectRatioWidth 期望宽
     * @param aspectRatioHeight 期望高
     */
    public void setAspectRatio(int aspectRatioWidth, int aspectRatioHeight) {
        this.aspectRatioWidth = aspectRatioWidth;
        this.aspectRatioHeight = aspectRatioHeight;

        float aspectRatio = aspectRatioWidth * 1.0f / aspectRatioHeight;
        this.aspectRatio = aspectRatio;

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
        float viewAspectRatio = width / (float) height;
        // Relative gap between the target and measured ratios. Example: a 16:9 target (about
        // 1.778) against a measured 1080x500 (2.16) gives 1.778 / 2.16 - 1 ≈ -0.18, well past the
        // 0.01 tolerance.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // We're within the allowed tolerance.
            return;
        }

        // Continuing the example, 1080 / 1.778 = 607.5, truncated to 607; the width is kept and
        // only the height follows the ratio.
        int adjustedHeight = (int) (width / aspectRatio);

        // 设置实际宽高
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(adjustedHeight, MeasureSpec.EXACTLY)
        );
    }
}
