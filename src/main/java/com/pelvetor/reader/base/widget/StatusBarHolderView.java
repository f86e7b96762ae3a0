/*
 * A blank view that reserves the strip under the system status bar and paints it a chosen colour.
 * It measures itself from the platform's status_bar_height dimension, and its background is set
 * either from an int or from a colour string.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 状态栏底部占位
 */

public class StatusBarHolderView extends View {
    public StatusBarHolderView(Context context) {
        this(context, null);
    }

    public StatusBarHolderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarHolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Before API 23 the view starts with a black background; on later versions it has none
        // until a colour is set.
        if (Build.VERSION.SDK_INT < 23) {
            setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so layout width and height settings have no effect: the
        // width is always the display width and the height is the status_bar_height dimension.
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        setMeasuredDimension(widthPixels, getContext().getResources().getDimensionPixelSize(resourceId));
    }

    public void setStatusBarColor(int color) {
        setBackgroundColor(color);
    }

    public void setStatusBarColor(String color){
        try {
            // A string that parseColor rejects throws; the exception is caught and its stack trace
            // printed, so the previous background stays.
            setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
