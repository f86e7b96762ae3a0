/*
 * Shows a user's purchase records of another category as a paged list, with no download handling.
 * onCreateView binds the views, and prepareForData resets the paging state and requests page 1.
 * The API callback posts a SUCCESS or ERROR message, and the handler switches the list, empty hint
 * and network-error views, appending each page to mRecords, the list the adapter reads. Load-more
 * advances currentPage and rolls it back if that page fails.
 */
package com.pelvetor.bookshop.charge.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.adapter.PurcharseRecordlistAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BetterLifecycleFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.model3.PageInfo2;
import app.model3.PurchaseRecord;
import util.ToastUtil;

public class PurcharseRecordOtherFragment extends BetterLifecycleFragment
		implements RefreshListView.RefreshListViewListener, View.OnClickListener {

	private Context mContext;
	private RefreshListView lvRecords;
	private ProgressBar progress;
	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	private TextView tvBaseNetHint;
	private BookStoreApi netWorker;
	private PurcharseRecordlistAdapter adapter;
	private String userId;
	private final int SUCCESS = 0;
	private final int ERROR = 1;
	private int currentPage = 1;
	/**
	 * Initialised at declaration, so these outlive a recreated view; prepareForData clears them
	 * before each first load.
	 */
	private PageInfo2 mPageInfo = new PageInfo2();
	private ArrayList<PurchaseRecord> mRecords = new ArrayList<PurchaseRecord>();
	// 处于加载更多状态时ListView刷新的策略不一样
	private boolean isLoadMore = false;

	private void findViewyById(View v) {
		lvRecords = (RefreshListView) v.findViewById(R.id.lv_mybuy_list);
		progress = (ProgressBar) v.findViewById(R.id.empty_loading);
		llBaseNetStatus = (LinearLayout) v
				.findViewById(R.id.ll_base_net_status_layout);
		ivBaseNetReload = (ImageView) v
				.findViewById(R.id.iv_base_reload_network);
		tvBaseNetHint = (TextView) v.findViewById(R.id.tv_base_net_status_hint);
		lvRecords.setPullRefreshEnable(false);
		lvRecords.setPullLoadEnable(false);
		lvRecords.setRefreshListViewListener(this);
		ivBaseNetReload.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				// Pages accumulate: after pages 1 and 2 the adapter shows both in order.
				mRecords.addAll((ArrayList<PurchaseRecord>) msg.obj);
				if (mRecords.size() == 0) {
					lvRecords.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					// An empty result is not an error, so the reload button is hidden.
					ivBaseNetReload.setVisibility(View.GONE);
					tvBaseNetHint.setText("已购记录为空");
				} else {
					lvRecords.setVisibility(View.VISIBLE);
					llBaseNetStatus.setVisibility(View.INVISIBLE);
					// Load-more is enabled only while curPage is below totalPages, e.g. curPage 1
					// of 2 enables it and 2 of 2 disables it.
					if (mPageInfo.getTotalPages() > 1
							&& mPageInfo.getCurPage() < mPageInfo
									.getTotalPages()) {
						lvRecords.setPullLoadEnable(true);
					} else {
						lvRecords.setPullLoadEnable(false);
					}
					// The adapter is built once over mRecords; later pages only notify it and stop
					// the load-more spinner.
					if (adapter == null) {
						adapter = new PurcharseRecordlistAdapter(mRecords,
								mContext,
								getActivity());
						lvRecords.setAdapter(adapter);
					} else { // 更新
						adapter.notifyDataSetChanged();
						lvRecords.stopLoadMore();
					}
				}
				break;
			case ERROR:
				if (!isLoadMore) {
					isLoadMore = false;
					progress.setVisibility(View.INVISIBLE);
					lvRecords.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetReload.setVisibility(View.VISIBLE);
					tvBaseNetHint.setText("网络不给力，请检查网络设置");
				} else {// 加载更多失败
					// Undoes the increment from onLoadMore so the failed page is requested again
					// next time.
					currentPage = currentPage - 1;
					lvRecords.stopLoadMore();
					ToastUtil.show("加载数据失败");
				}
				break;
			}
		};
	};

	private void obtainServerData() {
		// Filled by whichever callback runs; mPageInfo is set before sending so the handler sees
		// this response's page info.
		final Message msg = handler.obtainMessage();
		netWorker.getPurchaseRecords(new Callback2.OrderListCallback() {

			@Override
			public void onFinish(PageInfo2 page,
					ArrayList<PurchaseRecord> records) {
				msg.what = SUCCESS;
				mPageInfo = page;
				msg.obj = records;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String error) {
				msg.what = ERROR;
				handler.sendMessage(msg);
			}
		}, userId, "2",
				"", currentPage);
	}

	private void prepareForData() {
		netWorker = BookStoreApi.getInstance();
		mContext = getActivity();
		Bundle bundle = getArguments();
		if (bundle.getString("user_id") != null) {
			userId = bundle.getString("user_id");
		} else {
			userId = "";
		}
		progress.setVisibility(View.VISIBLE);
		lvRecords.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		// Resetting here makes a recreated view start over: a null adapter is rebuilt on the next
		// non-empty page, the list is empty and paging restarts at page 1.
		adapter = null;
		mRecords.clear();
		currentPage = 1;
		isLoadMore = false;
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_base_reload_network:
			progress.setVisibility(View.VISIBLE);
			lvRecords.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			// Retries the page in currentPage, which is still 1 after a failed first load.
			obtainServerData();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_purcharserecord, container,
				false);
		findViewyById(v);
		prepareForData();
		return v;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Marks the request as load-more so a failure only shows a toast and keeps the loaded
		// rows.
		isLoadMore = true;
		currentPage = currentPage + 1;
		obtainServerData();
	}
	@Override
	public void onFragmentResume(boolean reload, boolean firstTime) {
		// Page timing for analytics, ended under the same name in onFragmentPause.
		MobclickAgent.onPageStart("已购记录其他订单");
	}

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("已购记录其他订单");
	}
}
