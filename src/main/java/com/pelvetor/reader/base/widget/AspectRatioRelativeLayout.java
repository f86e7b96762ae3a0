/*
 * Keeps a RelativeLayout at a set width-to-height ratio. After the normal measure it compares the
 * measured ratio with the target and, beyond a 1% gap, measures again with the width fixed and the
 * height set to width divided by the ratio. The target comes from XML attributes read at
 * construction or from setAspectRatio. Each setter requests a new layout so the change shows on
 * the next pass.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.reader.base.R;

/**
 * 按自定义比例缩放的 RelativeLayout
 */
public class AspectRatioRelativeLayout extends RelativeLayout {

    /** Allowed relative deviation from the aspect ratio before the height is adjusted */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * Zero or negative disables the adjustment in onMeasure, so passing 0 to the float setter
     * turns the ratio behavior off.
     */
    private float aspectRatio;
    private int aspectRatioWidth;
    private int aspectRatioHeight;

    public AspectRatioRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public AspectRatioRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioRelativeLayout);
        this.aspectRatioWidth = a.getInt(R.styleable.AspectRatioFrameLayout_Docin_AspectRatio_Width, 0);
        this.aspectRatioHeight = a.getInt(R.styleable.AspectRatioFrameLayout_Docin_AspectRatio_Height, 0);
        a.recycle();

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

        // For 1 and 1 this gives 1.0, a square: a 720 px measured width becomes a 720 px height.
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
        // Above 0 means the target is wider than the measured shape, below 0 narrower; only the
        // magnitude is compared against the tolerance.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // We're within the allowed tolerance.
            return;
        }

        // Truncating cast: width 500 with ratio 3.0 gives 166.67, so the height is 166.
        int adjustedHeight = (int) (width / aspectRatio);

        // 设置实际宽高
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(adjustedHeight, MeasureSpec.EXACTLY)
        );
    }
}
