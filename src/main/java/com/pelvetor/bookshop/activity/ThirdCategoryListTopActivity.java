/*
 * Lists the books of one category with a three-button radio group that picks the ranking filter
 * sent with each request. Checking a button resets paging, empties the list and requests page 1
 * again. Results travel from the BookStoreApi callback through a Message to the main-thread
 * handler, which appends them, updates paging and refreshes the numbered adapter. Each request is
 * tagged with a counter, so the handler drops replies to requests that a later one has replaced.
 * Failures show either a reload panel or, during load-more, a toast.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.ThirdBookListSortNumAdapter;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ThirdCategoryListTopActivity extends BookshopBaseActivity
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			RadioGroup.OnCheckedChangeListener,
			RefreshListView.OnRefreshListener {
	private ImageView leftButton;
	private TextView title;
	private ImageView rightButton;
	private LinearLayout progress;
	private RefreshListView lvBooks;

	private RadioGroup rgSelectSort;
	private RadioButton rbSelectSortFirst;
	private RadioButton rbSelectSortSecond;
	private RadioButton rbSelectSortThird;

	/**
	 * Values for Message.what, passed from the network callback to the handler to pick its success
	 * or error branch.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;

	public static final String CATEGORY_ID = "category_id";
	public static final String CATEGORY_NAME = "category_name";

	private String category_id = "";
	private String categoryName = "";
	private BookStoreApi netWoker;

	/**
	 * Filter value for the current radio button, copied from WEAK_LIST, MONTH_LIST or ALL_LIST in
	 * onCheckedChanged and sent with every request.
	 */
	private String filter_type;

	private PageInfo mPageInfo = new PageInfo();
	private ArrayList<BookInfo> mBooks = new ArrayList<BookInfo>();
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;

	/**
	 * No request is made directly here. Checking the first radio button after prepareForUI fires
	 * onCheckedChanged, and that sets filter_type and loads page 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_sourcebook_category_list_top);
		prepareForUI();
		prepareForData();
		((RadioButton) rgSelectSort.getChildAt(0)).setChecked(true);
	}

	private void prepareForData() {
		netWoker = DocinApplication.getInstance().bsNetWoker;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString(CATEGORY_ID) != null) {
				category_id = extras.getString(CATEGORY_ID);
			}
			if (extras.getString(CATEGORY_NAME) != null) {
				categoryName = extras.getString(CATEGORY_NAME);
			}
		}
		title.setText(categoryName);
		title.setTextColor(getResources().getColor(R.color.bookshop_black));
	}

	@Override
	@Instrumented
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		VdsAgent.onCheckedChanged(this, group, checkedId);
		// A new filter starts over from page 1 with no load-more in progress.
		cur_page = 1;
		isLoadMore = false;
		if (checkedId == rbSelectSortFirst.getId()) {
			filter_type = WEAK_LIST;
		} else if (checkedId == rbSelectSortSecond.getId()) {
			filter_type = MONTH_LIST;
		} else if (checkedId == rbSelectSortThird.getId()) {
			filter_type = ALL_LIST;
		}
		// The adapter exists only after a first success. When it does, the old filter's rows are
		// cleared and shown as empty before the new page arrives.
		if (adapter != null) {
			lvBooks.stopLoadMore();
			mBooks.clear();
			adapter.notifyDataSetChanged();
		}
		progress.setVisibility(View.VISIBLE);
		lvBooks.setVisibility(View.INVISIBLE);
		llNetStatus.setVisibility(View.INVISIBLE);
		obtainBooksData();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.iv_leftButton :
				ActivityTransition.finishSlideOutAlt(this);
				break;
			case R.id.iv_rightButton :
				Intent intent = new Intent(this, ThirdQuickSearchActivity.class);
				startActivity(intent);
				break;
			// Reload repeats the request for the current filter and cur_page and restores the
			// loading state first.
			case R.id.iv_base_status_reload :
				progress.setVisibility(View.VISIBLE);
				lvBooks.setVisibility(View.INVISIBLE);
				llNetStatus.setVisibility(View.INVISIBLE);
				obtainBooksData();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		obtainBooksData();
	}

	/**
	 * Created on the first successful response and reused afterwards, since it wraps mBooks
	 * itself.
	 */
	private BaseAdapter adapter;

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		Intent intent = new Intent(this, ThirdBookDetailActivity.class);
		// The row position is reduced by one before indexing mBooks, and that book's id is sent to
		// the detail screen as "book_id".
		intent.putExtra("book_id", mBooks.get(position - 1).getBook_id());
		ActivityTransition.startSlideIn(intent,this);
	}

	/**
	 * Filter values sent with the request, one for each radio button in order.
	 */
	private static final String WEAK_LIST = "1";
	private static final String MONTH_LIST = "2";
	private static final String ALL_LIST = "3";
	/**
	 * Page number for the next request. It is reset to 1 on a filter change and advances only
	 * after a successful page when more remain.
	 */
	private int cur_page = 1;
	private final String type = "1";
	/**
	 * Set by onLoadMore and cleared on a filter change or in the error branch. It decides whether
	 * a failure shows a toast or the reload panel.
	 */
	private boolean isLoadMore = false;
	/**
	 * Counts the requests sent. The latest value marks the only response the handler will accept.
	 */
	private int networkSendCount = 0;

	private void obtainBooksData() {
		final android.os.Message message = handler.obtainMessage();
		// Each request stamps its message with a new count. For example, if the first filter sends
		// request 1 and a quick switch sends request 2, the reply carrying arg1 1 no longer
		// matches 2 and is dropped.
		networkSendCount++;
		message.arg1 = networkSendCount;
		netWoker.getSourceBooks(new NetCallback.PairCallback() {

			@Override
			public void onError(String errorMsg) {
				message.what = ERROR;
				message.obj = errorMsg;
				handler.sendMessage(message);
			}

			@Override
			public void onData(PageInfo pageInfo, ArrayList<BookInfo> books) {
				mPageInfo = pageInfo;
				message.obj = books;
				message.what = SUCCESS;
				handler.sendMessage(message);

			}
		}, "1", cur_page, filter_type, category_id);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// ignore responses to requests that were superseded by a newer one
			if (msg.arg1 != networkSendCount)
				return;
			switch (msg.what) {
				case SUCCESS :
					progress.setVisibility(View.INVISIBLE);
					llNetStatus.setVisibility(View.INVISIBLE);
					lvBooks.setVisibility(View.VISIBLE);
					mBooks.addAll((ArrayList<BookInfo>) msg.obj);
					// More pages remain only when the server's total exceeds its current page and
					// the list is not empty. For example, with total 5 and current 2, cur_page
					// goes from 2 to 3.
					if (mPageInfo.getTotalPage() > mPageInfo.getCurrentPage() && mBooks.size() > 0) {
						lvBooks.setPullLoadEnable(true);
						cur_page++;
					} else {
						lvBooks.setPullLoadEnable(false);

					}
					// The first success creates the numbered adapter. Later successes end the
					// load-more footer and refresh it.
					if (adapter == null) {
						adapter = new ThirdBookListSortNumAdapter(mBooks,
								ThirdCategoryListTopActivity.this);
						lvBooks.setAdapter(adapter);
					} else {
						lvBooks.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case ERROR :
					if (isLoadMore) {
						Toast toast = Toast.makeText(ThirdCategoryListTopActivity.this,
								"获取数据失败", Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
						// Load-more is re-enabled so the user can pull again to retry the same
						// page.
						lvBooks.setPullLoadEnable(true);
						isLoadMore = false;
					} else {
						progress.setVisibility(View.INVISIBLE);
						lvBooks.setVisibility(View.INVISIBLE);
						llNetStatus.setVisibility(View.VISIBLE);
					}

					break;
			}
		}
	};

	private void prepareForUI() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);
		progress = (LinearLayout) findViewById(com.baidu.paysdk.lib.R.id.progress);
		lvBooks = (RefreshListView) findViewById(R.id.lv_category_list);
		llNetStatus = (LinearLayout) findViewById(R.id.ll_netstatus_layout);
		ivNetReload = (ImageView) findViewById(R.id.iv_base_status_reload);
		rgSelectSort = (RadioGroup) findViewById(R.id.rg_select_sort);
		rbSelectSortFirst = (RadioButton) findViewById(R.id.rb_select_sort_first);
		rbSelectSortSecond = (RadioButton) findViewById(R.id.rb_select_sort_second);
		rbSelectSortThird = (RadioButton) findViewById(R.id.rb_select_sort_third);

		// The listener is set here, before onCreate checks the first button, so that check
		// triggers the first load.
		rgSelectSort.setOnCheckedChangeListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// Pull-to-refresh is disabled, so this list only grows by loading more at the bottom.
		lvBooks.setPullRefreshEnable(false);
		lvBooks.setPullLoadEnable(true);
		lvBooks.setRefreshListViewListener(this);
		lvBooks.setOnItemClickListener(this);
		ivNetReload.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ThirdCategoryListTopActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThirdCategoryListTopActivity");
		MobclickAgent.onPause(this);
	}
}
