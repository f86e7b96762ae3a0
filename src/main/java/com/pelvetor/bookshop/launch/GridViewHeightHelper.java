/*
 * Sets a GridView's height to the sum of one measured item per row plus its top and bottom
 * padding, and hides the grid when it has no items.
 */
package com.pelvetor.bookshop.launch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewHeightHelper {
	
	public static void setHeightByChildren(GridView gridView, int columns) {
		
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int items= gridView.getCount();
		if (items == 0) {
			gridView.setVisibility(View.GONE);
			return;
		}
		gridView.setVisibility(View.VISIBLE);
		// 循环获取item并将其高度叠加
		for (int i = 0; i < items; i += columns) {
			// 获取item
			View listItem = adapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			// 获取item高度
			totalHeight += listItem.getMeasuredHeight();
		}
		// 获取间隔总高度
		totalHeight += gridView.getPaddingBottom() + gridView.getPaddingTop();
		// 设置
		ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
		layoutParams.height = totalHeight;
		gridView.setLayoutParams(layoutParams);
	}

}
