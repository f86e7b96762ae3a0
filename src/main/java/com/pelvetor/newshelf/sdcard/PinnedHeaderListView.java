package com.pelvetor.newshelf.sdcard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the header of the section at its top drawn over the rows. The adapter tells it
 * through configureHeaderView which title to show and how far the next section pushes it up.
 */
public class PinnedHeaderListView extends ListView {

	/** Implemented by the adapter: fills the pinned header for the given first visible row. */
	public interface PinnedHeaderAdapter {
		/** Returns how far up the header must move. */
		int configurePinnedHeader(View header, int position);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Called on scroll with the first visible row. */
	public void configureHeaderView(int position) {
		ListAdapter adapter = getAdapter();
		if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter) || adapter.getCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		int offset = ((PinnedHeaderAdapter) adapter).configurePinnedHeader(mHeaderView, position);
		if (mHeaderView.getTop() != -offset) {
			mHeaderView.layout(0, -offset, mHeaderWidth, mHeaderHeight - offset);
		}
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
