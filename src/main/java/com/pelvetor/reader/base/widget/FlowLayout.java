/*
 * Places children in rows from left to right, starting a new row whenever the next child plus its
 * horizontal margins would pass the inner width. onMeasure measures each visible child, sums the
 * row heights and tracks the widest row. onLayout repeats the same wrapping to fill the public
 * rows, rowHeights and rowWidths lists, then positions each row by gravity. With limit on, both
 * passes stop at limitLineCount wraps, and onMeasure records in overFlow whether content remained.
 * The layout-params overrides make added children carry MarginLayoutParams, which both passes cast
 * to.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.pelvetor.reader.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 按行排列子 View，一行放不下时换行
 */
public class FlowLayout extends ViewGroup {

    /**  用于记录存放View的集合 */
    public List<List<View>> rows = new ArrayList<>();
    /**  用于记录每行的高度 */
    public List<Integer> rowHeights = new ArrayList<>();
    /**  用于记录每行的宽度 */
    public List<Integer> rowWidths = new ArrayList<>();
    /**  单独的行 */
    public List<View> currentRow = new ArrayList<>();
    /**  布局的重力 */
    public int gravity;
    /**
     * Wrap limit used when limit is on; 3 when the attribute is absent.
     */
    public int limitLineCount;
    public boolean limit;
    /**
     * Set only by onMeasure and setLimit; true when measuring reached a row past limitLineCount,
     * which was then left out of the height.
     */
    public boolean overFlow;

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // Gravity codes: -1 left (also the default when the attribute is absent), 0 center, 1
        // right.
        gravity = a.getInt(R.styleable.TagFlowLayout_tag_gravity, -1);
        limitLineCount = a.getInt(R.styleable.TagFlowLayout_limit_line_count, 3);
        limit = a.getBoolean(R.styleable.TagFlowLayout_is_limit, false);
        // The locale is read once here, so later locale changes do not flip the gravity.
        int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
        // In RTL locales a left gravity (-1) becomes right (1), and right (1) becomes left (-1).
        if(layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL) {
            if(gravity == -1) {
                gravity = 1;
            } else if(gravity == 1) {
                gravity = -1;
            }
        }
        a.recycle();

    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    private void setOverFlow(boolean overFlow) {
        this.overFlow = overFlow;
    }

    public boolean getLimit() {
        return limit;
    }

    public boolean getOverFlow() {
        return overFlow;
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        // Params failing this test are converted by generateLayoutParams(LayoutParams) when the
        // child is added, which keeps the MarginLayoutParams casts in onLayout and onMeasure
        // valid.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * 摆放孩子,为孩子设置位置
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row lists are rebuilt from scratch on every layout pass, so the public lists reflect
        // only the latest layout.
        rows.clear();
        rowHeights.clear();
        rowWidths.clear();
        currentRow.clear();

        //得到当前FlowLayout的宽度
        int width = getWidth();
        int lineWidth = 0;

        //用于记录每行的最大高度
        int lineHeight = 0;

        //得到所有的child
        int childCount = getChildCount();
        View child = null;
        MarginLayoutParams lp;
        //摆放所有的孩子
        int count = 0;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            //判断孩子是否消失，如果是就不摆放
            if (child.getVisibility() == View.GONE) continue;
            //得到孩子的LayoutParas
            lp = (MarginLayoutParams) child.getLayoutParams();
            //得到孩子的测量宽高
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            //当布局内容超出布局宽度的时候需要进行换行
            if (lineWidth + cWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                if (limit) {
                    // count holds completed rows. With limitLineCount 3, the fourth wrap finds
                    // count 3 and breaks, leaving the wrapping child and all later ones unplaced,
                    // while the row in progress is still added after the loop.
                    if (count == limitLineCount) {
                        break;
                    }
                }
                //换行后需要将内容进行累加
                rowHeights.add(lineHeight);
                // The list object itself is stored, which is why a fresh list is created for the
                // next row instead of clearing this one.
                rows.add(currentRow);
                rowWidths.add(lineWidth);
                //换行后行高从当前孩子的高度重新计算
                lineHeight = cHeight + lp.topMargin + lp.bottomMargin;
                //换行就需要对lineWidth初始化
                lineWidth = 0;
                //换行后需要创造一个新的List集合
                currentRow = new ArrayList<>();
                count++;
            }
            //LineWidth进行累加
            lineWidth += cWidth + lp.leftMargin + lp.rightMargin;
            //累加后进行最大高度的筛选
            lineHeight = Math.max(lineHeight, cHeight + lp.topMargin + lp.bottomMargin);
            //将孩子添加到List中
            currentRow.add(child);
        }

        //将最后一行的View添加到集合中
        rowHeights.add(lineHeight);
        rowWidths.add(lineWidth);
        rows.add(currentRow);


        //在存放View的集合中进行摆放
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            currentRow = rows.get(i);
            lineHeight = rowHeights.get(i);
            lineWidth = rowWidths.get(i);
            int index = 0;
            //对当前FlowLayout的重力进行处理
            switch (gravity) {
                //居中
                case 0:
                    // Example: width 1000, row 600 and padding 20 give (1000 - 600) / 2 + 20 =
                    // 220.
                    index = (width - lineWidth) / 2 + getPaddingLeft();
                    left = index;
                    break;
                //居左
                case -1:
                    index = getPaddingLeft();
                    left = index;
                    break;
                //居右
                case 1:
                    // Width 1000, row 600, padding 20 on each side gives 1000 - 600 - 20 = 380.
                    index = width - lineWidth - getPaddingRight();
                    left = index;
                    // Reversing the stored row places its first child last, so that child ends at
                    // the right edge and the left-gravity order is mirrored. The rows list keeps
                    // the reversed order until the next layout.
                    Collections.reverse(currentRow);
                    break;
            }

            for (int j = 0; j < currentRow.size(); j++) {
                child = currentRow.get(j);
                //判断当前View是否消失
                if (child.getVisibility() == View.GONE) continue;

                lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                //递增
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            }
            // 叠加摆放
            top += lineHeight;

        }

    }

    /**
     * 测量当前FlowLayout的宽高
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //FlowLayout的测量宽高
        int weight = 0;
        int height = 0;
        //每一行的测量宽高
        int lineWeight = 0;
        int lineHeight = 0;
        // lineCount counts rows already added to height. weight, the content width, takes the
        // widest of those rows, while lineWeight and lineHeight describe the row being filled.
        int lineCount = 0;

        //得到孩子的个数
        int childCount = getChildCount();
        //测量孩子
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            //当View消失的时候不摆放，也不计算宽高
            if (child.getVisibility() == View.GONE) {
                //当最后拿到的children的视图消失的时候需要累加值
                if (i == childCount - 1) {
                    if (limit) {
                        if (lineCount == limitLineCount) {
                            setOverFlow(true);
                            break;
                        } else {
                            setOverFlow(false);
                        }
                    }
                    // Closes the pending row, because no visible child follows to trigger a wrap
                    // that would add it.
                    height += lineHeight;
                    weight = Math.max(lineWeight, weight);
                    lineCount++;
                }
                continue;
            }

            //测量孩子
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //得到每个孩子的LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //得到每个孩子的测量宽高
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            //对孩子的累积宽高进行处理，当孩子宽度大于测量宽度的时候就换行
            if (lineWeight + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                if (limit) {
                    // With limitLineCount 3, rows one to three are already in height here, so the
                    // row being closed is left out and overFlow becomes true.
                    if (lineCount == limitLineCount) {
                        setOverFlow(true);
                        break;
                    } else {
                        // overFlow is cleared only on a wrap or last-child step that stays within
                        // the limit.
                        setOverFlow(false);
                    }
                }
                //换行后进行对比换行前的宽高，得到当前FLowLayout的宽高
                weight = Math.max(weight, lineWeight);
                //当出现换行时进行totalHeight的重新计算
                height += lineHeight;
                //换行后更重新赋值
                lineHeight = childHeight;
                lineWeight = childWidth;
                lineCount++;
            } else {//当不需要进行任何换行的时候或累加即可
                lineHeight = Math.max(lineHeight, childHeight);
                lineWeight = lineWeight + childWidth;
            }

            //当最后一个View还未全部计算在内的时候（因为最后一个View没经过换行不在统计的范围之内）进行第二次对值的累加
            if (i == childCount - 1) {
                if (limit) {
                    if (lineCount == limitLineCount) {
                        setOverFlow(true);
                        break;
                    } else {
                        setOverFlow(false);
                    }
                }
                height += lineHeight;
                weight = Math.max(lineWeight, weight);
                lineCount++;
            }

        }

        //当高度模式是MODE_EXACTLY时使用sizeHeight
        int measuredWidth = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : weight + getPaddingLeft() + getPaddingRight();
        // Under EXACTLY the parent's size wins; under AT_MOST or UNSPECIFIED the content total
        // plus padding is used as it is.
        int measuredHeight = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom();
        //根据孩子的测量宽高设置FlowLayout的宽高
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Turning the limit off also clears overFlow. Neither case requests a new measure, so the
     * change applies on the next measure and layout pass.
     */
    public void setLimit(boolean limit) {
        if(!limit) {
            setOverFlow(false);
        }
        this.limit = limit;
    }

}
