// Replacement for SmartRefreshLayout (com.scwang.smartrefresh, not served by the registry): it wraps a
// scrolling view; pulling up once that view is at its end starts a load-more: a progress bar shows at the
// bottom and the listener set with D() is called; m() ends the load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import c6.j_2;
import g6.b_2;

public class SmartRefreshLayout extends FrameLayout implements j_2 {
    private final int touchSlop;
    private final ProgressBar footer;
    private b_2 loadMoreListener;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = new ProgressBar(context);
        footer.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** Sets the load-more listener. */
    public SmartRefreshLayout D(b_2 listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout m() {
        loading = false;
        footer.setVisibility(GONE);
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != footer) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !loading && loadMoreListener != null) {
            View content = content();
            if (downY - ev.getY() > touchSlop && content != null && !content.canScrollVertically(1)) {
                loading = true;
                footer.setVisibility(VISIBLE);
                footer.bringToFront();
                loadMoreListener.i(this);
            }
        }
        return false;
    }
}
