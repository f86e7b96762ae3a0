/*
 * Shows a paged list of the books in one category, whose id and name come from the intent extras
 * "category_id" and "category_name". onCreate sets up the views, reads the extras, shows the
 * loading layout and calls loadBooks for the current page. The network callback posts a Message to
 * handler, which appends the rows to books, creates the adapter once and later only notifies it.
 * Pulling up to load more increments page before the request, and a failed load-more rolls page
 * back. Tapping a row opens ThirdBookDetailActivity with that book's id.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.ThirdBookDocumentListAdapter;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.model.ItemSource;
import com.pelvetor.bookshop.util.ActivityHelper;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListViewListener;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.statistics.StatisticsLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ThirdBookCategoryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListViewListener {
	Context context;
	RefreshListView listView;
	private ImageView backButton, searchButton ;
	private TextView titleView;
	LinearLayout loadingLayout, emptyLayout;
	private ImageView refreshButton ;
	// 消息类型：1 成功，2 失败
	private final int typeFirst = 1, typeSecond = 2;
	/**
	 * These empty defaults stay in place when the intent has no extras; the title is then blank
	 * and the request sends an empty category id.
	 */
	private String categoryId = "", categoryName = "";
	/**
	 * One-based number of the page being requested. onLoadMore increments it before calling
	 * loadBooks, and a failed load-more decrements it, so the next pull asks for the same page
	 * again.
	 */
	private int page = 1;
	/**
	 * Replaced by each successful response; handler compares its total and current page to decide
	 * whether the footer shows that loading is finished.
	 */
	PageInfo bookListData = new PageInfo();
	/**
	 * Grows with every successful page and is the list the adapter displays, so rows from earlier
	 * pages are kept.
	 */
	ArrayList<ItemSource> books = new ArrayList<ItemSource>();
	ThirdBookDocumentListAdapter adapter ;
	/**
	 * Marks that the request in flight came from onLoadMore. Handler uses it to pick which footer
	 * call to make and whether to roll page back.
	 */
	boolean loadingMore = false;
	private BookStoreApi bookApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.documents_category_book_list_activity);
		
		initViews();
		initData();
		
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		loadBooks();
	}
	
	/**
	 * Pv统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The same page label is passed to onPageEnd in onPause, which pairs the two calls for
		// page-view statistics.
		MobclickAgent.onPageStart("书城—书浓书籍列表");
		MobclickAgent.onResume(this);
	}

	/**
	 * Pv统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("书城—书浓书籍列表");
		MobclickAgent.onPause(this);
	}
	
	private void initData(){
		this.context = this; 
		bookApi = DocinApplication.getInstance().bsNetWoker;

		if(getIntent().getExtras() != null){
			categoryId = getIntent().getExtras().getString("category_id");
			categoryName = getIntent().getExtras().getString("category_name");
		}
		titleView.setText(categoryName);
		titleView.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_rl_search:
			startActivity(new Intent(this, ThirdQuickSearchActivity.class));
			break;
		case R.id.top_rl_back_iv:
			ActivityHelper.closeActivity(this);
			break;
		case R.id.iv_refresh:
			loadingLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			loadBooks();
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty because initViews turns pull-to-refresh off.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadingMore = true;
		page++;
		loadBooks();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(!TextUtils.isEmpty(categoryName))
			StatisticsLogger.logEventWithLabel(context, "L_Third_Categ_Book_C", categoryName);
		
		Intent intent = new Intent(context, ThirdBookDetailActivity.class);
		// List positions run one ahead of indexes in books, so position 1 opens books.get(0).
		intent.putExtra("book_id", books.get(position - 1).getBook().getBook_id());
		intent.putExtra("category_name", categoryName);
		ActivityHelper.openActivity(intent, this);
	}

	private void loadBooks() {
		// One message per request, sent once.
		final Message message = handler.obtainMessage();
		// Only page and categoryId vary between calls; the other arguments are the same fixed
		// values every time.
		bookApi.getSourceBookList(new NetCallback.ItemSourceListCallback() {

			@Override
			public void onData(PageInfo pageInfo, ArrayList<ItemSource> list) {
				// Stored on the callback's thread before the message is sent, and then read by
				// handler.
				bookListData = pageInfo;
				message.obj = list;
				message.what = typeFirst;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String error) {
				message.obj = error;
				message.what = typeSecond;
				handler.sendMessage(message);
				
			}
		}, "2", page, "2", "", "", categoryId);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int dataType = msg.what;

			if (dataType == typeFirst) {
				loadingLayout.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				
				// Rows are appended, never replaced. The adapter is created on the first success
				// and only notified after that.
				books.addAll((ArrayList<ItemSource>) msg.obj);
				if (adapter == null) {
					adapter = new ThirdBookDocumentListAdapter(books, context);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				// 判断是上拉还是下拉并作相关操作
				if (loadingMore){
					listView.stopLoadMore();
					loadingMore = false;
				}else{
					listView.stopRefresh();
				}
	
				// 上拉刷新完成后假如没有更多数据了，则显示已加载完毕
				if (bookListData.getTotalPage() <= bookListData.getCurrentPage()){
					listView.footIsOver();
				}
			} else if (dataType == typeSecond) {
				// On a failed load-more, the footer shows its error state if rows are already
				// listed.
				if(loadingMore){
					if(books.size()>0){
						listView.footIsUnNormal();
					}
					page--;
					loadingMore = false;
				}else{
					// On a failed first load or a failed refresh tap, the empty layout appears
					// only when no rows exist; otherwise the list stays visible as it was.
					if(books.size()==0){
						loadingLayout.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.INVISIBLE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * 初始化布局
	 */
	private void initViews() {

		backButton = (ImageView) this.findViewById(R.id.top_rl_back_iv);
		titleView = (TextView) this.findViewById(R.id.top_rl_title_tv);
		searchButton = (ImageView) this.findViewById(R.id.top_rl_search);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		listView = (RefreshListView) findViewById(R.id.lv_book_list);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		refreshButton = (ImageView) findViewById(R.id.iv_refresh);

		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		// Only pulling up to load more is enabled, which is why onRefresh does nothing and only
		// onLoadMore changes page.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setRefreshListViewListener(this);
		listView.setOnItemClickListener(this);
		
		refreshButton.setOnClickListener(this);
	}

}
