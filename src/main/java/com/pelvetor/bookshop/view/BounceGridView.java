/*
 * A GridView that caps vertical overscroll at 60 dp. The pixel limit is computed once at
 * construction and replaces the maxOverScrollY the framework passes to overScrollBy; horizontal
 * limits and all other arguments pass through unchanged.
 */
package com.pelvetor.bookshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 * Bounce 效果 GridView
 */
public class BounceGridView extends GridView {
    /**
     * Given in dp and turned into pixels by initBounceGridlView.
     */
    private final int MAX_OVERSCROLL_DISTANCE = 60;
    private int mMaxOverscrollDistance; //最大回弹距离
    private Context mContext;

    public BounceGridView(Context context) {
        super(context);
        this.mContext = context;
        initBounceGridlView();
    }

    public BounceGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initBounceGridlView();
    }

    public BounceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initBounceGridlView();
    }

    private void initBounceGridlView() {
        final float density = mContext.getResources().getDisplayMetrics().density;
        // Density times 60, truncated: 180 px at density 3.0 and 90 px at 1.5.
        mMaxOverscrollDistance = (int) (density * MAX_OVERSCROLL_DISTANCE);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                boolean isTouchEvent) {
        // The caller's maxOverScrollY is ignored and the stored pixel limit is used instead; the
        // parent's overscroll handling still decides the actual movement.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, mMaxOverscrollDistance,
                isTouchEvent);
    }
}
