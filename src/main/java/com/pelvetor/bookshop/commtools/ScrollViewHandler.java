package com.pelvetor.bookshop.commtools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sets a GridView's or ListView's height to the full height of its content, so every item is laid
 * out at once without the view scrolling by itself. With no adapter nothing changes, and with zero
 * items the view is hidden.
 */
public class ScrollViewHandler {

	public static void handleVerticalGridview(GridView gridView, int columnCount) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int itemCount = gridView.getCount();
		if (itemCount == 0) {
			gridView.setVisibility(View.GONE);
		} else {
			int height = 0;
			// measure the first item of each row
			for (int i = 0; i < itemCount; i += columnCount) {
				View listItem = adapter.getView(i, null, gridView);
				// measure(0, 0) passes UNSPECIFIED for both sides, so the item reports its natural
				// size.
				listItem.measure(0, 0);
				height += listItem.getMeasuredHeight();
			}
			int height1 = height + gridView.getPaddingBottom() + gridView.getPaddingTop();
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = height1;
			gridView.setLayoutParams(params);
		}
	}

	public static void handleVerticalListview(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int itemCount = listAdapter.getCount();
		if (itemCount == 0) {
			listView.setVisibility(View.GONE);
		} else {
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(0, 0);
			// Every row is taken to be as tall as the first. For example, 4 rows of 100px with a
			// 2px divider give 400 + 3 × 2 = 406 plus top and bottom padding.
			int height = listItem.getMeasuredHeight() * itemCount + (itemCount - 1) * listView.getDividerHeight()
					+ listView.getPaddingBottom() + listView.getPaddingTop();
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = height;
			listView.setLayoutParams(params);
		}
	}
	
}
