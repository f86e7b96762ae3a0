/*
 * Fills a PageGridView with ten items and checks that its ViewPager splits them into pages of
 * eight. It also checks that tapping a cell reports the item's index in the whole list, not its
 * index within the page.
 */
package com.pelvetor.reader.base.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model3.PlusPrivilegeItem;

/** The reader's more-menu: items paged eight at a time, a tap reports the item's list index. */
@RunWith(RobolectricTestRunner.class)
public class AppPageGridViewTest {

    @Test
    public void tapOnSecondPageReportsListIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageGridView<PlusPrivilegeItem> grid = new PageGridView<PlusPrivilegeItem>(activity);
        FrameLayout root = new FrameLayout(activity);
        // The grid gets a fixed 800 by 800 size inside the root.
        root.addView(grid, new FrameLayout.LayoutParams(800, 800));
        activity.setContentView(root);
        List<PlusPrivilegeItem> items = new ArrayList<PlusPrivilegeItem>();
        for (int i = 0; i < 10; i++) {
            items.add(new PlusPrivilegeItem("k" + i, "item" + i, android.R.drawable.star_on));
        }
        final int[] clicked = {-1};
        grid.setOnItemClickListener(new PageGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked[0] = position;
            }
        });
        grid.setData(items);
        ViewPager pager = grid.getViewPager();
        // Ten items at eight per page need two pages.
        assertEquals(2, pager.getAdapter().getCount());

        GridView secondPage = (GridView) pager.getAdapter().instantiateItem(pager, 1);
        // The second page holds the remaining two items, list indexes 8 and 9.
        assertEquals(2, secondPage.getAdapter().getCount());
        // The cell is built directly from the page's adapter and clicked, so no layout or touch
        // pass is needed.
        View cell = secondPage.getAdapter().getView(1, null, secondPage);
        cell.performClick();
        // Cell 1 on page 1 maps to 1 × 8 + 1 = 9.
        assertEquals(9, clicked[0]);
    }
}
