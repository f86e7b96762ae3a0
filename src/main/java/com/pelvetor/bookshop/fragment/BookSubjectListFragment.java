/*
 * Shows a paged list of book subjects fetched from the bookstore API. onCreateView finds the
 * views, reads an optional subject-type argument, shows the loading panel and requests page 1.
 * obtainServerData posts each callback result as a Message to the handler. The handler appends
 * each page to netData, whose list the adapter also holds, and turns load-more on while pages
 * remain. A pull-to-load bumps cur_page and requests again. A failed load-more rolls the page
 * back, while a failed first load shows the reload panel.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.R;
import com.pelvetor.bookshop.adapter.BookSubjectListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model3.PageInfo2;
import app.model3.SubjectInfo;
import app.navigation.FragmentNavigator;
import app.statistics.AnalyticsEvents;
import app.vip.VipConstants;
import util.ToastUtil;

/**
 * 专题列表（图书专题，最热专题）
 */
public class BookSubjectListFragment extends BookshopBaseFragment implements
		RefreshListView.RefreshListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Argument key. Any non-empty value under it switches the title to 最热专题, and the value is
	 * passed to getSubjectList as subjectType.
	 */
	public static final String BookSubjectList_Subject_Type = "BookSubjectList_Subject_Type";
	
	private ImageView returnBack;// 返回
	private TextView centerTitle;// 标题
	private ImageView rightSearch;// 搜索
	private RefreshListView lvDataContent;// 数据主体（ListView）
	private LinearLayout progress;
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;


	/**
	 * 1-based number of the page last requested. initData sets it to 1, onLoadMore raises it
	 * before requesting, and a failed load-more lowers it again.
	 */
	private int cur_page;// 当前页
	private String subjectType;
	private BookSubjectListAdapter adapter;// 适配器
	/**
	 * Collects every loaded page. Its subject list is the same object given to the adapter, so
	 * pages are appended in place rather than replacing it.
	 */
	private SubjectListData netData = new SubjectListData();
	
	/**
	 * Set by onLoadMore and cleared only in the ERROR branch. It decides whether a failure just
	 * shows a toast or switches to the error panel.
	 */
	private boolean isLoadMore;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:// 请求数据成功
				setNetStatus(NetStatus.NetSuccess);
				SubjectListData data = (SubjectListData) msg.obj;
				// Appending keeps the rows of earlier pages and keeps the list the adapter is
				// bound to.
				netData.getSubjects().addAll(data.getSubjects());
				netData.setPageInfo(data.getPageInfo());
				// 还有更多数据时允许加载更多
				if (netData.getSubjects().size() > 0 && netData.getPageInfo().getTotalPages() > cur_page ) {
					// With totalPages 3, loading page 2 (cur_page 2) leaves this enabled, and
					// loading page 3 falls to the else branch. An empty list also disables it.
					lvDataContent.setPullLoadEnable(true);
				} else {
					lvDataContent.setPullLoadEnable(false);
				}
				// The first success binds a new adapter to netData's list. Later pages only close
				// the load-more footer and notify.
				if (adapter == null) {
					adapter = new BookSubjectListAdapter(netData.getSubjects(), context);
					lvDataContent.setAdapter(adapter);
				} else {
					lvDataContent.stopLoadMore();
					adapter.notifyDataSetChanged();// 通知适配器更新
				}
				break;
			case ERROR:// 请求数据失败
				if (isLoadMore) {
					ToastUtil.show("获取数据失败");
					// Undoes the increment from onLoadMore, so the next pull asks for the same
					// page again.
					cur_page--;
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
		View mainView = inflater.inflate(R.layout.bookshop_booklist_layout,
				container, false);
		this.initView(mainView);
		this.initData();
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
		
		AnalyticsEvents.onEvent(context, "Y_Book_Subject", "\"专题\"载入");
		return mainView;
	}

	/**
	 * 初始化标题及其它参数
	 */
	private void initView(View mainView) {
		returnBack = (ImageView) mainView
				.findViewById(R.id.title_return_back);
		centerTitle = (TextView) mainView
				.findViewById(R.id.title_center);
		rightSearch = (ImageView) mainView
				.findViewById(R.id.title_right_search);
		lvDataContent = (RefreshListView) mainView
				.findViewById(R.id.lv_book_list_content);
		progress = (LinearLayout) mainView
				.findViewById(R.id.ll_network_progress);
		llNetStatus = (LinearLayout) mainView
				.findViewById(R.id.ll_network_status);
		
		ivNetReload = (ImageView) mainView.findViewById(R.id.iv_net_error);
		ivNetReload.setOnClickListener(this);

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

		cur_page = 1;

		centerTitle.setText("图书专题");
		
		// The assignment sits inside the test. Without arguments subjectType stays null; with
		// arguments it takes whatever string is there, even empty, but only a non-empty one
		// changes the title.
		if (getArguments() != null
				&& !TextUtils.isEmpty(subjectType = getArguments().getString(BookSubjectList_Subject_Type))) {
			centerTitle.setText("最热专题");
		}
		
		
	}

	/**
	 * 向服务器拉取数据
	 */
	private void obtainServerData() {
		// One Message per request, filled by whichever callback fires and then sent to the
		// handler.
		final Message msg = handler.obtainMessage();
		netWork.getSubjectList(new Callback2.GroupedItemsCallback() {
		
			@Override
			public void onError(String error) {
				msg.what = ERROR;
				handler.sendMessage(msg);
			}
		
			@Override
			public void onGroupedItems(PageInfo2 pageInfo,
					ArrayList<SubjectInfo> ls) {
				SubjectListData data = new SubjectListData();
				data.setPageInfo(pageInfo);
				data.setSubjects(ls);
				msg.obj = data;
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}
		}, cur_page, subjectType);
	}

	@Override
	public void onLoadMore() {
		// The increment happens before the request so the API receives the next page number.
		cur_page++;
		isLoadMore = true;
		obtainServerData();// 请求更多数据
	}

	/**
	 * Left empty because initView disables pull-to-refresh.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_return_back:// 返回
			// When vipAreaSource equals "FROM_PLUS_VIP_AREA", navigation goes through
			// app.navigation.FragmentNavigator with the context. Otherwise it uses the home
			// navigator singleton's stack.
			if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
				FragmentNavigator.goBack( context);
			} else {
				com.pelvetor.home.FragmentNavigator.getInstance().popFragment();
			}
			break;
		case R.id.title_right_search:// 搜索
			if ("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)) {
				FragmentNavigator.addFragment(context,
						BookSearchFragment.class.getName(), null);
			} else {
				com.pelvetor.home.FragmentNavigator.getInstance().openFragment(
						BookSearchFragment.class, null);
			}
			break;
		case R.id.iv_net_error:
			// The reload button requests cur_page again behind the loading panel.
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 忽略列表头尾（如加载更多）的点击
		if (position < 1 || position > netData.getSubjects().size()) {
			return;
		}
		// Positions are offset by one, so position 1 maps to subject index 0.
		Bundle bd = new Bundle();
		bd.putString("subject_id", netData.getSubjects().get( position - 1).getSubject_id());
		if("FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource)){
			FragmentNavigator.addFragment(context,
					BookSubjectDetailFragment.class.getName(), bd);
		}else{
			com.pelvetor.home.FragmentNavigator.getInstance().openFragment(
					BookSubjectDetailFragment.class, bd);
		}
	}
	
	/**
	 * Shows exactly one of progress, list or error panel. DataEmpty has no case, so it leaves
	 * visibility unchanged.
	 */
	public void setNetStatus(NetStatus status) {

		switch (status) {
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
		}

	}
	
	/**
	 * Serves both as the carrier for one response and as the accumulated netData. Both fields
	 * start non-null.
	 */
	public class SubjectListData{
		private ArrayList<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
		private PageInfo2 pageInfo = new PageInfo2();
		public ArrayList<SubjectInfo> getSubjects() {
			return subjects;
		}
		public void setSubjects(ArrayList<SubjectInfo> subjects) {
			this.subjects = subjects;
		}
		public PageInfo2 getPageInfo() {
			return pageInfo;
		}
		public void setPageInfo(PageInfo2 pageInfo) {
			this.pageInfo = pageInfo;
		}
		
	}

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—图书专题");
	}

	@Override
	public void onFragmentResume(boolean isFragmentVisible, boolean isReallyResume) {
		// Paired with onPageEnd in onFragmentPause under the same page name.
		MobclickAgent.onPageStart("书城—图书专题");
	}
}
