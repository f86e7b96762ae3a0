package com.pelvetor.bookshop.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;

import java.util.ArrayList;

import app.model3.BookInfo;

import util.ToastUtil;

/**
 * Shows a loaded page of the tag's books on the main thread: pages are appended to the list, more
 * can be loaded while pages remain, an empty result shows the empty panel, and a failure shows the
 * error panel (or a toast when it was a next-page load).
 */
class TagListHandler extends Handler {
	private final BookOriginalBookTagListActivity activity;

	TagListHandler(BookOriginalBookTagListActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		BookOriginalBookTagListActivity a = activity;
		switch (msg.what) {
		case TagListCallback.LOADED:
			a.books.addAll((ArrayList<BookInfo>) msg.obj);
			a.listView.setPullLoadEnable(a.books.size() > 0 && msg.arg1 > a.page);
			a.loadingLayout.setVisibility(View.INVISIBLE);
			if (a.books.size() == 0) {
				a.refreshButton.setVisibility(View.INVISIBLE);
				a.errorText.setText("搜索结果为空");
				a.emptyLayout.setVisibility(View.VISIBLE);
				a.listView.setVisibility(View.INVISIBLE);
			} else {
				a.emptyLayout.setVisibility(View.INVISIBLE);
				a.listView.setVisibility(View.VISIBLE);
			}
			// The adapter is made on the first page, once the activity can inflate rows.
			if (a.listAdapter == null) {
				a.listAdapter = new BookCategoryListAdapter(a.books, a);
				a.listView.setAdapter(a.listAdapter);
			} else {
				a.listView.stopLoadMore();
				a.listAdapter.notifyDataSetChanged();
			}
			break;
		case TagListCallback.FAILED:
			if (a.loadingMore) {
				ToastUtil.show("获取数据失败");
				a.listView.setPullLoadEnable(true);
				a.loadingMore = false;
			} else {
				a.loadingLayout.setVisibility(View.INVISIBLE);
				a.listView.setVisibility(View.INVISIBLE);
				a.emptyLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
