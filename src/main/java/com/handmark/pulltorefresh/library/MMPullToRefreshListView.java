/*
 * Vertical pull-to-refresh wrapper around a ListView. createRefreshableView builds the inner list
 * through createListView, which picks a subclass that on API 9 and later also forwards over-scroll
 * to OverscrollHelper. The inner list catches IndexOutOfBoundsException during touch dispatch and
 * drawing. It routes setEmptyView through the outer view, while setEmptyViewInternal reaches
 * ListView's own handler.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class MMPullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/**
	 * Chosen only when createListView sees SDK_INT at least GINGERBREAD, since overScrollBy exists
	 * from API 9.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	final class InternalListViewSDK9 extends InternalListView {

		public InternalListViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The super result is computed first and returned unchanged; the helper call only adds
			// the pull behaviour on top of the normal over-scroll.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverscrollHelper.overScrollBy(MMPullToRefreshListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}
	}

	protected class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// If dispatch throws IndexOutOfBoundsException, the trace is printed and the event is
			// reported as not handled (false).
			boolean b = false;
			try {
				b = super.dispatchTouchEvent(ev);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// If drawing throws IndexOutOfBoundsException, the trace is printed and the rest of
			// this pass is skipped instead of propagating.
			try {
				super.dispatchDraw(canvas);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Redirects to the outer view, so a caller setting the empty view on the list itself
			// goes through the wrapper.
			MMPullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Bypasses the redirect above; calling setEmptyView here would route back to the outer
			// view.
			super.setEmptyView(emptyView);
		}

	}

	public MMPullToRefreshListView(Context context) {
		super(context);
	}

	public MMPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MMPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public MMPullToRefreshListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Subclasses may override createListView, but this final method still forces the list id
		// on whatever it returns.
		ListView lv = createListView(context, attrs);

		// Set it to this so it can be used in ListActivity/ListFragment
		lv.setId(android.R.id.list);
		return lv;
	}

	protected ListView createListView(Context context, AttributeSet attrs) {
		final ListView lv;
		// Below API 9 the plain InternalListView is used, so no over-scroll is forwarded to the
		// helper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			lv = new InternalListViewSDK9(context, attrs);
		else
			lv = new InternalListView(context, attrs);
		return lv;
	}
}
