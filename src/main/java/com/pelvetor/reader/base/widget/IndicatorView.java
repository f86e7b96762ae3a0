/*
 * Shows a centred horizontal row of small indicator views and marks one of them as selected.
 * setCount rebuilds every indicator from the current size, gap and drawable settings. As a result,
 * setSize, setIndicatorGap and setDrawableRes affect only indicators built by a later setCount
 * call.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class IndicatorView extends LinearLayout {
    private int count;//数量
    private int currentPosition;//当前位置
    private int indicatorWidth = 15;//指示器宽度
    private int indicatorHeight = 15;//指示器高度
    private int indicatorGap = 15;
    private int drawableRes;//指示器图片资源

    public IndicatorView(Context context) {
        this(context,null);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count) {
        //添加几个子view
        removeAllViews();
        // A count of zero or less leaves the row empty, since every old child is removed first.
        for (int i = 0; i < count; i++) {
            View indicatorView = new View(getContext());
            LayoutParams param = generateDefaultLayoutParams();
            param.width = indicatorWidth;
            param.height = indicatorHeight;
            // The gap goes only between indicators, not after the last one, so the centred row has
            // no trailing space.
            if (i != count - 1) {
                param.rightMargin = indicatorGap;
            }
            addView(indicatorView, param);
            indicatorView.setBackgroundResource(drawableRes);
        }
    }

    public void setCurrentPosition(int currentPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            View indicatorView = getChildAt(i);
            // Only the child at currentPosition ends up selected and all others are cleared; a
            // position outside the child range clears them all.
            indicatorView.setSelected(i == currentPosition);
        }
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public void setSize(int w, int h) {
        indicatorWidth = w;
        indicatorHeight = h;
    }

    public void setIndicatorGap(int gap) {
        this.indicatorGap = gap;
    }
}
