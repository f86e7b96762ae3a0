/*
 * Items are kept in one list and split into pages of eight, four per row. The ViewPager's page p
 * gets a GridView whose CellsAdapter starts at p*8, so a cell's position plus start is its index
 * in the list. setData copies the given list and installs a new PagesAdapter, so the pager builds
 * its pages from the new items. A click first runs the item's own onClick, then tells the listener
 * the list index.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of icon-and-title items laid out in pages of {@link #PAGE_SIZE} that the user swipes
 * through. Item positions given to the listener are indexes into the list passed to setData.
 */
public class PageGridView<T extends PageGridView.GridItem> extends FrameLayout {
    private static final int COLUMNS = 4;
    private static final int PAGE_SIZE = 8;

    public interface GridItem {
        void loadIcon(ImageView imgv);

        String getTitle();

        void onClick(View itemView);

        boolean isVisible();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager viewPager;
    /**
     * A private copy of the data: setData clears and refills it, so later adds or removals in the
     * caller's list are not seen here.
     */
    private final List<T> items = new ArrayList<>();
    private OnItemClickListener listener;

    public PageGridView(Context context) {
        this(context, null);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // An adapter is set at once, so the pager works before setData and shows no pages until
        // then.
        viewPager.setAdapter(new PagesAdapter());
    }

    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Setting a fresh adapter makes the pager drop its current pages and build them again from
        // the new items.
        viewPager.setAdapter(new PagesAdapter());
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Ceiling division: 17 items give (17+7)/8 = 3 pages, and an empty list gives 0.
            return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            GridView grid = new GridView(container.getContext());
            grid.setNumColumns(COLUMNS);
            // Page p starts at list index p*8, so page 2 starts at 16.
            grid.setAdapter(new CellsAdapter(page * PAGE_SIZE));
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            // A page the pager drops is removed here, and instantiateItem builds it again when it
            // is needed.
            container.removeView((View) object);
        }
    }

    private class CellsAdapter extends BaseAdapter {
        private final int start;

        CellsAdapter(int start) {
            this.start = start;
        }

        @Override
        public int getCount() {
            // Full pages hold 8 cells and the last page holds the rest: with 17 items and start
            // 16, min(8, 1) gives 1.
            return Math.min(PAGE_SIZE, items.size() - start);
        }

        @Override
        public Object getItem(int position) {
            return items.get(start + position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list indexes, like the positions reported to the listener.
            return start + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new cell. index and item are final, so the click handler keeps
            // this cell's values.
            final int index = start + position;
            final T item = items.get(index);
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(parent.getContext());
            item.loadIcon(icon);
            TextView title = new TextView(parent.getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(item.getTitle());
            cell.addView(icon);
            cell.addView(title);
            // An item that is not visible keeps its place, so positions stay list indexes.
            cell.setVisibility(item.isVisible() ? View.VISIBLE : View.INVISIBLE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's own action runs before the listener hears of the click.
                    item.onClick(v);
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            return cell;
        }
    }
}
