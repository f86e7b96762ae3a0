/*
 * Placeholder view whose height matches the system status bar, looked up by name from the
 * platform's own dimension resources.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 高度与系统状态栏一致的占位 View
 */
public class FakeStatusBar extends View {
    public FakeStatusBar(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores heightMeasureSpec and is re-read from the system resources on every
        // measure pass, so it follows the device's current value.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                Resources.getSystem().getDimensionPixelSize(
                        Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"))
        );
    }

    public FakeStatusBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeStatusBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
