/*
 * Shows a paged list of books for the category passed in the fragment arguments, with a title bar,
 * a loading indicator and a retry view. onCreateView binds the views, reads the category, shows
 * the loading state and starts the first request. obtainServerData asks netWork for one page, and
 * the callback posts the result to handler as message 0 or 1. handler appends each page to
 * netData.books, which the adapter also shows, and moves cur_page forward while more pages remain.
 * Pull-to-load-more calls obtainServerData again for the next page, and item clicks open a detail
 * screen chosen by the book type.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import app.vip.VipConstants;
import app.model3.BookInfo;
import app.model3.CategoryInfo;
import app.model3.PageInfo2;
import app.bookstore.api.Callback2;
import app.statistics.AnalyticsEvents;
import app.common.util.ActivityTransition;
import util.ToastUtil;


import java.util.ArrayList;

/**
 * 原创书籍列表
 * 
 */
public class BookListOriginalUrlFragment extends BookshopBaseFragment implements View.OnClickListener, RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener {


	private RefreshListView lvDataContent;
	private BookCategoryListAdapter adapter;
	private LinearLayout progress;
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;
	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView rightSearch;
	
	public static final String CategoryData = "category_data";
	private CategoryInfo sectionCategory;

	/**
	 * Holds every page loaded so far; the adapter is built on netData.books itself, so later pages
	 * only need addAll plus notifyDataSetChanged.
	 */
	private BookListResult netData = new BookListResult();

	private String cur_category_id;
	private String cur_sort;
	/**
	 * Page number sent with the next request; it starts at 1 and the handler raises it after each
	 * page that is not the last.
	 */
	private int cur_page;
	/**
	 * Set by onLoadMore, so a failed request can tell a failed extra page, which gets a toast,
	 * from a failed first load, which gets the error view.
	 */
	private boolean isLoadMore = false;

	/**
	 * 服务器返回结果
	 * 
	 */
	public class BookListResult {
		public BookListResult() {
			books = new ArrayList<BookInfo>();
			pageInfo = new PageInfo2();
		}

		public PageInfo2 pageInfo;
		public ArrayList<BookInfo> books;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Worked example: if getTotalPages() is 3 and cur_page is 1, load-more is enabled and
			// cur_page becomes 2; after page 3 arrives, 3 > 3 fails and load-more is turned off.
			// An empty list also turns it off.
			case 0:
				setNetStatus(NetStatus.NetSuccess);
				BookListResult data = (BookListResult) msg.obj;
				netData.books.addAll(data.books);
				netData.pageInfo = data.pageInfo;
				if (netData.books.size() > 0 && netData.pageInfo.getTotalPages() > cur_page) {
					lvDataContent.setPullLoadEnable(true);
					cur_page++;
				} else
					lvDataContent.setPullLoadEnable(false);

				// The first response creates the adapter; later responses stop the load-more
				// footer and refresh the same list.
				if (adapter == null) {
					adapter = new BookCategoryListAdapter(netData.books, context);
					lvDataContent.setAdapter(adapter);
				} else {
					lvDataContent.stopLoadMore();
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				// A failed extra page keeps the list on screen and re-enables load-more so the
				// user can try again.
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
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Sort value "3" is fixed for this list and goes to getBookList as its sort argument.
		cur_sort = "3"; // 按最新
		cur_page = 1;
		// The arguments must hold a CategoryInfo under CategoryData; its type is read again in
		// onItemClick to pick the analytics event.
		sectionCategory = (CategoryInfo) getArguments().getSerializable(CategoryData);
		cur_category_id = sectionCategory.getCategory_id();
		centerTitle.setText(sectionCategory.getName());
	}

	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	private void initView(View view) {
		returnBack = (ImageView) view.findViewById(R.id.icon_return_back);
		centerTitle = (TextView) view.findViewById(R.id.tv_center_title);
		rightSearch = (ImageView) view.findViewById(R.id.ib_search_button);
		lvDataContent = (RefreshListView) view.findViewById(R.id.lv_data_content);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		llNetStatus = (LinearLayout) view.findViewById(R.id.ll_netstatus_layout);
		ivNetReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		// The reload icon shares onClick with the back and search buttons, and onClick tells them
		// apart by view id.
		ivNetReload.setOnClickListener(this);

		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);

		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
	}
	
	/**
	 * 从服务器上获取数据
	 *
	 */
	private void obtainServerData() {
		// One Message is taken per request and filled in by whichever callback runs, so success
		// and error share it.
		final Message msg = handler.obtainMessage();
		netWork.getBookList(new Callback2.PairedListCallback() {

			@Override
			public void onPairedList(PageInfo2 page, ArrayList<BookInfo> books) {
				// On the first page the page number reported by the server replaces the local one
				// before the handler compares it against getTotalPages().
				if (cur_page == 1)
					cur_page = page.getCurPage();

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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_search_button: // 搜索
			// When VipConstants.vipAreaSource is "FROM_PLUS_VIP_AREA", search and back both go
			// through app.navigation.FragmentNavigator; otherwise they use the home
			// FragmentNavigator singleton.
			if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
				app.navigation.FragmentNavigator.addFragment(context, BookSearchFragment.class.getName(), null);
			} else {
				FragmentNavigator.getInstance().openFragment(BookSearchFragment.class, null);
			}
			break;
		case R.id.iv_base_status_reload: // 网络请求加载
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;
		case R.id.icon_return_back: // 返回
			if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
				app.navigation.FragmentNavigator.goBack(context);
			} else {
				FragmentNavigator.getInstance().popFragment();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_book_list_url, container, false);
		initView(view);
		initData();

		// The first request starts before the header is added, but the handler only sets the
		// adapter when a queued message is handled.
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();

		lvDataContent.addHeaderView(inflater.inflate(R.layout.layout_book_list_url_header, null));
		return view;
	}

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—原创书籍列表");
	}

	@Override
	public void onFragmentResume(boolean isHidden, boolean anim) {
		MobclickAgent.onPageStart("书城—原创书籍列表");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// No guard against a second call while a page is still loading; cur_page moves forward
		// only when the handler handles a success.
		isLoadMore = true;
		obtainServerData();
	}

	@Override
	public void setNetStatus(NetStatus status) {
		// Each state makes exactly one of the progress view, the error view and the list visible.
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

		// 前两项为列表头部
		if (position < 2) {
			return;
		}
		// Example: a click at position 2 opens books[0] and position 5 opens books[3].
		int index = position - 2;
		BookInfo bi = netData.books.get(index);
		Intent intent = null;
		// Book type "1" opens the publish detail screen and "2" opens the original detail screen;
		// getBook_type() must be numeric for parseInt.
		switch (Integer.parseInt(bi.getBook_type())) {
		case 1: // 出版
			intent = new Intent(context, BookDetailPublishActivity.class);
			intent.putExtra("book_id", bi.getBook_id());
			break;
		case 2: // 原创
			intent = new Intent(context, BookDetailOriginalActivity.class);
			intent.putExtra("book_id", bi.getBook_id());
			break;
		}
		// The category type picks an analytics event and a "come_from" code for the detail screen;
		// any other type sends neither.
		switch (Integer.parseInt(sectionCategory.getType())) {
		case 33: // 新书速递
			AnalyticsEvents.onEvent(context, "Y_Month_Newbook", "新书速递书籍点击");
			intent.putExtra("come_from", 26);
			break;
		case 32: // 热门推荐
			AnalyticsEvents.onEvent(context, "Y_Month_Recommend", "热门推荐书籍点击");
			intent.putExtra("come_from", 25);
			break;
		case 13: // 大家都在看
			AnalyticsEvents.onEvent(context, "Y_Book_Everyone_Look", "大家都在看点击");
			intent.putExtra("come_from", 4);
			break;
		case 14: // 最新上架
			AnalyticsEvents.onEvent(context, "Y_Book_New_Putaway", "最新上架点击");
			intent.putExtra("come_from", 6);
			break;
		case 18: // 专区
			AnalyticsEvents.onEvent(context, "L_Lower_Price", "专区书籍点击");
			intent.putExtra("come_from", 10);
			break;
		default:
			break;
		}
		// 拉起选中的项
		ActivityTransition.startActivityWithAnim(intent, getActivity());
	}
	

}
