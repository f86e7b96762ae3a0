/*
 * Shows one bookshop tab as a pull-to-refresh list filled from two lists (boutique entries and
 * banners) that RecommendLoader delivers in a single callback. Creating the view binds the
 * widgets, then starts a load at once. setNetStatus switches between a loading panel, an error
 * panel and the list. The refreshing field separates a pull-down refresh from a first load or a
 * retry-button load, so a failed pull only shows a toast while a failed first load shows the error
 * panel.
 */
package com.pelvetor.bookshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvetor.bookshop.adapter.BSOriginalBookAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import app.bookstore.api.Callback2;
import app.book.net.RecommendLoader;
import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;
import util.ToastUtil;

import java.util.ArrayList;

public class BSOrignalBookFragment extends BookshopBaseFragment implements View.OnClickListener, RefreshListView.RefreshListViewListener {
	
	public RefreshListView listView;
	public ImageView refreshButton;
	public LinearLayout loadingLayout;
	public LinearLayout errorLayout;
	
	/**
	 * True only from onRefresh until the load callback returns. onError reads it to choose between
	 * a toast and the full error panel.
	 */
	public boolean refreshing = false;
	
	public BSOriginalBookAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and its container attaches
		// it.
		View rootView = inflater.inflate(R.layout.bs_orginalbook_fragment,
				container, false);
		
		// initView must run before refreshNetData, because setNetStatus and the callbacks use the
		// views it looks up.
		initView(rootView);
		initData();
		refreshNetData();
		return rootView;
	}
	

	public final void initView(View rootView) {
		listView = (RefreshListView) rootView.findViewById(R.id.originlbook_list);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.lv_loading);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.lv_error);
		refreshButton = (ImageView) rootView.findViewById(R.id.iv_refresh);
		
		refreshButton.setOnClickListener(this);
		
		// Only pull-down refresh is switched on, and onLoadMore is left empty to match.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setRefreshListViewListener(this);
		
		// while scroll the listview, the image will not loading
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
	}

	public final void initData() {

	} 

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_refresh) {
			refreshNetData();
		}
	}
	
	/**
	 * Used on first creation and by the retry button: the loading panel hides the list, and
	 * refresh=false makes a failure show the error panel.
	 */
	public void refreshNetData() {
		setNetStatus(NetStatus.NetLoading);
		loadData(false);
	}
	
	@Override
	public void setNetStatus(NetStatus status) {
		// Stored in the base-class field that getCurNetStatus returns. Each case shows exactly one
		// of the three views; INVISIBLE keeps their layout space.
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


	@Override
	public void onFragmentResume(boolean isVisibleToUser, boolean isCreateViewExec) {
		// Uses the same page name as onPageEnd in onFragmentPause, so the analytics start and end
		// calls pair up.
		MobclickAgent.onPageStart("书城—原创");
	}
	
	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—原创");
	}

	@Override
	public void onRefresh() {
		// Set before loadData so that the callback, which may come later, sees a pull-down refresh
		// in progress.
		refreshing = true;
		loadData(true);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * The refresh flag goes to RecommendLoader unchanged. Both outcomes come back through this
	 * anonymous callback.
	 */
	public final void loadData(boolean refresh) {
		RecommendLoader.getInstance(context).load(
				new Callback2.TwoListCallback() {

					@Override
					public void onTwoLists(
							ArrayList<BoutiqueInfo> boutiques,
							ArrayList<BannerInfo> banners) {

						// Every success shows the list and swaps in a new adapter built from the
						// fresh lists; it never patches the old adapter.
						setNetStatus(NetStatus.NetSuccess);

			            adapter = new BSOriginalBookAdapter(boutiques, banners, context);

						listView.setAdapter(adapter);
						// Called after every success, including first loads where no pull gesture
						// is running, so the header never stays stuck in refreshing.
						listView.stopRefresh();
						refreshing = false;
					}

					@Override
					public void onError(String message) {
						// Example: a pull that fails stops the header and toasts but leaves the
						// old list on screen; a first load that fails hides everything behind the
						// error panel.
						if (refreshing) {
							listView.stopRefresh();
							refreshing = false;
							ToastUtil.show("刷新数据失败");
						} else {
							setNetStatus(NetStatus.NetError);
						}
					}
				}, refresh);
	}

	public NetStatus getCurNetStatus() {
		
		return curNetStatus;
	}
	
}
