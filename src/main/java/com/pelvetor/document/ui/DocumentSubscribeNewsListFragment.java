/*
 * Shows the paged article list of one subscription and adds one page to the list per request.
 * onCreateView wires the views, reads the title and id from the arguments, shows the loading state
 * and asks for page curPage. The network callback posts a message to handler, which adds the page,
 * moves curPage on, decides whether pull-up loading stays enabled and switches the screen state
 * through setNetStatus. Pull-up loading and the reload button both run obtainServerData again with
 * the current curPage.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.model3.ArticleInfo;
import app.model3.PageInfo2;
import com.pelvetor.bookshop.adapter.DocumentSubscribeNewsInfoAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

import util.Logger2;
import util.ToastUtil;

public class DocumentSubscribeNewsListFragment extends DocumentBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, RefreshListView.RefreshListViewListener {

	/**
	 * These are argument keys that initData reads through getArguments(), so the fragment must be
	 * created with an argument Bundle or initData throws a NullPointerException.
	 */
	public static String SUBSCRIBE_TITLE = "subscribe_title";
	public static String SUBSCRIBE_ID = "boutique_id";

	private String titleStr = "";//订阅的标题
	private String subscribeId = "";//订阅的id

	private ArrayList<ArticleInfo> articleInfos;//新闻列表
	private DocumentSubscribeNewsInfoAdapter adapter;
	/**
	 * This is the next page to request, starting at 1. It only grows in handler's success branch,
	 * so after an error the same page is requested again.
	 */
	private int curPage;

	private ImageView returnBack,//返回
			rightSearch;//搜索
	private TextView centerTitle; // 顶部标题
	private LinearLayout llProgress;//进度条布局
	private LinearLayout llNetState;//网络状态布局
	private ImageView ivNetStateReload;//网络刷新按钮
	private TextView tvNetStateHint;//网络提示文本
	private RefreshListView lvDataContent;//数据列表
	/**
	 * onLoadMore sets this and each handler branch clears it, and clearing it is where the list
	 * footer is told to stop loading.
	 */
	private boolean isLoadMore;//是否加载更多数据

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View subscribeNewsView = inflater.inflate(R.layout.activity_document_subscribe_news_list, container, false);
		initView(subscribeNewsView);
		// The order matters: initData writes to centerTitle and lvDataContent, so initView must
		// run first, and the adapter must exist before othersBetter writes to it.
		initData();
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
		othersBetter();
		return subscribeNewsView;
	}

	private void initView(View view) {
		returnBack = (ImageView) view.findViewById(R.id.title_return_right);
		rightSearch = (ImageView) view.findViewById(R.id.title_right_img);
		centerTitle = view.findViewById(R.id.title_center_text);
		llProgress = (LinearLayout) view.findViewById(R.id.ll_net_state_progress);
		llNetState = (LinearLayout) view.findViewById(R.id.ll_net_state);
		ivNetStateReload = (ImageView) view.findViewById(R.id.iv_net_state_reload);
		lvDataContent = (RefreshListView) view.findViewById(R.id.lv_subscribe_news_list_content);
		tvNetStateHint = view.findViewById(R.id.tv_net_state_hint);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		lvDataContent.setLayoutParams(layoutParams);

		lvDataContent.setPullRefreshEnable(false);//禁用下拉刷新
		lvDataContent.setPullLoadEnable(true);//允许上拉更多
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);

		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
		ivNetStateReload.setOnClickListener(this);
	}

	private void initData() {
		context = this.getActivity();

		titleStr = getArguments().getString(SUBSCRIBE_TITLE);
		subscribeId = getArguments().getString(SUBSCRIBE_ID);

		centerTitle.setText(titleStr);

		curPage = 1;
		articleInfos = new ArrayList<>();
		adapter = new DocumentSubscribeNewsInfoAdapter(context, articleInfos);
		lvDataContent.setAdapter(adapter);
	}

	/**
	 * Carries one successful response from the network callback to handler inside Message.obj.
	 */
	public static class NetWorkBean {
		public ArrayList<ArticleInfo> articleInfos;
		public PageInfo2 pageInfo;

		private NetWorkBean() {}
	}

	private boolean isScrollStop = true;

	private void othersBetter() {
		lvDataContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_FLING:
						isScrollStop = true;
						break;
					case SCROLL_STATE_IDLE:
						isScrollStop = false;
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						isScrollStop = true;
						break;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		adapter.isLoadImage = isScrollStop;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_return_right:
				FragmentNavigator.getInstance().popFragment();
				break;
			case R.id.title_right_img:
				FragmentNavigator.getInstance().openFragment(DocumentSearchFragment.class, null);
				break;
			case R.id.iv_net_state_reload:
				//错误数据重新加载
				setNetStatus(NetStatus.NetLoading);
				// Asks again for the unchanged curPage.
				obtainServerData();
				break;
		}
	}

	//网络请求回调
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that built the fragment, so the list, adapter and
		// status views are updated there whatever thread the callbacks run on.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					setNetStatus(NetStatus.NetSuccess);
					NetWorkBean workBean = (NetWorkBean) msg.obj;

					articleInfos.addAll(workBean.articleInfos);
					// curPage moves on even when the page came back empty.
					curPage++;

					Logger2.log("wyj", "news totle pages:" + workBean.pageInfo.getTotalPages());
					// For example, after the first page curPage is 2. With 3 total pages, 2 <= 3
					// keeps pull-up loading on, and with 1 total page it is turned off.
					if (articleInfos.size() > 0 && curPage <= workBean.pageInfo.getTotalPages()) {
						lvDataContent.setPullLoadEnable(true);
					} else {
						lvDataContent.setPullLoadEnable(false);
					}

					// An empty page shows the empty state only when nothing was loaded before.
					// Otherwise the list stays and a toast says there is no more data.
					if (workBean.articleInfos.size() == 0) {
						if (articleInfos.size() == 0) {
							setNetStatus(NetStatus.DataEmpty);
						} else {
							ToastUtil.show("没有更多数据了");
						}
					} else {
						adapter.notifyDataSetChanged();
					}

					if (isLoadMore) {
						lvDataContent.stopLoadMore();//结束加载更多
						isLoadMore = false;
					}
					break;
				case 1:
					// Once articles are shown, a failure only raises a toast and the loaded list
					// stays visible. The error screen with its reload button appears only when the
					// list is empty.
					if (articleInfos.size() > 0) {
						ToastUtil.show("网络不可用，请检查网络相关设置");
					} else {
						setNetStatus(NetStatus.NetError);
					}

					if (isLoadMore) {
						lvDataContent.stopLoadMore();//结束加载更多
						isLoadMore = false;
					}
					break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Positions count header views, so those are subtracted to index articleInfos; with one
		// header, position 3 opens articleInfos.get(2).
		int itemPosition = position - lvDataContent.getHeaderViewsCount();
		Logger2.log("wyj", "lvDataContent.getHeaderViewCount:" + lvDataContent.getHeaderViewsCount());
		intent.putExtra(CustomWapActivity.TARGET_URL, articleInfos.get(itemPosition).article_url);
		intent.putExtra(CustomWapActivity.TARGET_TITLE, articleInfos.get(itemPosition).title);
		intent.setClass(context, CustomWapActivity.class);
		ActivityTransition.startActivityWithAnim(intent, (Activity) context);
	}


	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;//加载更多
		obtainServerData();
	}

	@Override
	public void setNetStatus(NetStatus netStatus) {
		// Each state shows only one of the progress layout, the status layout and the list. The
		// reload button is visible only in the network error state.
		switch (netStatus) {
			case NetLoading:
				llProgress.setVisibility(View.VISIBLE);
				llNetState.setVisibility(View.INVISIBLE);
				lvDataContent.setVisibility(View.INVISIBLE);
				break;
			case NetSuccess:
				llProgress.setVisibility(View.INVISIBLE);
				llNetState.setVisibility(View.INVISIBLE);
				lvDataContent.setVisibility(View.VISIBLE);
				break;
			case NetError:
				llProgress.setVisibility(View.INVISIBLE);
				llNetState.setVisibility(View.VISIBLE);
				lvDataContent.setVisibility(View.INVISIBLE);
				tvNetStateHint.setText("网络不可用，请检查网络相关设置");
				ivNetStateReload.setVisibility(View.VISIBLE);
				break;
			case DataEmpty:
				llProgress.setVisibility(View.INVISIBLE);
				llNetState.setVisibility(View.VISIBLE);
				lvDataContent.setVisibility(View.INVISIBLE);
				tvNetStateHint.setText("没有找到相关数据");
				ivNetStateReload.setVisibility(View.INVISIBLE);
				break;
		}
	}

	private void obtainServerData() {
		// The callbacks only post messages to handler: what 0 carries a NetWorkBean and what 1 the
		// error text. curPage is read at the moment the request is made.
		netWork.getArticleList(
				new Callback2.GroupCallback() {
					@Override
					public void onFinish(PageInfo2 pageInfo, ArrayList<ArticleInfo> articleInfos) {
						Message msg = handler.obtainMessage();
						msg.what = 0;

						NetWorkBean netWorkBean = new NetWorkBean();
						netWorkBean.articleInfos = articleInfos;
						netWorkBean.pageInfo = pageInfo;

						msg.obj = netWorkBean;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(String errorMsg) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = errorMsg;
						handler.sendMessage(msg);
					}
				}, "1", subscribeId, curPage);
	}
}
