/*
 * Shows a second bookshop tab as a pull-to-refresh list of boutique entries and banners that
 * ListLoader loads in one raw callback. The view starts a load as soon as it is created.
 * setNetStatus switches between loading, error and list panels. A login broadcast receiver,
 * registered with the hosting activity for the life of the view, forwards messages to a Handler,
 * which reloads the page on code 110. Like the refreshing flag, this decides whether a failure
 * becomes a toast or the full error panel.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvetor.bookshop.adapter.BSPublishBookAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.docinreaderx3.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import app.bookstore.api.Callback2;
import app.book.net.ListLoader;
import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;
import util.ToastUtil;

import java.util.ArrayList;

public class BSPublishBookFragment extends BookshopBaseFragment
		implements View.OnClickListener, RefreshListView.RefreshListViewListener {

	/**
	 * 刷新，加载，错误状态的layout
	 */
	public LinearLayout loadingLayout;
	public LinearLayout errorLayout;
	/**
	 * 错误状态刷新按钮
	 */
	public ImageView refreshButton;
	/**
	 * ListView控件
	 */
	public RefreshListView listView;
	/**
	 * 适配器
	 */
	public BSPublishBookAdapter adapter;
	/**
	 * 是否手动下拉刷新
	 */
	public boolean refreshing = false;
	/**
	 * Created again for each view and handed the handler field; registered in onCreateView and
	 * removed in onDestroyView.
	 */
	public UserLoginBroadcastReceiver loginReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bs_publishbook_fragment,
				container, false);
		// Widgets must be bound before refreshNetData, because setNetStatus changes their
		// visibility immediately.
		prepareForUI(rootView);
		refreshNetData();
		// 注册广播接收者
		loginReceiver = new UserLoginBroadcastReceiver(handler);
		// The filter takes only UserLoginBroadcastReceiver.loginAction, so other broadcasts never
		// reach the handler.
		IntentFilter intentFilter = new IntentFilter(
				UserLoginBroadcastReceiver.loginAction);
		// Registered on the activity, not the fragment, so it has to be unregistered from the same
		// activity in onDestroyView, once per view.
		getActivity().registerReceiver(loginReceiver, intentFilter);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so each view lifetime holds at most one
		// registered receiver.
		super.onDestroyView();
		// 解绑广播接收者
		getActivity().unregisterReceiver(loginReceiver);
	}

	@Override
	public void onFragmentResume(boolean isVisibleToUser,
			boolean isCreateViewExec) {
		// The page name matches the onPageEnd call in onFragmentPause, so the two analytics calls
		// pair up.
		MobclickAgent.onPageStart("书城—出版");
	}

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—出版");
	}

	/**
	 * UI控件初始化
	 */
	public final void prepareForUI(View root) {
		listView = (RefreshListView) root.findViewById(R.id.publishbook_list);
		loadingLayout = (LinearLayout) root.findViewById(R.id.lv_loading);
		errorLayout = (LinearLayout) root.findViewById(R.id.lv_error);
		refreshButton = (ImageView) root.findViewById(R.id.iv_refresh);

		refreshButton.setOnClickListener(this);

		// Pull-up loading is switched off, which keeps the empty onLoadMore from being needed.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setRefreshListViewListener(this);

		// while scroll the listview, the image will not loading
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
	}

	public void refreshNetData() {
		// The full-screen loading state comes first; refresh=false makes a later failure show the
		// error panel instead of a toast.
		setNetStatus(NetStatus.NetLoading);
		loadData(false);
	}

	@Override
	public void setNetStatus(NetStatus status) {
		// Saved in the base field for getCurNetStatus. Exactly one of the loading panel, the list
		// and the error panel stays visible.
		curNetStatus = status;
		switch (status) {
		case NetLoading:
			loadingLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			loadingLayout.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			break;
		case NetError:
			loadingLayout.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * RefreshListViewListener 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The flag must be set before loadData so that onError, possibly called later, knows a
		// pull gesture started the load.
		refreshing = true;
		loadData(true);
	}

	/**
	 * RefreshListViewListener 上啦加载：目前这个不加。只执行下拉
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * 网络数据请求
	 * 
	 * @param refresh
	 *            是否手动下拉刷新
	 */
	public final void loadData(boolean refresh) {
		// The refresh flag goes to ListLoader unchanged; both results come back through this
		// callback.
		ListLoader.getInstance(context).load(
				new Callback2.TwoListRawCallback() {
					// 数据请求成功回调
					@Override
					public void onTwoListsRaw(
							ArrayList<BoutiqueInfo> boutiques,
							ArrayList<BannerInfo> banners) {
						// 数据请求成功，切换网络状态触发的网络请求成功的UI布局
						setNetStatus(NetStatus.NetSuccess);
						// 集合与adapter绑定
						adapter = new BSPublishBookAdapter(boutiques, banners,
								context);
						// The new adapter replaces the old one outright. stopRefresh runs even
						// after a non-pull load, and refreshing is cleared so the next failure
						// counts as a plain load again.
						listView.setAdapter(adapter);
						listView.stopRefresh();
						refreshing = false;
					}

					// 数据请求失败回调
					@Override
					public void onError(String message) {
						// 手动下拉刷新时的失败回调，切换成‘刷新数据失败’的提示
						if (refreshing) {
							// The header is closed and the flag cleared before the toast, so a
							// later retry-button failure shows the error panel as expected.
							listView.stopRefresh();
							refreshing = false;
							ToastUtil.show("刷新数据失败");
						} else {
							// 在初次进入页面时的网络请求失败回调，切换成网络请求失败的整体界面
							setNetStatus(NetStatus.NetError);
						}
					}
				}, refresh);
	}

	/**
	 * 返回网络状态
	 */
	public NetStatus getCurNetStatus() {
		// Reflects the last value passed to setNetStatus.
		return curNetStatus;
	}

	/**
	 * Built during field initialisation with the no-argument constructor, so it uses the Looper of
	 * the thread that constructs the fragment.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.what;
			switch (flag) {
			// Code 110 reloads the page from scratch through the loading panel; any other code is
			// ignored.
			case 110:
				BSPublishBookFragment.this.refreshNetData();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		// The retry button on the error panel runs the same path as the first load.
		if (v.getId() == R.id.iv_refresh) {
			refreshNetData();
		}
	}

}
