/*
 * List that measures to the full height of its items, for use inside a scrolling parent.
 */
package com.pelvetor.bookshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {
	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按全部内容展开，不在内部滚动
		int height4 = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// MAX_VALUE >> 2 (536870911) fits the 30-bit size field, since MeasureSpec keeps its mode
		// in the top two bits.
		super.onMeasure(widthMeasureSpec, height4);
	}
}
