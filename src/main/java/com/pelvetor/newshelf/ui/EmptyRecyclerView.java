/*
 * Swaps visibility between a RecyclerView and an external empty view. With zero adapter items the
 * empty view shows and the list hides; otherwise the reverse. setAdapter moves the one
 * dataObserver from the old adapter to the new one, and that observer rechecks the state on full
 * changes, insertions and removals.
 */
package com.pelvetor.newshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于处理无数据情况
 */

public class EmptyRecyclerView extends RecyclerView {
    public View emptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Item-changed and move events are not overridden; neither changes the item count.
     */
    public final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshEmptyState(EmptyRecyclerView.this);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshEmptyState(EmptyRecyclerView.this);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshEmptyState(EmptyRecyclerView.this);
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is removed from the old adapter first, so the old adapter no longer toggles
        // this view's visibility.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        checkEmptyState();
    }

    public void setEmptyView(View empty) {
        emptyView = empty;
        checkEmptyState();
    }

    public static void refreshEmptyState(EmptyRecyclerView view) {
        view.checkEmptyState();
    }


    public final void checkEmptyState() {
        // Nothing happens until both the adapter and the empty view are set, so they can be set in
        // either order; whichever comes second does the first real check.
        if (emptyView == null || getAdapter() == null) return;

        final boolean isEmpty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        // For example, with 0 items the empty view becomes VISIBLE and the list GONE; with 3 items
        // it is the reverse.
        setVisibility(isEmpty ? GONE : VISIBLE);
    }
}
