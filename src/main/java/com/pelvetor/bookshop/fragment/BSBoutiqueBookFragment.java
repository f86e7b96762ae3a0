/*
 * Shows the bookstore's featured page: a pull-to-refresh list whose adapter is built from the
 * boutique sections and banners returned by CatalogLoader. onCreateView binds the views and
 * registers login and recharge receivers that post to messageHandler. It then starts a load.
 * Messages 110, 111 and 210 trigger a reload with isRefresh true. On a successful load the adapter
 * is bound only from the callback passed to dataLoader.notifyNetFail. isRefreshing tells onError
 * whether to end a pull-to-refresh with a toast or to show the error layout.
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

import com.pelvetor.bookshop.adapter.BSBoutiqueBookAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import ad.AdDataStore;
import ad.NetFailCallback;
import app.bookstore.api.Callback2;
import app.book.net.CatalogLoader;
import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;
import app.model3.FeedItem;
import util.AppContext;
import util.ToastUtil;

/**
 * 书城精选fragment
 */
public class BSBoutiqueBookFragment extends BookshopBaseFragment implements View.OnClickListener, RefreshListView.RefreshListViewListener {
	/**
	 * 精选书数据
	 */
	public ArrayList<FeedItem> boutiqueData;

	public LinearLayout loadingLayout;
	public LinearLayout errorLayout;
	public ImageView refreshButton;
	public RefreshListView boutiqueListView;

	public BSBoutiqueBookAdapter boutiqueAdapter;
	public UserLoginBroadcastReceiver loginReceiver;
	public UserRechargeBroadcastReceiver rechargeReceiver;
	/**
	 * 是否正在刷新
	 */
	public boolean isRefreshing = false;
	/**
	 * 广告内容管理者
	 */
	public AdDataStore dataLoader = new AdDataStore();

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 收到广播消息后重新加载
			case 110:
			case 111:
			case 210:
				// Shows the loading layout before reloading, so a reload caused by a message looks
				// like a first load. isRefreshing is left unchanged.
				setNetStatus(NetStatus.NetLoading);
				loadData(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.bs_fragment_book_boutique,
				container, false);
		initView(view);
		initData();
		refreshNetData();
		return view;
	}

	/**
	 * Unregisters any earlier receivers before creating new ones, so repeated calls leave exactly
	 * one of each registered.
	 */
	public final void initData() {
		if (loginReceiver != null) {
			context.unregisterReceiver(loginReceiver);
		}
		if (rechargeReceiver != null) {
			context.unregisterReceiver(rechargeReceiver);
		}
		loginReceiver = new UserLoginBroadcastReceiver(messageHandler);
		IntentFilter filter = new IntentFilter(UserLoginBroadcastReceiver.loginAction);
		context.registerReceiver(loginReceiver, filter);

		rechargeReceiver = new UserRechargeBroadcastReceiver(messageHandler);
		filter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
		context.registerReceiver(rechargeReceiver, filter);
	}

	public final void initView(View view) {
		boutiqueListView = (RefreshListView) view.findViewById(R.id.lv_book_boutique);
		loadingLayout = (LinearLayout) view.findViewById(R.id.progress);
		errorLayout = (LinearLayout) view.findViewById(R.id.ll_netstatus_layout);
		refreshButton = (ImageView) view.findViewById(R.id.iv_base_status_reload);

		refreshButton.setOnClickListener(this);
		// Only pull-down refresh is enabled, and onLoadMore does nothing.
		boutiqueListView.setPullLoadEnable(false);
		boutiqueListView.setPullRefreshEnable(true);
		boutiqueListView.setRefreshListViewListener(this);

		//防止listview快速移动时图片加载缓慢，通过如下方式来控制加载
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);  
		boutiqueListView.setOnScrollListener(listener);  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(loginReceiver);
		context.unregisterReceiver(rechargeReceiver);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {
		// Marks the load as started by the user, so that on failure onError stops the pull
		// animation and shows a toast instead of switching to the error layout.
		isRefreshing = true;
		loadData(true);
	}

	/**
	 * 刷新
	 */
	public void refreshNetData() {
		setNetStatus(NetStatus.NetLoading);
		//设置网络状态为NetStatus.NetLoading
		//调用loadData前先调用setNetStatus
		loadData(false);
		
	};


	/**
	 * 加载数据
	 */
	public final void loadData(boolean isRefresh) {

		// isRefresh is false from refreshNetData and true from pull-to-refresh and from handler
		// messages.
		CatalogLoader.getInstance(context).load(new Callback2.TwoListAltCallback() {

			@Override
			public void onTwoListsAlt(ArrayList<BoutiqueInfo> boutiqueData, ArrayList<BannerInfo> bannerInfos) {
				// The list is made visible before the adapter is bound, because binding waits for
				// the dataLoader callback.
				setNetStatus(NetStatus.NetSuccess);
				isRefreshing = false;

				// The parameter shadows the field of the same name, which is why the qualified
				// this is used. The first section whose category type parses to 10 supplies the
				// field's data; if none matches, the old value stays. Integer.parseInt throws on a
				// type that is not numeric.
				for (BoutiqueInfo boutiqueInfo : boutiqueData) {
					if (10 == Integer.parseInt(boutiqueInfo.getCategory().getType())) {
						BSBoutiqueBookFragment.this.boutiqueData = boutiqueInfo.getBoutique_data();
						break;
					}
				}

				// Binding happens only when dataLoader invokes this callback; nothing else in this
				// success path sets the adapter.
				dataLoader.notifyNetFail(5, new NetFailCallback(){
					@Override
					public void onNetFail() {
						bindBoutiqueAdapter(boutiqueData, bannerInfos);
					}
				});
			}

			@Override
			public void onError(String error) {
				if (isRefreshing) {
					boutiqueListView.stopRefresh();
					isRefreshing = false;
					ToastUtil.show("刷新数据失败");
				} else {
					// On a first load or a message-driven reload, the failure replaces the list
					// with the error layout.
					setNetStatus(NetStatus.NetError);
				}
			}
		}, isRefresh);
	}

	/**
	 * 绑定适配器
	 */
	public final void bindBoutiqueAdapter(final ArrayList<BoutiqueInfo> boutiqueData, final ArrayList<BannerInfo> bannerInfos) {
		// Run on the UI thread through AppContext, so the thread of the calling callback does not
		// matter. A new adapter replaces the old one, and stopRefresh ends any pull-to-refresh
		// that led here.
		AppContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				boutiqueAdapter = new BSBoutiqueBookAdapter(boutiqueData, bannerInfos, context);
				boutiqueListView.setAdapter(boutiqueAdapter);
				boutiqueListView.stopRefresh();
			}
		});
		
	}

	@Override
	public void setNetStatus(NetStatus curNetStatus) {
		// Records the status for getCurNetStatus, then shows exactly one of the loading layout,
		// the list or the error layout.
		this.curNetStatus = curNetStatus;
		
		switch (curNetStatus) {
		case NetLoading:
			loadingLayout.setVisibility(View.VISIBLE);
			boutiqueListView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			loadingLayout.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			boutiqueListView.setVisibility(View.VISIBLE);
			break;
		case NetError:
			loadingLayout.setVisibility(View.INVISIBLE);
			boutiqueListView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			break;
		default:
			// other status
			break;
		}
	}

	public NetStatus getCurNetStatus() {
		return curNetStatus;
	}

	@Override
	public void onClick(View view) {
		// refreshButton is the only view given this listener, so every click means a reload.
		refreshNetData();
	}

	@Override
	public void onFragmentResume(boolean isResumed, boolean isResult) {
		// Uses the same page name as onFragmentPause, so the start and end calls pair up.
		MobclickAgent.onPageStart("书城—精选");
	}

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—精选");
	}
}
