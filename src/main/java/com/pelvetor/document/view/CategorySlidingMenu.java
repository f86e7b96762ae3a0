/*
 * A horizontal scroll container that slides a menu in from the left beside a content pane. Its
 * only child must be a LinearLayout holding the menu first and the content second. On the first
 * measure the menu gets mMenuWidth and the content gets the screen width. Scroll position 0 shows
 * the menu and mMenuWidth hides it; releasing a touch snaps to the nearer one, and openMenu,
 * closeMenu and toggle scroll to these same two positions.
 */
package com.pelvetor.document.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelvetor.zlibrary.ui.android.R;
import com.nineoldandroids.view.ViewHelper;

public class CategorySlidingMenu extends HorizontalScrollView {
    private LinearLayout mWrapper;
    private ViewGroup mMenu, mContent;
    private int mMenuWidth;
    private int mScreenWidth;

    private boolean once;

    /**
     * 未使用自定义属性时，调用
     */
    public CategorySlidingMenu(Context context) {
        this(context, null);
    }

    public CategorySlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arrays = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CategorySlidingMenu, defStyleAttr, 0);
        // The default is 120dp in pixels, e.g. 360 at density 3.0. Case 0 below is the first
        // attribute of the styleable, and it replaces this default when set.
        int mMenuWidthDefault = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 120f, context.getResources()
                        .getDisplayMetrics());
        mMenuWidth = mMenuWidthDefault;
        int n = arrays.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = arrays.getIndex(i);
            switch (attr) {
                case 0: // 菜单宽度属性
                    mMenuWidth = arrays.getDimensionPixelSize(attr, mMenuWidthDefault);
                    break;
            }
        }
        arrays.recycle();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If no window service is returned, mScreenWidth stays 0 and the content pane gets zero
        // width.
        if (wm != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            mScreenWidth = outMetrics.widthPixels;
        }
    }

    private boolean isOpen;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths are set only on the first measure. The children are found by index, and neither
        // width field is assigned again after the constructor.
        if (!once) {
            mWrapper = (LinearLayout) this.getChildAt(0);
            mMenu = (ViewGroup) mWrapper.getChildAt(0);
            mContent = (ViewGroup) mWrapper.getChildAt(1);
            mMenu.getLayoutParams().width = mMenuWidth;
            mContent.getLayoutParams().width = mScreenWidth;
            once = true;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // scale * mMenuWidth equals l, so the menu is shifted by exactly the scroll offset and
        // stays fixed at the left edge while the content slides across it.
        float scale = l * 1.0f / mMenuWidth;
        ViewHelper.setTranslationX(mMenu, mMenuWidth * (scale));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                //判断隐藏或者打开
                int scrollX = getScrollX();
                // Snaps at half the menu width: with a 300px menu, releasing at 160 hides the menu
                // and at 140 shows it. Returning true consumes the release so the default fling
                // handling does not move the view further.
                if (scrollX >= mMenuWidth / 2) {
                    this.smoothScrollTo(mMenuWidth, 0);
                    isOpen = false;
                } else {
                    this.smoothScrollTo(0, 0);
                    isOpen = true;
                }
                return true;
        }

        return super.onTouchEvent(ev);
    }

    public void closeMenu() {
        this.smoothScrollTo(mMenuWidth, 0);
        isOpen = false;
    }

    public void openMenu() {
        this.smoothScrollTo(0, 0);
        isOpen = true;
    }
    /**
     * isOpen changes when a touch is released and when closeMenu or openMenu is called.
     */
    public void toggle() {
        // isOpen starts false, so the first toggle calls openMenu.
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }
}
