package com.pelvetor.bookshop.view;

/** Told by a {@link RefreshListView} when the user pulls to refresh or reaches the end. */
public interface RefreshListViewListener {
    void onRefresh();

    void onLoadMore();
}
