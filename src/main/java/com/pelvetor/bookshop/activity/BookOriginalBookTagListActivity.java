/*
 * Shows a paged list of books for one tag passed in the launching intent. onCreate builds the
 * views, reads the tag into the title, sets page 1 and sort "3", shows the loading layout and
 * calls loadData. loadData sends the current page, tag and sort to the shared BookStoreApi, with a
 * TagListCallback that holds a Message obtained from handler. The refresh button repeats that
 * request, and onLoadMore advances page and sets loadingMore before requesting again. Tapping a
 * row opens a detail screen chosen by the book's type.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListViewListener;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;

import java.util.ArrayList;

import app.bookstore.api.BookStoreApi;
import app.common.util.ActivityTransition;
import app.model3.BookInfo;

/**
 * Lists the books for one tag, taken from the extra under bookTagKey. Pages are requested through
 * the shared BookStoreApi, and results come back through TagListHandler.
 */
public class BookOriginalBookTagListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListViewListener {
	RefreshListView listView;
	LinearLayout loadingLayout, emptyLayout;
	ImageView refreshButton;
	TextView errorText;
	BookCategoryListAdapter tagAdapter;
	private ImageButton backButton, searchButton;
	private TextView titleView;
	private String tagName;
	/**
	 * Page number sent with each request. It starts at 1 in initData and only grows in onLoadMore,
	 * so the refresh button re-requests whatever page was last reached.
	 */
	int page;
	private String sortType;
	private BookStoreApi dataRequester;
	Context context;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	/**
	 * Rows read by onItemClick, indexed by the tapped row position minus one.
	 */
	ArrayList<BookInfo> books = new ArrayList<BookInfo>();
	BookCategoryListAdapter listAdapter;
	/**
	 * Set to true by onLoadMore just before a next-page request.
	 */
	boolean loadingMore = false;
	/**
	 * Extra key read in initData for the tag name, which becomes both the screen title and the tag
	 * sent with every request.
	 */
	public static String bookTagKey = "book_tag";
	/**
	 * Receives the results of loadData's requests, since each callback is built with a Message
	 * obtained from this handler.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new TagListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recommond_book);

		// initView must run before initData, because initData writes the tag into titleView, which
		// initView looks up.
		initView();
		initData();

		// Only the loading layout is visible until the first response arrives.
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);

		loadData();
	}

	private void initData() {
		dataRequester = BookStoreApi.getInstance();
		context = this;
		// A missing extras bundle or a missing tag string falls back to an empty tag, which is
		// still shown and sent to the API.
		if (null != getIntent().getExtras() && getIntent().getExtras().getString(bookTagKey) != null) {
			tagName = getIntent().getExtras().getString(bookTagKey);
		} else {
			tagName = "";
		}
		titleView.setText(tagName);
		// Sort code passed unchanged with every request; nothing in this class changes it.
		sortType = "3";
		page = 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_back:
			ActivityTransition.finishActivity(this);
			break;
		// Hides the list and empty layouts and shows loading, then re-requests with the current
		// page and tag.
		case R.id.imagebutton_refresh:
			loadingLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			loadData();
			break;
		default:
			break;
		}
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.imagebutton_back);
		titleView = (TextView) findViewById(R.id.textview_bookshop_title);
		searchButton = (ImageButton) findViewById(R.id.imagebutton_search);
		searchButton.setVisibility(View.GONE);
		listView = (RefreshListView) findViewById(R.id.listview);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		refreshButton = (ImageView) findViewById(R.id.imagebutton_refresh);
		errorText = (TextView) findViewById(R.id.text_error);

		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		// Pull-to-refresh and pull-to-load both start disabled, although this activity is still
		// registered as the list's listener.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setRefreshListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// page is bumped before loadData, so the request asks for the next page; for example, from
		// page 1 the call sends page 2.
		page++;
		loadingMore = true;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// the list has a header row, so positions are shifted by one
		BookInfo bookInfo = books.get(position - 1);
		Intent intent = null;
		// The book type picks the detail screen: 1 opens the published-book screen and 2 opens the
		// original-book screen, and each receives the book id under "book_id".
		switch (Integer.parseInt(bookInfo.getBook_type())) {
		// 电子书
		case 1:
			intent = new Intent(this, BookPublishDetailActivity.class);
			intent.putExtra("book_id", bookInfo.getBook_id());
			break;
		// 网络书
		case 2:
			intent = new Intent(this, BookOriginalDetailActivity.class);
			intent.putExtra("book_id", bookInfo.getBook_id());
			break;
		}
		ActivityTransition.startActivityAnimated(intent, this);
	}

	private void loadData() {
		final Message message = handler.obtainMessage();
		dataRequester.getBookListAsync(new TagListCallback(this, message), "6", "", page, tagName, sortType, "");
	}
}
