/*
 * Builds a RefreshListView with two rows in a 480x800 layout, plus a listener that counts
 * onLoadMore calls, then fires idle scroll states by hand. A second idle before stopLoadMore must
 * not load again. Each stopLoadMore lets the next idle load once more, and switching pull-load off
 * stops loading altogether.
 */
package com.pelvetor.bookshop.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationRefreshListTest {

    /**
     * Bumped by the listener; JUnit makes a fresh instance for each test, so it starts at 0.
     */
    private int loads;

    @Test
    public void reachingTheEndLoadsMoreOnceUntilStopped() {
        RefreshListView list = new RefreshListView(RuntimeEnvironment.getApplication());
        list.setPullLoadEnable(true);
        list.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        // Both rows fit inside the 800px height, so the end of the list is already in view when
        // the idle states arrive.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // This repeated idle, while a load is still open, must not count, so loads stays at 1.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);

        list.stopLoadMore();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);

        list.stopLoadMore();
        // stopLoadMore comes first, so only the disabled flag can be what blocks the third idle.
        list.setPullLoadEnable(false);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
    }
}
