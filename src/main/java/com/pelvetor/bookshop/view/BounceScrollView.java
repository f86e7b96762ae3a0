/*
 * A ScrollView that lets content be pulled past its vertical edges by up to 60 dp. The dp value
 * becomes pixels once in the constructors, and overScrollBy passes that in place of the
 * framework's maxOverScrollY, leaving every other argument as given.
 */
package com.pelvetor.bookshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/*
 * 拉动的时候产生回弹效果
 */
public class BounceScrollView extends ScrollView {
    /**
     * A density-independent amount; it is multiplied by display density before use.
     */
    private final int MAX_OVERSCROLL_DISTANCE = 60;
    /**
     * Pixel limit used by overScrollBy; set once during construction.
     */
    private int mMaxOverscrollDistance;
    private Context mContext;

    public BounceScrollView(Context context) {
        super(context);
        this.mContext = context;
        initBounceScrollView();
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initBounceScrollView();
    }

    public BounceScrollView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initBounceScrollView();
    }

    // 初始化最大回弹距离
    private void initBounceScrollView() {
        final float density = mContext.getResources().getDisplayMetrics().density;
        // Cast truncates: 60 dp at density 2.75 gives 165 px.
        mMaxOverscrollDistance = (int) (density * MAX_OVERSCROLL_DISTANCE);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                boolean isTouchEvent) {
        // Only the vertical overscroll limit is replaced; the horizontal one and all deltas and
        // ranges come through from the caller untouched.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                mMaxOverscrollDistance, isTouchEvent);
    }
}
