/*
 * Lists finished books under two radio tabs that set filter_type to "7" or "8", paging through
 * getObletecBookList. Checking the first tab in onCreateView goes through onCheckedChanged, which
 * resets paging, clears the list and starts the first request. Each request stamps msg.arg1 with
 * an incremented networkSendCount, and the handler drops any message that isn't from the latest
 * request. This stops a late reply from the previous tab being appended to the new one. Unlike the
 * subject list, cur_page advances on a successful load, not when a load-more starts.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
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

import com.pelvetor.R;
import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;

import java.util.ArrayList;

import app.common.util.BookDetailNavigator;
import app.bookstore.api.Callback2;
import app.model3.BookInfo;
import app.model3.PageInfo2;
import app.statistics.AnalyticsEvents;
import util.ToastUtil;

public class ObleTecFinishedFragment extends BookshopBaseFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, RefreshListView.RefreshListViewListener,
		AdapterView.OnItemClickListener {

	private final String titleName = "咪咕阅读-完结";

	private ImageView returnBack;// 返回
	private TextView centerTitle;// 标题
	private ImageView rightSearch;// 搜索
	private RefreshListView lvDataContent;// 数据主体（ListView）
	private LinearLayout progress;
	private LinearLayout llNetStatus;// 网络异常提示界面
	private ImageView ivNetReload;// 网络异常提示界面重新加载按钮

	private RadioGroup rgSelectSort;
	private RadioButton rbSelectSortFirst;
	private RadioButton rbSelectSortSecond;

	/**
	 * Fixed arguments for getObletecBookList. GIRL_LIST and BOY_LIST are the two filter_type
	 * values chosen by the tabs.
	 */
	private final String GIRL_LIST = "7";
	private final String BOY_LIST = "8";
	private final String type = "3";

	private String filter_type;// 7，8分别代表女生、男生榜
	private String book_type = "1";// 图书类型
	/**
	 * The next page to request. onCheckedChanged resets it to 1 before any request is sent.
	 */
	private int cur_page;// 当前页
	private ReadFinishedData netData = new ReadFinishedData();

	private BookCategoryListAdapter adapter;// 适配器
	private boolean isLoadMore = false;
		/**
		 * Serial number of the newest request, compared against msg.arg1 in the handler.
		 */
		private int networkSendCount = 0;

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 只处理最近一次请求的结果
			if(msg.arg1 != networkSendCount) return;
			switch (msg.what) {
			case SUCCESS: // 请求数据成功
				setNetStatus(NetStatus.NetSuccess);
				// A successful load ends any load-more in progress.
				isLoadMore = false;
				ReadFinishedData data = (ReadFinishedData) msg.obj;
				netData.items.addAll(data.items);
				netData.pageInfo = data.pageInfo;
				// 还有更多数据时允许加载更多
				if (netData.items.size() > 0
						&& netData.pageInfo.getTotalPages() > cur_page) {
					lvDataContent.setPullLoadEnable(true);
					// Advances only while pages remain, so cur_page always names the next page.
					// With totalPages 3, page 1 moves it to 2, page 2 moves it to 3, and loading
					// page 3 disables load-more, leaving it at 3.
					cur_page++;
				} else {
					lvDataContent.setPullLoadEnable(false);
				}
				if (adapter == null) {
					// The adapter shares netData.items, so later appends and clears only need a
					// notify.
					adapter = new BookCategoryListAdapter(netData.items, context);
					lvDataContent.setAdapter(adapter);
				} else {
					lvDataContent.stopLoadMore();
					adapter.notifyDataSetChanged();// 通知适配器更新
				}
				break;
			case ERROR:// 请求数据失败
				if (isLoadMore) {
					ToastUtil.show("获取数据失败");
					// cur_page is left unchanged here, so the next pull retries the same page.
					lvDataContent.setPullLoadEnable(true);
					isLoadMore = false;
				} else {
					setNetStatus(NetStatus.NetError);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.bookshop_obletec_finished_act,
				container, false);
		this.initView(mainView);
		this.initData();
		((RadioButton) rgSelectSort.getChildAt(0)).setChecked(true);
		return mainView;
	}

	/**
	 * 初始化标题及其它参数
	 */
	private void initView(View mainView) {

		// The tab bar is added into fl_obletec_recom before rg_select_sort is looked up, so
		// mainView.findViewById can reach views inside the added layout.
		FrameLayout flObletecFinished = (FrameLayout) mainView
				.findViewById(R.id.fl_obletec_recom);

		View subView = LayoutInflater.from(context).inflate(
				R.layout.bookshop_select_time, flObletecFinished, false);
		flObletecFinished.addView(subView);

		rgSelectSort = (RadioGroup) mainView.findViewById(R.id.rg_select_sort);

		rbSelectSortFirst = (RadioButton) mainView
				.findViewById(R.id.rb_select_publish_date_today);

		rbSelectSortSecond = (RadioButton) mainView
				.findViewById(R.id.rb_select_sort_newly);

		returnBack = (ImageView) mainView.findViewById(R.id.title_return_back);
		centerTitle = (TextView) mainView.findViewById(R.id.title_center);
		rightSearch = (ImageView) mainView.findViewById(R.id.title_right_search);
		lvDataContent = (RefreshListView) mainView.findViewById(R.id.lv_book_list_content);
		progress = (LinearLayout) mainView.findViewById(R.id.ll_network_progress);
		llNetStatus = (LinearLayout) mainView.findViewById(R.id.ll_network_status);

		ivNetReload = (ImageView) mainView.findViewById(R.id.iv_net_error);
		ivNetReload.setOnClickListener(this);

		rgSelectSort.setOnCheckedChangeListener(this);
		lvDataContent.setPullRefreshEnable(false);// 不能下拉刷新
		lvDataContent.setPullLoadEnable(false);// 不能加载更多
		lvDataContent.setRefreshListViewListener(this);// 设置listview的监听
		lvDataContent.setOnItemClickListener(this);// 设置RefreshListView的点击监听

		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		centerTitle.setText(titleName);// 设置标题
	}

	/**
	 * 向服务器拉取数据
	 */
	private void obtainServerData() {
		final Message msg = handler.obtainMessage();
		// Pre-increment, so the first request carries 1. Responses to any older request fail the
		// handler's check and are ignored.
		msg.arg1=++networkSendCount;
		netWork.getObletecBookList(new Callback2.PairedListCallback(){

			@Override
			public void onError(String error) {
				msg.what = ERROR;
				handler.sendMessage(msg);		
			}

			@Override
			public void onPairedList(PageInfo2 pageInfo,
					ArrayList<BookInfo> items) {
				ReadFinishedData data = new ReadFinishedData();
				data.pageInfo = pageInfo;
				data.items = items;
				msg.obj = data;
				msg.what = SUCCESS;
				handler.sendMessage(msg);
				
			}}, type, cur_page, filter_type, book_type);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs restarts at page 1 and drops any load-more state.
		cur_page = 1;
		isLoadMore = false;
		if (checkedId == rbSelectSortFirst.getId()) {
			filter_type = GIRL_LIST;
		} else if (checkedId == rbSelectSortSecond.getId()) {
			filter_type = BOY_LIST;
		}

		if (adapter != null) {
			lvDataContent.stopLoadMore();
			// Cleared in place because the adapter holds this same list, so the old tab's rows
			// disappear at once.
			netData.items.clear();
			adapter.notifyDataSetChanged();// 通知适配器更新
		}
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_return_back:// 返回
			FragmentNavigator.getInstance().popFragment();
			break;
		case R.id.title_right_search:// 搜索
			FragmentNavigator.getInstance().openFragment(BookSearchFragment.class, null);
			break;
		case R.id.iv_net_error:
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;
		default:
			break;
		}
	}

	public void setNetStatus(NetStatus status) {

		switch (status) {
		case NetLoading:// 加载中
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:// 数据加载成功
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			break;
		case NetError:// 网络异常
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	public void onLoadMore() {
		// Does not touch cur_page, because the last success already advanced it.
		isLoadMore = true;
		obtainServerData();// 请求更多数据
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 and positions past the last book fall outside the data. Position 1 maps to
		// index 0.
		if (position < 1 || position > netData.items.size()) {
			return;
		} else {
			BookInfo item = netData.items.get(position - 1);
			BookDetailNavigator.openBookDetail(item, context, -1);
			// Only the two known filter values log a click event.
			if (filter_type.equals(GIRL_LIST)) {
				AnalyticsEvents.onEvent(context, "Obletec_Part_Finished", "女生书窝书籍点击");
			} else if (filter_type.equals(BOY_LIST)) {
				AnalyticsEvents.onEvent(context, "Obletec_Part_Finished", "男生必读书籍点击");
			}
		}
	}

	/**
	 * Serves both as the carrier for one response and as the accumulated netData.
	 */
	public class ReadFinishedData {
		public ArrayList<BookInfo> items = new ArrayList<BookInfo>();
		public PageInfo2 pageInfo = new PageInfo2();
	}
}
