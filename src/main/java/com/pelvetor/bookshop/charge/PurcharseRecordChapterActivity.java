/*
 * Lists the signed-in user's chapter purchase records for one chapter type and order id, both read
 * from intent extras. initData fills those values, shows the loading bar and starts the first
 * request. loadData sends the user, type, order id and page to the application's BookSearchApi,
 * using a ChapterRecordCallback that holds a Message from handler. The refresh button repeats the
 * request, and onLoadMore asks for the next page.
 */
package com.pelvetor.bookshop.charge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BaseActivity;
import com.pelvetor.bookshop.charge.adapter.RecordAdapter;
import com.pelvetor.bookshop.model.ChapterRecord;
import com.pelvetor.bookshop.util.ActivityNavigator;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListViewListener;
import com.pelvetor.cloud.account.UserAccount;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookSearchApi;

import java.util.ArrayList;

public class PurcharseRecordChapterActivity extends BaseActivity implements View.OnClickListener, RefreshListViewListener{
	private ImageView backButton;
	private TextView titleView;
	ProgressBar progressBar;
	LinearLayout emptyLayout;
	ImageView refreshButton;
	TextView errorText;
	RefreshListView listView;
	Context context;
	private BookSearchApi dataRequester;
	/**
	 * Each of the three defaults to an empty string when missing, and all three are sent with
	 * every request.
	 */
	private String userId, chapterType, orderId;
	RecordAdapter recordAdapter;
	private final int firstType = 0, secondType = 1;
	/**
	 * Starts at 1 and only rises in onLoadMore; the refresh button reuses the current value.
	 */
	private int page = 1;
	ChapterRecord chapterModel = new ChapterRecord();
	ArrayList items = new ArrayList();
	/**
	 * Set to true by onLoadMore before each next-page request.
	 */
	boolean loadingMore = false;
	/**
	 * Receives the outcome of each request through the Message that loadData hands to
	 * ChapterRecordCallback.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new ChapterRecordHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_buy_record_chapter);
		// initView comes first because initData sets titleView's text and the visibility of the
		// loading, list and empty views.
		initView();
		initData();
	}
	private void initData() {
		context = this;
		dataRequester = DocinApplication.getInstance().bookSearchApi;
		titleView.setText("已购记录");
		titleView.setTextColor(getResources().getColor(R.color.bookshop_top_text_color));
		UserAccount account = new UserAccount(context);
		// A logged-out user is sent as an empty user id, and the request still goes out.
		if (account.isLoggedIn()) {
			userId = account.userId;
		}else {
			userId = "";
		}
		if (null != getIntent().getExtras() && getIntent().getExtras().getString("ChapterType") != null) {
			chapterType = getIntent().getExtras().getString("ChapterType");
		} else {
			chapterType = "";
		}
		if (null != getIntent().getExtras() && getIntent().getExtras().getString("OrderId") != null) {
			orderId = getIntent().getExtras().getString("OrderId");
		} else {
			orderId = "";
		}
		// Only the loading bar shows until the first response arrives.
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		loadData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.imagebutton_refresh:
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			loadData();
			break;
		}
	}
	private void loadData() {
		final Message message = handler.obtainMessage();
		dataRequester.requestChapterRecords(new ChapterRecordCallback(this, message), userId, chapterType, orderId , page);
	}
	private void initView() {
		backButton = (ImageView) findViewById(R.id.imageview_back);
		titleView = (TextView) findViewById(R.id.textview_title);
		listView = (RefreshListView) findViewById(R.id.listview_record);
		progressBar = (ProgressBar) findViewById(R.id.layout_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		refreshButton = (ImageView) findViewById(R.id.imagebutton_refresh);
		errorText = (TextView) findViewById(R.id.text_error);
		
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		// Both pull gestures start off, while this activity is still set as the list's listener.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setRefreshListViewListener(this);
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// For example, after the first page, page goes from 1 to 2 before the request is sent.
		loadingMore = true;
		page++;
		loadData();
	}
}
