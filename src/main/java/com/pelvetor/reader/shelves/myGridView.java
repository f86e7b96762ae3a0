package com.pelvetor.reader.shelves;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ScrollView;

/**
 * The legacy shelf's book grid. It sits inside a ScrollView, so it measures to its full height,
 * and while a book is dragged it takes the scroll view's touch events and scrolls the shelf when
 * the finger nears the top or bottom edge.
 */
public class myGridView extends GridView {

	public interface ScrollViewScrollListener {
		void smoothScrollBy(int x, int y);
	}

	private ScrollViewScrollListener mScrollListener;
	private ScrollView mScrollView;

	public myGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	public void setScrollViewScroll(ScrollViewScrollListener listener, ScrollView scrollView) {
		mScrollListener = listener;
		mScrollView = scrollView;
	}

	/** Handles a drag seen by the scroll view; near an edge (a tenth of its height) it scrolls the shelf. */
	public void onTouchFromScrollView(MotionEvent event) {
		final MotionEvent local = MotionEvent.obtain(event);
		local.offsetLocation(0, mScrollView != null ? mScrollView.getScrollY() - getTop() : 0);
		onTouchEvent(local);
		local.recycle();
		if (mScrollListener != null && mScrollView != null && event.getAction() == MotionEvent.ACTION_MOVE) {
			final int edge = mScrollView.getHeight() / 10;
			if (event.getY() < edge) {
				mScrollListener.smoothScrollBy(0, -edge);
			} else if (event.getY() > mScrollView.getHeight() - edge) {
				mScrollListener.smoothScrollBy(0, edge);
			}
		}
	}

	/** How many books fill one screen of the shelf: the columns times the rows that fit. */
	public int getItemtotal() {
		final int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		final int screenHeight = getResources().getDisplayMetrics().heightPixels;
		final int rows = rowHeight > 0 ? (screenHeight + rowHeight - 1) / rowHeight : 0;
		return Math.max(getNumColumns(), 1) * rows;
	}
}
