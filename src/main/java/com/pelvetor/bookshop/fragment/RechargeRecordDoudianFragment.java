/*
 * Shows a user's recharge records as a paged list and can reload them from scratch when the
 * handler receives code 110. onCreateView binds the views and runs prepareForData, which resets
 * paging and starts the first fetch or shows the offline panel. It then registers a broadcast
 * receiver that holds this fragment's handler, and onDestroyView unregisters it. obtainServerData
 * posts SUCCESS or ERROR to the handler, which appends records to the list behind the adapter and
 * toggles load-more from the page info. When the list is empty, a recharge icon opens
 * RechargeListActivity.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.activity.RechargeListActivity;
import com.pelvetor.bookshop.adapter.RechargeRecordDoudianAdapter;
import com.pelvetor.bookshop.broadcast.RechrgeResultBroadcastReceiver;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.entity.RechargeRecord;
import com.pelvetor.bookshop.entity.Voucher;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class RechargeRecordDoudianFragment extends Fragment implements
		RefreshListView.RefreshListViewListener, View.OnClickListener {
	private RefreshListView lvRechargeRecord;
	private LinearLayout llBaseNetStatus;
	private ProgressBar progress;
	private ImageView ivBaseNetReload;
	private ImageView ivBaseNetRecharge;
	private TextView tvBaseNetHint;

	private BSNetWoker netWorker;
	private Context mContext;
	private PageInfo mPageInfo;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so each view lifetime has
	 * exactly one registration.
	 */
	private RechrgeResultBroadcastReceiver receiver;

	/**
	 * Holds every page fetched since the last reset; the adapter is built over this same list, so
	 * appending and notifying is enough to show new rows.
	 */
	private ArrayList<RechargeRecord> mRecords;
	private RechargeRecordDoudianAdapter adapter;

	private final int SUCCESS = 0;
	private final int ERROR = 1;
	/**
	 * 1-based page for the next request; onLoadMore increments it, a failed load-more decrements
	 * it, and code 110 sets it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Lets ERROR tell a failed first load, which shows the retry panel, from a failed extra page,
	 * which only shows a toast.
	 */
	private boolean isLoadMore = false;

	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_recharge_record_doudian, container, false);
		findViewyById(view);
		prepareForData();
		// The receiver is built with the handler, so messages it posts reach handleMessage below.
		receiver = new RechrgeResultBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter(
				RechrgeResultBroadcastReceiver.RECHARGE_BROADCAST_ACTION);
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This uses getActivity(), so it relies on the fragment still being attached when its
		// view is destroyed.
		getActivity().unregisterReceiver(receiver);
	}

	private void prepareForData() {

		// 对象初始化
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = getActivity();
		mPageInfo = new PageInfo();
		mRecords = new ArrayList<RechargeRecord>();
		adapter = null;
		currentPage = 1;
		isLoadMore = false;

		// 下拉刷新关闭
		lvRechargeRecord.setPullRefreshEnable(false);
		lvRechargeRecord.setPullLoadEnable(false);

		// 设置刷新监听
		lvRechargeRecord.setRefreshListViewListener(this);

		// 刷新按钮监听
		ivBaseNetReload.setOnClickListener(this);
		// Both status icons share this fragment as click listener; onClick tells them apart by
		// view id.
		ivBaseNetRecharge.setOnClickListener(this);

		Bundle bundle = getArguments();
		// Requires an arguments Bundle; a missing user_id is sent as an empty string instead of
		// null.
		if (bundle.getString("user_id") != null)
			userId = bundle.getString("user_id");
		else
			userId = "";

		// 当前无网络时的处理
		if (CloudTools.getNetWorkState(mContext) == 0) {
			// 无网络
			progress.setVisibility(ProgressBar.INVISIBLE);
			lvRechargeRecord.setVisibility(ListView.INVISIBLE);
			llBaseNetStatus.setVisibility(LinearLayout.VISIBLE);
			// The offline state shows reload and hides recharge; the empty-list state in the
			// handler does the reverse.
			ivBaseNetRecharge.setVisibility(ImageView.INVISIBLE);
			ivBaseNetReload.setVisibility(ImageView.VISIBLE);
		} else {
			// 有网络，进行数据解析
			progress.setVisibility(ProgressBar.VISIBLE);
			lvRechargeRecord.setVisibility(ListView.INVISIBLE);
			llBaseNetStatus.setVisibility(LinearLayout.INVISIBLE);

			// 初始化数据
			obtainServerData();
		}
	}

	private void obtainServerData() {
		// Each request gets a fresh Message that the callback fills in and posts, so views are
		// only changed on the handler's thread.
		final Message message = handler.obtainMessage();
		netWorker.getRechargeRecordInfo(new BSNetWokerListener.GetRechargeRecordListener() {

			@Override
			public void onError(String msg) {
				message.what = ERROR;
				handler.sendMessage(message);
			}

			@Override
			public void onFinish(String voucher_text, PageInfo pageInfo,
					ArrayList<RechargeRecord> rechargeRecords,
					ArrayList<Voucher> vouchers) {
				message.what = SUCCESS;
				mPageInfo = pageInfo;
				message.obj = rechargeRecords;
				handler.sendMessage(message);
			}
		}, userId, "1", currentPage);
	}

	private void findViewyById(View view) {
		lvRechargeRecord = (RefreshListView) view
				.findViewById(R.id.lv_recharge_record);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) view
				.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) view
				.findViewById(R.id.iv_base_status_reload);
		ivBaseNetRecharge = (ImageView) view
				.findViewById(R.id.iv_base_status_recharge);
		tvBaseNetHint = (TextView) view.findViewById(R.id.tv_base_status_hint);

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the fragment, so
	 * handleMessage runs there whatever thread the network listener uses.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				// 隐藏进度条
				progress.setVisibility(ProgressBar.INVISIBLE);
				// 添加解析后的数据
				mRecords.addAll((ArrayList<RechargeRecord>) msg.obj);

				// Checked after appending, so the empty state appears only when no page has
				// returned any record; it offers recharge and not reload.
				if (mRecords.size() == 0) {
					llBaseNetStatus.setVisibility(LinearLayout.VISIBLE);
					ivBaseNetRecharge.setVisibility(ImageView.VISIBLE);
					ivBaseNetReload.setVisibility(ImageView.INVISIBLE);
					tvBaseNetHint.setText("充值记录为空");
				} else {
					lvRechargeRecord.setVisibility(ListView.VISIBLE);
					// Load-more stays on only while cur_page is below total_pages, e.g. page 2 of
					// 4 enables it, and page 4 of 4 or a single page disables it.
					if (mPageInfo.getTotal_pages() > 1
							&& mPageInfo.getCur_page() < mPageInfo
									.getTotal_pages()) {
						lvRechargeRecord.setPullLoadEnable(true);
					} else {
						lvRechargeRecord.setPullLoadEnable(false);
					}
					// 如果adapter为空，设置适配器
					if (adapter == null) {
						adapter = new RechargeRecordDoudianAdapter(mRecords, mContext);
						lvRechargeRecord.setAdapter(adapter);
					} else {
						// Later pages, and reloads after code 110, reuse the existing adapter;
						// stopLoadMore ends the list's loading state.
						adapter.notifyDataSetChanged();
						lvRechargeRecord.stopLoadMore();
					}
				}

				break;

			case ERROR:

				if (!isLoadMore) {
					progress.setVisibility(ProgressBar.INVISIBLE);
					llBaseNetStatus.setVisibility(LinearLayout.VISIBLE);
					ivBaseNetRecharge.setVisibility(ImageView.INVISIBLE);
					ivBaseNetReload.setVisibility(ImageView.VISIBLE);
					tvBaseNetHint.setText("网络不可用，请检查网络设置");
				} else {
					lvRechargeRecord.stopLoadMore();
					// Rolls back the increment from onLoadMore so the next pull requests the same
					// page, e.g. a failed page 3 leaves currentPage at 2 and the retry asks for 3.
					currentPage--;
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}

				break;
			// Reset path: the old pages are cleared and paging restarts at 1 so the new first page
			// is not appended after them; the kept adapter is refreshed in place on the next
			// SUCCESS.
			case 110:
				progress.setVisibility(ProgressBar.VISIBLE);
				lvRechargeRecord.setVisibility(ListView.INVISIBLE);
				llBaseNetStatus.setVisibility(LinearLayout.INVISIBLE);

				// 从第一页重新加载，避免记录重复
				mRecords.clear();
				currentPage = 1;
				isLoadMore = false;

				// 初始化数据
				obtainServerData();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		currentPage++;
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_base_status_recharge:
			// mContext is the hosting activity, so the recharge list opens on top of it through
			// ActivityTools.
			Intent intent = new Intent(mContext, RechargeListActivity.class);
			ActivityTools.startCustomActivity(intent, getActivity());
			break;
		case R.id.iv_base_status_reload:
			// Retries with currentPage and isLoadMore as they stand, showing progress until the
			// handler gets a result.
			progress.setVisibility(ProgressBar.VISIBLE);
			llBaseNetStatus.setVisibility(LinearLayout.INVISIBLE);
			obtainServerData();
			break;

		default:
			break;
		}
	}
}
