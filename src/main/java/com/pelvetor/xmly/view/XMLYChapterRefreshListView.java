/*
 * A RefreshListView that can report whether the list is scrolled fully to its first or its last
 * item. Touch dispatch is passed to the parent unchanged.
 */
package com.pelvetor.xmly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.pelvetor.bookshop.view.RefreshListView;

public class XMLYChapterRefreshListView extends RefreshListView {
    public XMLYChapterRefreshListView(Context context) {
        super(context);
    }

    public XMLYChapterRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the adapter has items, position 0 is the first visible row, and that row's
     * top is not above the list's top edge. A null or empty adapter gives false.
     */
    public boolean isFirstItemVisible() {
        final ListAdapter adapter = this.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return false;
        } else {
            getFirstVisiblePosition();
            View firstVisibleChild = this.getChildAt(0);
            if (firstVisibleChild != null && getFirstVisiblePosition() == 0) {
                return firstVisibleChild.getTop() >= 0;
            }
        }
        return false;
    }

    public boolean isLastItemVisible() {
        final ListAdapter adapter = getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return false;
        } else {
            // A null or empty adapter was handled above, so this is at least 0.
            final int lastItemPosition = adapter.getCount() - 1;
            final int lastVisiblePosition = getLastVisiblePosition();

            /**
             * Subtract one as slack and rely on the inner condition which
             * checks getBottom().
             */
            if (lastVisiblePosition >= lastItemPosition - 1) {
                // Converts an adapter position to a child index. For example, first visible 10 and
                // last visible 19 give child 9, which is clamped to the last child that exists.
                final int childIndex = lastVisiblePosition - this.getFirstVisiblePosition();
                final View lastVisibleChild = this.getChildAt(Math.min(childIndex, this.getChildCount() - 1));
                if (lastVisibleChild != null) {
                    // A bottom at or above the list's height means the last row is fully on
                    // screen.
                    return lastVisibleChild.getBottom() <= this.getHeight();
                }
            }
        }
        return false;
    }
}
