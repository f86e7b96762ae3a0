package com.pelvetor.reader;

import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortListView;

/**
 * The folder manager's list, whose rows are reordered by dragging. Drops land within the first
 * mMaxRange rows (the folders).
 */
public class folderListView extends DragSortListView {
	public int mMaxRange;

	public folderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDropListener(final DropListener listener) {
		super.setDropListener(listener == null ? null : new DropListener() {
			@Override
			public void drop(int from, int to) {
				listener.drop(from, Math.min(to, mMaxRange));
			}
		});
	}
}
