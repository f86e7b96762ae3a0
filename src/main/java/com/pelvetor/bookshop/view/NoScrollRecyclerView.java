/*
 * RecyclerView that measures to the full height of its items, so a scrolling parent can hold it
 * without nested scrolling.
 */
package com.pelvetor.bookshop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class NoScrollRecyclerView extends RecyclerView{

    public NoScrollRecyclerView(Context context) {
        super(context);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        // Let the height grow to fit all content instead of scrolling
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // MAX_VALUE >> 2 (536870911) is the largest size that a MeasureSpec's 30-bit size field
        // can hold; its top two bits carry the AT_MOST mode.
        super.onMeasure(widthSpec, expandedHeightSpec);
    }
}
