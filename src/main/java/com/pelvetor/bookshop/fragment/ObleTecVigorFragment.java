/*
 * Shows a paged list of books under three tabs, requesting each page through
 * netWork.getObletecBookList with type "4" and book_type "1" and appending the results to one
 * shared list. A tab change resets the page, empties the list and sends a fresh request, and
 * reaching the end of the list fetches the next page. The handler applies a reply only if its arg1
 * matches the latest networkSendCount, then updates paging, the adapter and the visible panel.
 * Item clicks open book details and record an analytics event for the active tab.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListView.RefreshListViewListener;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.zlibrary.ui.android.R;
import app.bookstore.api.Callback2;
import app.common.util.BookDetailNavigator;
import app.model3.BookInfo;
import app.model3.PageInfo2;
import app.statistics.AnalyticsEvents;
import util.ToastUtil;

import java.util.ArrayList;

/**
 * Serves as its own listener for clicks, tab changes, load-more and item clicks, all wired up in
 * initView.
 */
public class ObleTecVigorFragment extends BookshopBaseFragment implements
		OnClickListener, OnCheckedChangeListener, RefreshListViewListener, OnItemClickListener {
	private final String titleName = "咪咕阅读-新锐";
	// ================PRIVATE=======================
	private RadioGroup rgSelectSort;
	private RadioButton rbSelectSortFirst;
	private RadioButton rbSelectSortSecond;
	private RadioButton rbSelectSortThird;
	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView rightSearch;
	private RefreshListView lvDataContent;
	private LinearLayout progress;
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;
	private BookCategoryListAdapter adapter;
	/**
	 * The adapter holds this same books list, so it is only ever filled with addAll or emptied
	 * with clear, never reassigned.
	 */
	private VigorData netData = new VigorData();

	private String filter_type;// 9男频、10女频、11励志
	/**
	 * Next page to request: 1 after a tab change, then incremented by each reply that reports
	 * further pages.
	 */
	private int cur_page;

	private final String BOY_LIST = "9";
	private final String GIRL_LIST = "10";
	private final String FAITH_LIST = "11";
	/**
	 * Constant first argument passed to getObletecBookList, with book_type passed as its last
	 * argument.
	 */
	private final String type = "4";
	private String book_type = "1";
	private boolean isLoadMore = false;

	/**
	 * Bumped by every request; replies carrying an older value in arg1 are ignored.
	 */
	private int networkSendCount = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// responses of superseded requests are dropped
			if (msg.arg1 == networkSendCount) {
				switch (msg.what) {
				case 0:
					setNetStatus(NetStatus.NetSuccess);
					// Clearing the flag here means a later error is treated as a load-more failure
					// only while a load-more is in flight.
					isLoadMore = false;
					VigorData tempNetData = (VigorData) msg.obj;
					// Replies are appended; onCheckedChanged has already cleared the list when the
					// tab changed.
					netData.books.addAll(tempNetData.books);
					netData.pageInfo = tempNetData.pageInfo;
					// 设置是否能够下拉加载
					if (netData.books.size() > 0
							&& netData.pageInfo.getTotalPages() > cur_page) {
						// Example: the reply for page 1 reports getTotalPages() 2, so load-more
						// turns on and cur_page becomes 2; the reply for page 2 fails 2 > 2 and
						// turns it off. An empty list also turns it off.
						lvDataContent.setPullLoadEnable(true);
						cur_page++;
					} else {// 数据全部读取
						lvDataContent.setPullLoadEnable(false);
					}
					// The adapter is created on the first successful reply; after that each reply
					// stops the load-more footer and refreshes the adapter.
					if (adapter == null) {
						adapter = new BookCategoryListAdapter(netData.books,
								context);
						lvDataContent.setAdapter(adapter);
					} else {
						lvDataContent.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					// A failed load-more shows a toast and lets the user pull again, while any
					// other failure replaces the list with the error panel.
					if (isLoadMore) {
						ToastUtil.show("获取数据失败");
						lvDataContent.setPullLoadEnable(true);
						isLoadMore = false;
					} else {
						setNetStatus(NetStatus.NetError);
					}
					break;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.bs_fragment_book_list_url, container,
				false);
		// The first tab is checked after these calls, which triggers onCheckedChanged and the
		// first request, so the listener must be registered first.
		initView(baseView);
		initData();
		((RadioButton) (rgSelectSort.getChildAt(0))).setChecked(true);
		return baseView;
	}

	private void initData() {
		centerTitle.setText(titleName);
	}

	private void initView(View view) {
		FrameLayout contentContainer = (FrameLayout) view
				.findViewById(R.id.container_sort_checker);
		// The tab layout joins the view tree before the radio buttons are looked up from the root
		// view.
		View subView = LayoutInflater.from(context).inflate(
				R.layout.bs_view_sort_checker_hot, contentContainer, false);
		contentContainer.addView(subView);
		rgSelectSort = (RadioGroup) view.findViewById(R.id.rg_select_sort);
		rbSelectSortFirst = (RadioButton) view
				.findViewById(R.id.rb_select_sort_first);
		rbSelectSortSecond = (RadioButton) view
				.findViewById(R.id.rb_select_sort_second);
		rbSelectSortThird = (RadioButton) view
				.findViewById(R.id.rb_select_sort_third);
		returnBack = (ImageView) view.findViewById(R.id.icon_return_back);
		centerTitle = (TextView) view.findViewById(R.id.tv_center_title);
		rightSearch = (ImageView) view
				.findViewById(R.id.ib_search_button);
		lvDataContent = (RefreshListView) view
				.findViewById(R.id.lv_data_content);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		llNetStatus = (LinearLayout) view.findViewById(R.id.ll_netstatus_layout);
		ivNetReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		ivNetReload.setOnClickListener(this);
		rgSelectSort.setOnCheckedChangeListener(this);
		// Only load-more is used: pull-to-refresh is disabled, so onRefresh does nothing.
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);
		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
	}

	private void obtainServerData() {
		final Message msg = handler.obtainMessage();
		// Taking the Message now and stamping it with the incremented counter lets the handler
		// recognise replies that a newer request has superseded.
		msg.arg1 = ++networkSendCount;
		netWork.getObletecBookList(new Callback2.PairedListCallback() {

			@Override
			public void onPairedList(PageInfo2 pageInfo,
					ArrayList<BookInfo> books) {
				VigorData data = new VigorData();
				data.pageInfo = pageInfo;
				data.books = books;
				msg.obj = data;
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String error) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, type, cur_page, filter_type, book_type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_return_back:
			FragmentNavigator.getInstance().popFragment();
			break;
		case R.id.ib_search_button:
			FragmentNavigator.getInstance().openFragment(
					BookSearchFragment.class, null);
			break;
		// Retries the current tab and page; cur_page is unchanged after a failure, so the same
		// page is fetched again.
		case R.id.iv_base_status_reload:
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Restarts at page 1 and empties the list so the new tab starts fresh; an unknown id
		// leaves filter_type as it was.
		cur_page = 1;
		if (checkedId == rbSelectSortFirst.getId()) {
			filter_type = BOY_LIST;
		} else if (checkedId == rbSelectSortSecond.getId()) {
			filter_type = GIRL_LIST;
		} else if (checkedId == rbSelectSortThird.getId()) {
			filter_type = FAITH_LIST;
		}
		if (adapter != null) {
			lvDataContent.stopLoadMore();
			netData.books.clear();
			adapter.notifyDataSetChanged();
		}
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
	}

	@Override
	public void onLoadMore() {
		// Fetches cur_page, already advanced by the previous successful reply.
		isLoadMore = true;
		obtainServerData();
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Packs one reply's page info and books for the handler, which merges the books into netData.
	 */
	public class VigorData {
		public ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		public PageInfo2 pageInfo = new PageInfo2();
	}

	@Override
	public void setNetStatus(NetStatus netStatus) {
		// Each of the three states shows one of progress, error panel or list and hides the other
		// two.
		switch (netStatus) {
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first book sits at position 1, so position 2 opens books.get(1); position 0 and
		// positions past the end are skipped.
		if(position >=1 && position <= netData.books.size()){
			BookDetailNavigator.openBookDetail(netData.books.get(position-1),
					context, -1);
			// The analytics label depends on the tab stored in filter_type.
			if(filter_type.equals(BOY_LIST)){
				AnalyticsEvents
				.onEvent(
						context, "Obletec_Part_Vigorous",
						"男频书籍点击");
			}else if(filter_type.equals(GIRL_LIST)){
				AnalyticsEvents
				.onEvent(
						context, "Obletec_Part_Vigorous",
						"女频书籍点击");
			}else if(filter_type.equals(FAITH_LIST)){
				AnalyticsEvents
				.onEvent(
						context, "Obletec_Part_Vigorous",
						"励志书籍点击");
			}
		}
	}
}
