/*
 * Lists the books of one category, named by the category_id and category_name extras, one page at
 * a time. Pages are requested through the application's shared BookStoreApi. The callback packs
 * the result into a Message, and the main-thread handler appends it to mBooks, decides whether
 * more pages remain, and builds or refreshes the adapter. A failed first load swaps the list for a
 * reload panel. A failed load-more shows a toast instead. Tapping a row opens the book's detail
 * screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.ThirdBookListAdapter;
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

public class ThirdCategoryListActivity extends BookshopBaseActivity
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			RefreshListView.OnRefreshListener {
	private ImageView leftButton;
	private TextView title;
	private ImageView rightButton;
	private LinearLayout progress;
	private RefreshListView lvBooks;

	/**
	 * Values for Message.what, passed from the network callback to the handler to pick its success
	 * or error branch.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;

	public static final String CATEGORY_ID = "category_id";
	public static final String CATEGORY_NAME = "category_name";
	public static final String IS_SHOW_NUMBER = "is_show_num";

	private String category_id = "";
	private String categoryName = "";
	private BookStoreApi netWoker;

	/**
	 * Read from the IS_SHOW_NUMBER extra. When true, the numbered list adapter is used. When the
	 * extra is absent, getBoolean leaves it false.
	 */
	private boolean isShowNumber;

	/**
	 * Replaced by each onData call just before its message is sent. The handler then compares its
	 * total and current page to decide whether more pages remain.
	 */
	private PageInfo mPageInfo = new PageInfo();
	/**
	 * Collects every page received so far. The same list is handed to the adapter, so later
	 * additions only need notifyDataSetChanged.
	 */
	private ArrayList<BookInfo> mBooks = new ArrayList<BookInfo>();
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;

	/**
	 * Page number for the next request. It advances only after a successful page when more remain,
	 * so a failed request is retried with the same number.
	 */
	private int cur_page = 1;
	private BaseAdapter adapter;

	/**
	 * Set by onLoadMore and cleared only in the error branch. It decides whether a failure shows a
	 * toast or the full reload panel.
	 */
	private boolean isLoadMore = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_sourcebook_category_list);
		prepareForUI();
		prepareForData();
		// The first load shows only the progress view. The handler reveals the list or the reload
		// panel once the response arrives.
		progress.setVisibility(View.VISIBLE);
		lvBooks.setVisibility(View.INVISIBLE);
		llNetStatus.setVisibility(View.INVISIBLE);
		obtainBooksData();
	}

	private void prepareForData() {
		netWoker = DocinApplication.getInstance().bsNetWoker;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras keep the empty-string defaults instead of storing null.
			if (extras.getString(CATEGORY_ID) != null) {
				category_id = extras.getString(CATEGORY_ID);
			}
			if (extras.getString(CATEGORY_NAME) != null) {
				categoryName = extras.getString(CATEGORY_NAME);
			}
			isShowNumber = extras.getBoolean(IS_SHOW_NUMBER);
		}
		title.setText(categoryName);
		title.setTextColor(getResources().getColor(R.color.bookshop_black));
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
			// Reload repeats the request for the current cur_page and restores the loading state
			// first.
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

	private void obtainBooksData() {
		// The message is taken from the handler before the request starts, and whichever callback
		// fires fills it in. The handler was created on the main thread as a field initializer, so
		// handleMessage runs there and may touch views.
		final android.os.Message message = handler.obtainMessage();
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
		}, "1", cur_page, "", category_id);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SUCCESS :
					progress.setVisibility(View.INVISIBLE);
					llNetStatus.setVisibility(View.INVISIBLE);
					lvBooks.setVisibility(View.VISIBLE);
					mBooks.addAll((ArrayList<BookInfo>) msg.obj);
					// More pages remain only when the server's total exceeds its current page and
					// the list is not empty. For example, with total 3 and current 1, loading
					// stays enabled and cur_page goes from 1 to 2. With total 3 and current 3,
					// loading is switched off.
					if (mPageInfo.getTotalPage() > mPageInfo.getCurrentPage() && mBooks.size() > 0) {
						lvBooks.setPullLoadEnable(true);
						cur_page++;
					} else {
						lvBooks.setPullLoadEnable(false);

					}
					// The first success creates the adapter, choosing the numbered variant if
					// isShowNumber is set. Later successes end the load-more footer and refresh
					// the adapter.
					if (adapter == null) {
						if (isShowNumber)
							adapter = new ThirdBookListSortNumAdapter(mBooks,
									ThirdCategoryListActivity.this);
						else
							adapter = new ThirdBookListAdapter(mBooks,
									ThirdCategoryListActivity.this);
						lvBooks.setAdapter(adapter);
					} else {
						lvBooks.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case ERROR :
					if (isLoadMore) {
						Toast toast = Toast.makeText(ThirdCategoryListActivity.this,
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
		MobclickAgent.onPageStart("ThirdCategoryListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThirdCategoryListActivity");
		MobclickAgent.onPause(this);
	}

}
