/*
 * Shows a list of book categories fetched from the network and switches among a progress view, the
 * list and an error panel. On creation it inflates the layout, wires the views, then calls
 * loadData, which shows the progress view and starts the request. The callbacks post back through
 * a Handler, so view changes run on the thread that created the fragment. A reload tap repeats the
 * full load. onRefresh skips the loading state, and isRefreshing then makes a failure show a toast
 * instead of the error panel.
 */
package com.pelvetor.bookshop.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvetor.bookshop.adapter.ThirdBookSortlistAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetCallback;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import app.model3.BoutiqueInfo;

public class SourceBookSortlistFragment extends BookshopBaseFragment implements View.OnClickListener,
		RefreshListView.OnRefreshListener {

	/**
	 * Set by onRefresh and cleared only in the error path. It decides which failure handling runs.
	 */
	private boolean	isRefreshing	= false;
	public ThirdBookSortlistAdapter	adapter;
	private RefreshListView			listView;
	/**
	 * Bound to the looper of the thread that constructs the fragment; network callbacks post
	 * through it before touching views.
	 */
	private Handler					handler			= new Handler();
	private LinearLayout			progressLayout, netStatusLayout;
	private ImageView				reloadButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_sourcebook_sortlist, container, false);
		initViews(view);
		loadData();
		return view;
	}

	public void loadData() {
		setNetStatus(NetStatus.NetLoading);
		fetchData();
	}

	private void fetchData() {
		DocinApplication.getInstance().bsNetWoker.getSourceSortList(new NetCallback.ItemsCallback2() {

			@Override
			public void onError(String error) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A failed refresh keeps the current list on screen and only shows a
						// toast, while a failed first load swaps in the error panel with its
						// reload button.
						if (isRefreshing) {
							listView.stopRefresh();
							isRefreshing = false;
							Toast toast = Toast.makeText(context, "刷新数据失败", Toast.LENGTH_SHORT);
							VdsAgent.showToast(toast);
						} else {
							setNetStatus(NetStatus.NetError);
						}
					}
				});
			}

			@Override
			public void onData(final ArrayList<BoutiqueInfo> result) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						setNetStatus(NetStatus.NetSuccess);
						// Each success builds a fresh adapter, replacing whatever list was shown
						// before.
						adapter = new ThirdBookSortlistAdapter(result, context);
						listView.setAdapter(adapter);
						listView.stopRefresh();
					}
				});
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the analytics agent before reloading.
		VdsAgent.onClick(this, v);
		loadData();
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		fetchData();
	}

	/**
	 * Left empty; pull-to-load-more is disabled in initViews.
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	public void setNetStatus(NetStatus curNetStatus) {
		this.curNetStatus = curNetStatus;
		// Each state makes exactly one of the three views visible. INVISIBLE rather than GONE
		// keeps their layout space.
		switch (curNetStatus) {
		case NetLoading:
			progressLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			netStatusLayout.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progressLayout.setVisibility(View.INVISIBLE);
			netStatusLayout.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progressLayout.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			netStatusLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void initViews(View view) {
		listView = (RefreshListView) view.findViewById(R.id.lv_sections);
		progressLayout = (LinearLayout) view.findViewById(R.id.progress);
		netStatusLayout = (LinearLayout) view.findViewById(R.id.ll_netstatus_layout);
		reloadButton = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		reloadButton.setOnClickListener(this);
		// Both pull gestures are switched off here.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setRefreshListViewListener(this);
		// Pauses image loading while scrolling and flinging.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

}
