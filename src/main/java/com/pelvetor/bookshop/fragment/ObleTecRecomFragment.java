/*
 * Shows a paged book list that can be switched between three orders (HOT_LIST, NEW_LIST,
 * POPULAR_LIST) with a radio group placed into the title layout. Choosing an order resets paging,
 * clears the loaded books and sends a new request; onCreateView starts the first load by checking
 * the first button. Each request is stamped with networkSendCount, so replies from an order that
 * is no longer chosen, or from an older request, are dropped by the Handler. Successful replies
 * are appended to netData, move cur_page forward and turn load-more on or off. Tapping a book
 * opens its detail and logs an analytics event for the current order.
 */
package com.pelvetor.bookshop.fragment;

import com.pelvetor.zlibrary.ui.android.R;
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

import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;

import app.bookstore.api.Callback2;
import app.common.util.BookDetailNavigator;
import app.model3.BookInfo;
import app.model3.PageInfo2;
import app.statistics.AnalyticsEvents;
import util.ToastUtil;

import java.util.ArrayList;

/**
 * The fragment handles clicks, radio changes, list paging and item taps itself.
 */
public class ObleTecRecomFragment extends BookshopBaseFragment implements View.OnClickListener , RadioGroup.OnCheckedChangeListener, RefreshListView.RefreshListViewListener,AdapterView.OnItemClickListener{
	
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
	private final String titleName = "咪咕阅读-推荐";
	private final String HOT_LIST = "4";
	private final String NEW_LIST = "5";
	private final String POPULAR_LIST = "6";
	private final String type = "2";
	private int cur_page;
	/**
	 * filter_type stays null until the first radio check; onCreateView sets it at once by checking
	 * the first button.
	 */
	private String filter_type;
	private String book_type = "1";
	private boolean isLoadMore = false;
	private BookCategoryListAdapter adapter;
	/**
	 * netData holds all pages for the current order only; onCheckedChanged clears it.
	 */
	private BookListResult netData = new BookListResult();
	/**
	 * Because this is raised on every request, changing the order while a reply is still pending
	 * makes that reply stale.
	 */
	private int networkSendCount = 0;
	
	public class BookListResult{
		public ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		public PageInfo2 pageInfo = new PageInfo2();
	}
	
	private void initView(View rootView)
	{
		FrameLayout frameLayout = (FrameLayout)rootView.findViewById(R.id.layout_select_book);
		// The sort radio group is inflated into the title layout's frame; it must be added before
		// the findViewById calls below can find its buttons.
		View rgSelectLayout = LayoutInflater.from(context).inflate(R.layout.obletec_book_category_sort, frameLayout ,false);
		frameLayout.addView(rgSelectLayout);
		rgSelectSort = (RadioGroup)rootView.findViewById(R.id.rg_select_book_sort);
		rbSelectSortFirst = (RadioButton)rootView.findViewById(R.id.iv_select_book_range_china);
		rbSelectSortSecond = (RadioButton)rootView.findViewById(R.id.iv_select_book_range_europe);
		rbSelectSortThird = (RadioButton)rootView.findViewById(R.id.iv_select_book_range_japan);
		returnBack = (ImageView) rootView.findViewById(R.id.returnback);
		centerTitle = (TextView) rootView.findViewById(R.id.center_title_name);
		rightSearch = (ImageView) rootView.findViewById(R.id.right_search_book);
		lvDataContent = (RefreshListView)rootView.findViewById(R.id.book_show_list);
		progress = (LinearLayout) rootView.findViewById(R.id.ll_book_category_progress_loading);
		llNetStatus = (LinearLayout) rootView.findViewById(R.id.ll_bookshop_net_reload);
		ivNetReload = (ImageView) rootView.findViewById(R.id.iv_bookshop_net_relod);
		ivNetReload.setOnClickListener(this);
		rgSelectSort.setOnCheckedChangeListener(this);
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);
		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
	}
	
	private void obtainServerData() {
		// arg1 is set to the new count before sending; the handler compares it with
		// networkSendCount when the reply arrives.
		final Message msg = handler.obtainMessage();
		msg.arg1 = ++networkSendCount;
		netWork.getObletecBookList(new Callback2.PairedListCallback() {
			
			@Override
			public void onPairedList(PageInfo2 pageinfo, ArrayList<BookInfo> articles) {
				BookListResult result = new BookListResult();
				result.pageInfo = pageinfo;
				result.books = articles;
				msg.obj = result;
				msg.what = 0;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(String error_msg) {
				// Failures reuse the stamped message with what = 1, so stale errors are dropped in
				// the same way as stale successes.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, type, cur_page, filter_type, book_type);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new order starts again at page 1, and isLoadMore is cleared so a failure shows the
		// reload panel and not a toast.
		cur_page = 1;
		isLoadMore = false;
		// Button ids are compared with the ids found in initView; an id that matches none of them
		// leaves filter_type unchanged.
		if (checkedId == rbSelectSortFirst.getId()) {
			filter_type = HOT_LIST;
		} else if (checkedId == rbSelectSortSecond.getId()) {
			filter_type = NEW_LIST;
		} else if (checkedId == rbSelectSortThird.getId()) {
			filter_type = POPULAR_LIST;
		}
		// This runs only if an adapter exists: clearing the old books and notifying stops rows
		// from the previous order showing while the new request is out.
		if (adapter != null) {
			lvDataContent.stopLoadMore();
			netData.books.clear();
			adapter.notifyDataSetChanged();
		}
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.returnback:
				FragmentNavigator.getInstance().popFragment();
				break;
			case R.id.right_search_book:
				FragmentNavigator.getInstance().openFragment(BookSearchFragment.class,null);
				break;
			case R.id.iv_bookshop_net_relod:
				setNetStatus(NetStatus.NetLoading);
				obtainServerData();
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.cm_public_top_title_layout, container, false);
		initView(view);
		initData();
		((RadioButton)rgSelectSort.getChildAt(0)).setChecked(true);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		// Position 1 maps to books index 0; position 0 and any position past the loaded books do
		// nothing.
		if(postion>=1 && postion <=netData.books.size())
		{
			BookDetailNavigator.openBookDetail(netData.books.get(postion-1), context,-1);
			// The analytics label follows the current filter_type; taps are only possible once a
			// load has set it.
			if (filter_type.equals(NEW_LIST))
			{
				AnalyticsEvents.onEvent(context, "Obletec_Part_Recommand", "最新书籍点击");
			}
			else if (filter_type.equals(HOT_LIST))
			{
				AnalyticsEvents.onEvent(context, "Obletec_Part_Recommand", "最热书籍点击");
			}
			else if (filter_type.equals(POPULAR_LIST))
			{
				AnalyticsEvents.onEvent(context, "Obletec_Part_Recommand", "人气书籍点击");
			}
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// cur_page was already raised by the last success, so this asks for the next page of the
		// current order.
		isLoadMore = true;
		obtainServerData();
	}
	
	@Override
	public void setNetStatus(NetStatus status)
	{
		// Exactly one of the three panels is visible in each state.
		switch(status)
		{
			case NetLoading:
				progress.setVisibility(View.VISIBLE);
				lvDataContent.setVisibility(View.INVISIBLE);
				llNetStatus.setVisibility(View.INVISIBLE);
				break;
			case NetSuccess:
				progress.setVisibility(View.INVISIBLE);
				llNetStatus.setVisibility(View.INVISIBLE);
				lvDataContent.setVisibility(View.VISIBLE);
				break;
			case NetError:
				progress.setVisibility(View.INVISIBLE);
				lvDataContent.setVisibility(View.INVISIBLE);
				llNetStatus.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	private void initData() {
		centerTitle.setText(titleName);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// ignore replies to requests that have been superseded
			if(msg.arg1 == networkSendCount){
				switch (msg.what) {
				case 0:
					setNetStatus(NetStatus.NetSuccess);
					BookListResult result = (BookListResult)msg.obj;
					netData.books.addAll(result.books);
					netData.pageInfo = result.pageInfo;
					// For example, with totalPages 2 and cur_page 1, load-more is turned on and
					// cur_page becomes 2; when page 2 arrives, 2 > 2 fails and load-more is turned
					// off.
					if(netData.books.size() > 0 && netData.pageInfo.getTotalPages() > cur_page)
					{
						lvDataContent.setPullLoadEnable(true);
						++cur_page;
					}
					else{
						lvDataContent.setPullLoadEnable(false);
					}
					// The adapter is built once, on the first success; after an order change it is
					// notified again instead of rebuilt.
					if(adapter == null){
						adapter = new BookCategoryListAdapter(netData.books, context);
						lvDataContent.setAdapter(adapter);
					}
					else{
						lvDataContent.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					// isLoadMore is true only after onLoadMore, so only a failed follow-up page
					// shows the toast and turns pull-load back on.
					if(isLoadMore){
						ToastUtil.show("获取数据失败");
						lvDataContent.setPullLoadEnable(true);
						isLoadMore = false;
					}else{
						setNetStatus(NetStatus.NetError);
					}
					break;
				}
			}
		}
	};
	
}
