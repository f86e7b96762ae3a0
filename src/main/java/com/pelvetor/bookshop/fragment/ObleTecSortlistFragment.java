/*
 * Shows a paged list of ranked books under three tabs, fetching each page through
 * netWork.getObletecBookList and appending it to one shared list. Checking a tab resets the page
 * to 1, clears the list and sends a request, and scrolling to the end of the list fetches the next
 * page. Each request stamps its Message with a new networkSendCount, so the handler applies only
 * the newest reply. setNetStatus switches the screen between the loading, content and error
 * panels. Item clicks open the book's detail page and log an analytics event for the active tab.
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
 * Acts as its own listener for clicks, tab changes, load-more and item clicks; initView registers
 * all of them.
 */
public class ObleTecSortlistFragment extends BookshopBaseFragment implements
		OnClickListener, OnCheckedChangeListener, RefreshListViewListener, OnItemClickListener {
	private final String titleName = "咪咕阅读-榜单";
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
	 * Its books list is the list the adapter is built on, so it must be changed in place with
	 * addAll and clear, not replaced, or the adapter stops seeing updates.
	 */
	private SortlistData netData = new SortlistData();

	private String filter_type;// 1周榜、2月榜、3总榜
	/**
	 * Page number sent with the next request; set to 1 on each tab change and advanced only after
	 * a reply shows that more pages remain.
	 */
	private int cur_page;

	public static final String CATEGORY_FROM_BOUTIQUE = "1";
	public static final String CATEGORY_FROM_Public = "2";
	public static final String CATEGORY_FROM_Original = "3";
	/**
	 * Key that initData reads from the fragment arguments; the three values above are what it may
	 * hold.
	 */
	public static final String CATEGORY_FROM = "category_from";
	private final String WEAK_LIST = "1";
	private final String MONTH_LIST = "2";
	private final String ALL_LIST = "3";
	/**
	 * Constant first argument to getObletecBookList for this screen.
	 */
	private final String type = "1";
	/**
	 * Set once in initData and sent with every request.
	 */
	private String book_type;
	private boolean isLoadMore = false;

	/**
	 * Incremented by each request; a reply is applied only when its arg1 still equals this value.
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
					SortlistData tempNetData = (SortlistData) msg.obj;
					// Pages are appended, which works because onCheckedChanged empties the list
					// before it requests a new tab.
					netData.books.addAll(tempNetData.books);
					netData.pageInfo = tempNetData.pageInfo;
					// 设置是否能够下拉加载
					if (netData.books.size() > 0
							&& netData.pageInfo.getTotalPages() > cur_page) {
						// Example: the first reply arrives with cur_page 1 and getTotalPages() 3,
						// so load-more is enabled and cur_page becomes 2, then 3; the reply for
						// page 3 fails the check and turns load-more off. An empty list also turns
						// it off.
						lvDataContent.setPullLoadEnable(true);
						cur_page++;
					} else {// 数据全部读取
						lvDataContent.setPullLoadEnable(false);
					}
					// The first successful reply creates the adapter over netData.books, and later
					// replies only end the load-more state and refresh the adapter.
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
					// A failed page fetch keeps the books already shown and offers load-more
					// again, while a failed first load shows the error panel with its reload
					// button.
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
		// Checking the first tab below fires onCheckedChanged, which sets filter_type and sends
		// the first request, so initView must already have registered the listener and initData
		// must already have set book_type.
		initView(baseView);
		initData();
		((RadioButton) (rgSelectSort.getChildAt(0))).setChecked(true);
		return baseView;
	}

	/**
	 * Uses the category_from argument when it is present; a missing bundle or a missing key both
	 * fall back to CATEGORY_FROM_BOUTIQUE.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.getString(CATEGORY_FROM) != null) {
				book_type = bundle.getString(CATEGORY_FROM);
			} else {
				book_type = CATEGORY_FROM_BOUTIQUE;
			}
		} else {
			book_type = CATEGORY_FROM_BOUTIQUE;
		}
		centerTitle.setText(titleName);
	}

	private void initView(View view) {
		FrameLayout contentContainer = (FrameLayout) view
				.findViewById(R.id.container_sort_checker);
		// The tab bar is added to the container before the radio buttons are looked up, so
		// view.findViewById can find them in the tree.
		View subView = LayoutInflater.from(context).inflate(
				R.layout.bs_view_sort_checker_sortlist, contentContainer, false);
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
		// Pull-to-refresh stays off, which is why onRefresh is empty; load-more stays off until a
		// reply shows that another page exists.
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);
		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
	}

	private void obtainServerData() {
		final Message msg = handler.obtainMessage();
		// The Message is taken before the request starts and is stamped with the new counter, so
		// any later request makes this reply stale.
		msg.arg1 = ++networkSendCount;
		netWork.getObletecBookList(new Callback2.PairedListCallback() {

			@Override
			public void onPairedList(PageInfo2 pageInfo,
					ArrayList<BookInfo> books) {
				SortlistData data = new SortlistData();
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
		// Retries with the current tab and page, which is still 1 after a failed first load
		// because cur_page only advances on success.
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
		// Resets paging and clears the shared list so the new tab's books replace the old ones; an
		// id that matches none of the three buttons keeps the previous filter_type.
		cur_page = 1;
		if (checkedId == rbSelectSortFirst.getId()) {
			filter_type = WEAK_LIST;
		} else if (checkedId == rbSelectSortSecond.getId()) {
			filter_type = MONTH_LIST;
		} else if (checkedId == rbSelectSortThird.getId()) {
			filter_type = ALL_LIST;
		}
		if (adapter != null) {
			lvDataContent.stopLoadMore();
			netData.books.clear();
			adapter.notifyDataSetChanged();
		}
		isLoadMore = false;
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
	}

	@Override
	public void onLoadMore() {
		// Requests cur_page, which the last successful reply has already advanced.
		isLoadMore = true;
		obtainServerData();
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Carries one reply to the handler, which copies its books into netData and keeps its page
	 * info.
	 */
	public class SortlistData {
		public ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		public PageInfo2 pageInfo = new PageInfo2();
	}

	@Override
	public void setNetStatus(NetStatus netStatus) {
		// Makes exactly one of the progress, error and list views visible for each of the three
		// states; any other value changes nothing.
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
		// Position 1 maps to the first book, so position 3 opens books.get(2); position 0 and
		// positions past the list are ignored.
		if(position >=1 && position <= netData.books.size()){
			BookDetailNavigator.openBookDetail(netData.books.get(position-1),
					context, -1);
			// The logged event names the tab currently held in filter_type.
			if(filter_type.equals(WEAK_LIST)){
				AnalyticsEvents
				.onEvent(
						context, "Obletec_Part_Sortlist",
						"周榜书籍点击");
			}else if(filter_type.equals(MONTH_LIST)){
				AnalyticsEvents
				.onEvent(
						context, "Obletec_Part_Sortlist",
						"月榜书籍点击");
			}else if(filter_type.equals(ALL_LIST)){
				AnalyticsEvents
				.onEvent(
						context, "Obletec_Part_Sortlist",
						"总榜书籍点击");
			}
		}
	}
}
