/*
 * Shows a paged list of vouchers fetched with getRechargeRecordInfo, adding each page to one list
 * that backs the list view. prepareForData resets the state and reads the user id from the
 * arguments. If the network state is 0 it shows the reload panel; otherwise it calls
 * obtainServerData. The network callback stores the page info and hint text in fields, then posts
 * a SUCCESS or ERROR message that the handler turns into view changes. onLoadMore and the reload
 * button both reuse obtainServerData, so currentPage, isLoadMore, mVouchers and mPageInfo are
 * shared by every path.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.activity.RechargeListActivity;
import com.pelvetor.bookshop.adapter.RechargeRecordVoucherAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.entity.RechargeRecord;
import com.pelvetor.bookshop.entity.Voucher;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.StringUtils;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class RechargeRecordVoucherFragment extends Fragment implements RefreshListView.RefreshListViewListener, View.OnClickListener {
	private Context mContext;
	private BSNetWoker netWorker;
	/**
	 * Holds every page loaded so far, in order; the adapter is built over this same list, so
	 * notifyDataSetChanged shows newly appended pages.
	 */
	private ArrayList<Voucher> mVouchers;
	/**
	 * Replaced by each response's page info in the callback before the message is posted, so the
	 * handler always reads the latest page's info.
	 */
	private PageInfo mPageInfo;
	private String userId;

	// widgets
	private ImageView ivBaseNetReload, ivBaseNetRecharge;
	private TextView tvBaseNetHint;
	private RechargeRecordVoucherAdapter adapter;
	private RefreshListView lvRechargeRecord;
	private ProgressBar progress;
	private LinearLayout llBaseNetStatus;
	private LinearLayout llTopHint;
	private TextView tvTopHintText;
	/**
	 * Set from the response's voucher_text; a blank value hides the top hint bar.
	 */
	private String topHintText;

	// handler
	private final int SUCCESS = 0;
	private final int ERROR = 1;
	/**
	 * One-based number of the page requested next.
	 */
	private int currentPage = 1;
	private boolean isLoadMore = false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				// Items are appended before the size check, so the empty-record panel appears only
				// when no page has returned any item.
				mVouchers.addAll((ArrayList<Voucher>) msg.obj);
				if (mVouchers.size() == 0) {
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetReload.setVisibility(View.GONE);
					ivBaseNetRecharge.setVisibility(View.GONE);
					tvBaseNetHint.setText("充值记录为空");
				} else {
					lvRechargeRecord.setVisibility(View.VISIBLE);
					// Load-more is enabled only while pages remain: cur_page 2 of total 3 enables
					// it, while 3 of 3, or a single page, disables it.
					if (mPageInfo.getTotal_pages() > 1
							&& mPageInfo.getCur_page() < mPageInfo
									.getTotal_pages()) {
						lvRechargeRecord.setPullLoadEnable(true);
					} else {
						lvRechargeRecord.setPullLoadEnable(false);
					}
					if (StringUtils.isBlank(topHintText)) {
						llTopHint.setVisibility(View.GONE);
					}else{
						llTopHint.setVisibility(View.VISIBLE);
						tvTopHintText.setText(topHintText);
					}
					// The first non-empty result creates the adapter and attaches it; later pages
					// only refresh it and close the load-more footer.
					if (adapter == null) {
						adapter = new RechargeRecordVoucherAdapter(mVouchers, mContext);
						lvRechargeRecord.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						lvRechargeRecord.stopLoadMore();
					}
				}
				break;
			case ERROR:
				// A failed first load replaces the screen with the reload panel. A failed
				// load-more keeps the loaded list, steps the page back and shows a toast.
				if (!isLoadMore) {
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetRecharge.setVisibility(View.INVISIBLE);
					ivBaseNetReload.setVisibility(View.VISIBLE);
					tvBaseNetHint.setText("网络不可用，请检查网络设置");
				} else {
					// Stepping back lets the next pull request the same page again: if page 2
					// fails, currentPage returns to 1 and the next onLoadMore asks for page 2.
					currentPage--;
					lvRechargeRecord.stopLoadMore();
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.bs_fragment_recharge_record_voucher, container, false);
		// Views must be looked up first, because prepareForData sets listeners and visibility on
		// them.
		findViewyById(view);
		prepareForData();
		return view;
	}

	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = getActivity();
		mPageInfo = new PageInfo();
		mVouchers = new ArrayList<Voucher>();
		// Reset here because onCreateView can run again on the same fragment instance, and the new
		// list view needs a new adapter and a fresh page count.
		adapter = null;
		currentPage = 1;
		isLoadMore = false;
		lvRechargeRecord.setPullRefreshEnable(false);
		lvRechargeRecord.setPullLoadEnable(false);
		lvRechargeRecord.setRefreshListViewListener(this);
		ivBaseNetReload.setOnClickListener(this);
		ivBaseNetRecharge.setOnClickListener(this);

		Bundle bundle = getArguments();
		// A missing user_id becomes an empty string, so the request always receives a non-null id.
		if (bundle.getString("user_id") != null) {
			userId = bundle.getString("user_id");
		} else {
			userId = "";
		}
		// State 0 is handled as offline: no request is made until the reload button is clicked.
		if (CloudTools.getNetWorkState(mContext) == 0) {
			progress.setVisibility(View.INVISIBLE);
			lvRechargeRecord.setVisibility(View.INVISIBLE);
			llTopHint.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
			ivBaseNetReload.setVisibility(View.VISIBLE);
			ivBaseNetRecharge.setVisibility(View.INVISIBLE);
		} else {
			progress.setVisibility(View.VISIBLE);
			lvRechargeRecord.setVisibility(View.INVISIBLE);
			llTopHint.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainServerData();
		}
	}

	private void obtainServerData() {

		// One message is obtained per request and filled by whichever callback runs; fields are
		// assigned before sendMessage so the handler sees them.
		final Message message = handler.obtainMessage();

		netWorker.getRechargeRecordInfo(
				new BSNetWokerListener.GetRechargeRecordListener() {

					@Override
					public void onError(String code) {
						message.what = ERROR;
						handler.sendMessage(message);

					}

					@Override
					public void onFinish(String voucher_text, PageInfo pageInfo,
							ArrayList<RechargeRecord> rechargeRecords,
							ArrayList<Voucher> vouchers) {
						message.what = SUCCESS;
						mPageInfo = pageInfo;
						topHintText = voucher_text;
						message.obj = vouchers;
						handler.sendMessage(message);
					}

				}, userId, "2", currentPage);
	}

	private void findViewyById(View view) {
		llTopHint = (LinearLayout) view.findViewById(R.id.ll_top_hint);
		tvTopHintText = (TextView) view.findViewById(R.id.tv_top_hint_text);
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

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request, so it names the page being fetched.
		// isLoadMore is set back to false only when the view is built again.
		isLoadMore = true;
		currentPage++;
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_base_status_reload:
			// Reload requests the current page again without resetting the list or isLoadMore.
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainServerData();
			break;
		case R.id.iv_base_status_recharge:
			Intent intent = new Intent(mContext, RechargeListActivity.class);
			ActivityTools.startCustomActivity(intent, getActivity());
			break;
		default:
			break;
		}
	}

}
