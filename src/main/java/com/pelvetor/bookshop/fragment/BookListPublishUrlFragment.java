/*
 * Shows a paged list of published books for the category in the fragment arguments, with a radio
 * group that switches between a hot and a new sort. Checking a sort button resets the page, clears
 * the loaded books and starts a new request, and onCreateView checks the first button so the first
 * load goes through that same path. obtainServerData stamps each request with a new
 * networkSendCount value in msg.arg1, and handler drops any reply whose stamp is no longer
 * current. Accepted pages are appended to netData.books, which the adapter shows, and load-more
 * fetches the next cur_page until the total page count is reached.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import app.model3.BookInfo;
import app.model3.CategoryInfo;
import app.model3.PageInfo2;
import app.bookstore.api.Callback2;
import app.statistics.AnalyticsEvents;
import app.common.util.ActivityTransition;
import util.ToastUtil;

import java.util.ArrayList;

/**
 * 出版书籍
 * 
 */
public class BookListPublishUrlFragment extends BookshopBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener {

	private RadioGroup rgSelectSort;
	private RadioButton rbSelectSortFirst; // 按热度
	private RadioButton rbSelectSortSecond; // 按最新
	private RefreshListView lvDataContent;
	private BookCategoryListAdapter adapter;
	private LinearLayout progress;
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;
	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView rightSearch;

	public static final String CategoryData = "category_data";

	private BookListResult netData = new BookListResult();

	private String cur_category_id;
	private String cur_sort;

	private int cur_page;
	/**
	 * Sort codes sent to getBookList: HOT_SORT for the first radio button and NEW_SORT for the
	 * second.
	 */
	private final String HOT_SORT = "1";
	private final String NEW_SORT = "3";
	private boolean isLoadMore = false;
	/**
	 * Raised by each request; only a reply carrying the latest value is handled.
	 */
	private int networkSendCount = 0; // 请求网络计数

	/**
	 * 服务器返回结果
	 */
	public class BookListResult {
		public ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		public PageInfo2 pageInfo = new PageInfo2();
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: page 2 is loading with stamp 2 when the user changes sort, which sends
			// request 3; the late page-2 reply still carries 2 and is ignored, so it is not mixed
			// into the new list.
			if (msg.arg1 == networkSendCount) { // 请求有效
				switch (msg.what) {
				case 0:
					setNetStatus(NetStatus.NetSuccess);
					BookListResult data = (BookListResult) msg.obj;
					netData.books.addAll(data.books);
					netData.pageInfo = data.pageInfo;
					// If getTotalPages() is 2 and cur_page is 1, load-more is enabled and cur_page
					// becomes 2; the next page then fails 2 > 2 and load-more is turned off.
					if (netData.books.size() > 0 && netData.pageInfo.getTotalPages() > cur_page) {
						lvDataContent.setPullLoadEnable(true);
						cur_page++;
					} else {
						lvDataContent.setPullLoadEnable(false);
					}

					// The adapter is made once over netData.books; later pages and clearing after
					// a sort change only need notifyDataSetChanged.
					if (adapter == null) {
						adapter = new BookCategoryListAdapter(netData.books, context);
						lvDataContent.setAdapter(adapter);
					} else {
						lvDataContent.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					// A failed load-more shows a toast and keeps the list; a failed first load
					// shows the error view with its reload icon.
					if (isLoadMore) {
						ToastUtil.show("获取数据失败");
						lvDataContent.setPullLoadEnable(true);
						isLoadMore = false;
					} else
						setNetStatus(NetStatus.NetError);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The arguments must hold a CategoryInfo under CategoryData; its id also picks the
		// analytics events and the "come_from" extra.
		CategoryInfo category = (CategoryInfo) getArguments().getSerializable(CategoryData);
		cur_category_id = category.getCategory_id();
		centerTitle.setText(category.getName());
	}

	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// The sort radio group comes from a separate layout, which must be inflated into the
		// container before rg_select_sort and its buttons can be found.
		FrameLayout flRoot = (FrameLayout) view.findViewById(R.id.container_sort_checker);
		LayoutInflater inflater1 = LayoutInflater.from(context);
		View view1 = inflater1.inflate(R.layout.bs_view_sort_checker_publish, flRoot, false);
		flRoot.addView(view1);

		rgSelectSort = (RadioGroup) view.findViewById(R.id.rg_select_sort);
		rbSelectSortFirst = (RadioButton) view.findViewById(R.id.rb_select_sort_first);
		rbSelectSortSecond = (RadioButton) view.findViewById(R.id.rb_select_sort_second);

		returnBack = (ImageView) view.findViewById(R.id.icon_return_back);
		centerTitle = (TextView) view.findViewById(R.id.tv_center_title);
		rightSearch = (ImageView) view.findViewById(R.id.ib_search_button);
		lvDataContent = (RefreshListView) view.findViewById(R.id.lv_data_content);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		llNetStatus = (LinearLayout) view.findViewById(R.id.ll_netstatus_layout);
		ivNetReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		ivNetReload.setOnClickListener(this);

		// Registered before onCreateView checks the first button, so that check already fires
		// onCheckedChanged.
		rgSelectSort.setOnCheckedChangeListener(this);
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false); // 默认开始没有更多
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);

		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
	}

	/**
	 * 从服务器上获取数据
	 */
	private void obtainServerData() {
		final Message msg = handler.obtainMessage();
		// The pre-increment gives this request a stamp one higher than any earlier one.
		msg.arg1 = ++networkSendCount;
		netWork.getBookList(new Callback2.PairedListCallback() {

			@Override
			public void onPairedList(PageInfo2 page, ArrayList<BookInfo> books) {
				BookListResult result = new BookListResult();
				result.pageInfo = page;
				result.books = books;
				msg.obj = result;
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String result) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, "1", cur_category_id, cur_page, "", cur_sort, "");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A sort change always starts again from page 1 and drops books loaded under the old sort.
		cur_page = 1;
		isLoadMore = false;
		if (checkedId == rbSelectSortFirst.getId()) {
			cur_sort = HOT_SORT;
		} else if (checkedId == rbSelectSortSecond.getId()) {
			cur_sort = NEW_SORT;
		}

		// The adapter is null before the first reply, and then there is nothing to clear yet.
		if (adapter != null) {
			lvDataContent.stopLoadMore();
			netData.books.clear();
			adapter.notifyDataSetChanged();
		}

		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.icon_return_back: // 返回
				FragmentNavigator.getInstance().popFragment();
				break;
			case R.id.ib_search_button: // 搜索
				FragmentNavigator.getInstance().openFragment(BookSearchFragment.class, null);
				break;
			case R.id.iv_base_status_reload: // 网络请求加载
				setNetStatus(NetStatus.NetLoading);
				obtainServerData();
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_book_list_url, container, false);
		initView(view);
		initData();
		((RadioButton) rgSelectSort.getChildAt(0)).setChecked(true);

		// The ids "-3" and "-2" each log a load event; the click handler also checks "-2".
		if (cur_category_id.equals("-3")) {
			AnalyticsEvents.onEvent(context, "Y_Book_Free", "\"免费\"载入");
		} else if (cur_category_id.equals("-2")) {
			AnalyticsEvents.onEvent(context, "Y_Book_Editor_Recom", "\"推荐\"载入");
		}

		return view;
	}

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—出版书籍列表");
	}

	@Override
	public void onFragmentResume(boolean isHidden, boolean anim) {
		MobclickAgent.onPageStart("书城—出版书籍列表");
	}


	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The request reuses the current cur_sort and the cur_page the handler last raised.
		isLoadMore = true;
		obtainServerData();
	}

	@Override
	public void setNetStatus(NetStatus status) {
		// Each state shows only one of the progress view, the error view and the list.
		switch (status) {
		case NetSuccess: // 显示数据列表
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			break;
		case NetLoading: // 加载与失败隐藏
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetError: // 显示失败
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One row sits before the books, so position 1 maps to books[0] and position 4 to
		// books[3].
		int index = position - 1; // header
		BookInfo bi = netData.books.get(index);
		Intent intent = new Intent(context, BookDetailPublishActivity.class);
		intent.putExtra("book_id", bi.getBook_id());
		// Only category "-2" tags the detail screen with a "come_from" code.
		if (cur_category_id.equals("-2")) {
			intent.putExtra("come_from", 2);
		}

		ActivityTransition.startActivityWithAnim(intent, getActivity());
	}


}
