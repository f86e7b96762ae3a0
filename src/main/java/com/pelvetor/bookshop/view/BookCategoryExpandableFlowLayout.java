/*
 * A RadioGroup that places its visible children left to right and starts a new row when the next
 * child plus its horizontal margins would pass the width inside the padding. onMeasure measures
 * every visible child, sums row widths and heights, and records in isSingleLine whether any row
 * broke. onLayout repeats the same row split on the measured sizes, stores the rows in mAllViews
 * and mLineHeight, and then positions each child. Unless expandAllData is set, the measured height
 * is cut to the height of the last row plus vertical padding, so only that much of the rows laid
 * out from the top is shown.
 */
package com.pelvetor.bookshop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import util.Logger2;

/**
 * 自定义目录按钮RadioGroup的流式布局，可以自动换行
 */
@SuppressLint("DrawAllocation")
public class BookCategoryExpandableFlowLayout extends RadioGroup {
    // 展开模式，所有数据全部展开
    private boolean expandAllData = false;

    // 全部展开模式开关量
    public void expandAllData(boolean on) {
        // Only the flag changes here; requestLayout is what makes onMeasure run again and apply or
        // drop the collapsed height.
        if (on) {
            expandAllData = true;
        } else {
            expandAllData = false;
        }
        requestLayout();
    }

    /**
     * Reset to true at the start of each onMeasure and cleared once a child does not fit on the current row.
     */
    private boolean isSingleLine = true;

    /**
     * Valid only after a measure pass; false means at least one child moved to a second row.
     */
    public boolean isSingleLine() {
        return isSingleLine;
    }

    public BookCategoryExpandableFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCategoryExpandableFlowLayout(Context context) {
        super(context);
    }

    /**
     * Rebuilt by each onLayout: each inner list holds one row's children in order, and mLineHeight
     * holds that row's tallest child height plus vertical margins at the same index.
     */
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    private List<Integer> mLineHeight = new ArrayList<Integer>();


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both lists are fields reused across passes, so they must be emptied or rows from earlier
        // layouts would pile up.
        mAllViews.clear();
        mLineHeight.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<View>();

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The row-break test below adds this child's width and horizontal margins to the row
            // so far. Example: width 300 with 10 padding on each side leaves 280; a row at 200
            // takes a child of 70 plus 10 margins (total 280), but a child of 71 starts a new row.
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果已经需要换行
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                // 记录这一行所有的View以及最大高度
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);
                // 重置行的宽高
                lineWidth = 0;
                // The new row starts at this child's height; the max on the next lines then keeps
                // it.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                // 重置View的集合
                lineViews = new ArrayList<View>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        // 记录最后一行
        mLineHeight.add(lineHeight);
        // The open row is always added, so there is at least one row, possibly empty, even with no
        // children.
        mAllViews.add(lineViews);


        // The cursor starts inside the padding, and each child is offset by its own left and top
        // margins from it.
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNums = mAllViews.size();
        for (int i = 0; i < lineNums; i++) {
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are already left out of the rows above; they are also
                // skipped when placed.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // After each row, x returns to the left padding and y moves down by that row's
            // recorded height.
            left = getPaddingLeft();
            top += lineHeight;
        }

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger2.logMessage("BookCategoryFlowLayout--onMeasure");
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        // Reset on every pass so the flag describes only the current children.
        isSingleLine = true;
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // If the last child is GONE, the closing step at the end of the loop would be
                // skipped, so the open row is closed here instead.
                if (i == cCount - 1) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // This is the same row-break rule as in onLayout, except childWidth already includes
            // the margins and the limit comes from the spec size rather than getWidth.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                isSingleLine = false;
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }

        }

        // EXACTLY keeps the spec size, and any other mode uses content plus padding. In collapsed
        // mode the following call replaces the height with lineHeight, which after the loop is the
        // last row's height, whatever the mode. Example: rows 40 and 36 tall with 8 padding top
        // and bottom give 92 expanded and 52 collapsed.
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : (width + getPaddingLeft() + getPaddingRight()),
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : (height + getPaddingTop() + getPaddingBottom()));
        // 未展开时只显示最后一行的高度
        if (expandAllData == false)
            setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : (width + getPaddingLeft() + getPaddingRight()),
                    lineHeight + getPaddingTop() + getPaddingBottom());
    }


}
