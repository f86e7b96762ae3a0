/*
 * Sets a GridView's height so that every row shows without scrolling. It measures one item per row
 * and sums those heights plus the top and bottom padding.
 */
package app.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewHeightUtil {

    /**
     * 显示全部条目
     *
     * @param listView
     */
    public static void adjustGridViewHeight(GridView listView, int numLen) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int count = listView.getCount();

        // With no items, the grid is hidden rather than resized.
        if (count == 0) {
            listView.setVisibility(View.GONE);
            return;
        }

        int totalHeight = 0;
        // Steps by numLen, the columns per row, measuring the first item of each row. For example,
        // 7 items with numLen 3 measures items 0, 3 and 6, giving three rows. numLen must be
        // positive, because zero never advances i.
        for (int i = 0; i < count; i += numLen) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        totalHeight = totalHeight + listView.getPaddingBottom() + listView.getPaddingTop();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
