/*
 * Shows one user's purchase records as a paged list, fetching each page through BSNetWoker and
 * drawing the result on the handler's thread. onCreateView binds the views, then prepareForData
 * resets the paging state and either shows the offline panel or starts the first request.
 * obtainServerData turns each network result into a SUCCESS or ERROR message for the handler. The
 * handler appends records to mRecords, which the adapter reads directly, and keeps load-more on
 * while pages remain. onLoadMore moves currentPage forward before fetching, and a failed load-more
 * moves it back.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.pelvetor.bookshop.adapter.PurcharseRecordOtherAdapter;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.entity.PurcharseRecord;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class PurcharseRecordOtherFragment extends Fragment implements
		RefreshListView.RefreshListViewListener, View.OnClickListener {

	private RefreshListView lvRecords;
	private LinearLayout llBaseNetStatus;
	private ProgressBar progress;
	private ImageView ivBaseNetReload;
	private TextView tvBaseNetHint;

	private BSNetWoker netWorker;
	private Context mContext;
	/**
	 * Paging metadata from the latest successful response; the network callback writes it just
	 * before posting SUCCESS, and the handler reads it to decide whether more pages exist.
	 */
	private PageInfo mPageInfo;

	/**
	 * Holds every page fetched so far; the adapter is built over this same list, so appending and
	 * calling notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<PurcharseRecord> mRecords;
	private PurcharseRecordOtherAdapter adapter;

	private final int SUCCESS = 0;
	private final int ERROR = 1;
	/**
	 * 1-based page number sent with the next request; onLoadMore increments it first and a failed
	 * load-more decrements it back.
	 */
	private int currentPage = 1;
	/**
	 * Set once the user pulls for more, so ERROR can tell a failed first load (show the retry
	 * panel) from a failed extra page (toast only).
	 */
	private boolean isLoadMore = false;

	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.bs_fragment_purcharse_record_other, container, false);
		// Views must be bound before prepareForData, which configures them.
		findViewyById(view);
		prepareForData();
		return view;
	}

	private void prepareForData() {

		// 对象初始化
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = getActivity();
		mPageInfo = new PageInfo();
		mRecords = new ArrayList<PurcharseRecord>();
		adapter = null;
		currentPage = 1;
		isLoadMore = false;

		// 下拉刷新关闭
		lvRecords.setPullRefreshEnable(false);
		lvRecords.setPullLoadEnable(false);

		// 设置刷新监听
		lvRecords.setRefreshListViewListener(this);

		// 刷新按钮监听
		ivBaseNetReload.setOnClickListener(this);

		// Requires an arguments Bundle; when user_id is absent the request is sent with an empty
		// string instead of null.
		Bundle bundle = getArguments();
		if (bundle.getString("user_id") != null)
			userId = bundle.getString("user_id");
		else
			userId = "";

		// 当前无网络时的处理
		if (CloudTools.getNetWorkState(mContext) == 0) {
			// 无网络
			progress.setVisibility(ProgressBar.INVISIBLE);
			lvRecords.setVisibility(ListView.INVISIBLE);
			llBaseNetStatus.setVisibility(LinearLayout.VISIBLE);
		} else {
			// 有网络，进行数据解析
			progress.setVisibility(ProgressBar.VISIBLE);
			lvRecords.setVisibility(ListView.INVISIBLE);
			llBaseNetStatus.setVisibility(LinearLayout.INVISIBLE);

			// 初始化数据
			obtainServerData();
		}
	}

	private void obtainServerData() {
		// Each request gets a fresh Message, which whichever callback fires fills in and posts, so
		// view updates happen on the handler's thread and not inside the listener.
		final Message message = handler.obtainMessage();
		netWorker.getPurcharseRecordInfo(new BSNetWokerListener.GetPurcharseRecordListener() {

			@Override
			public void onError(String msg) {
				message.what = ERROR;
				handler.sendMessage(message);
			}

			@Override
			public void onFinish(PageInfo pageInfo,
					ArrayList<PurcharseRecord> purcharseRecord) {
				message.what = SUCCESS;
				mPageInfo = pageInfo;
				message.obj = purcharseRecord;
				handler.sendMessage(message);
			}
		}, userId, "2", currentPage);
	}

	private void findViewyById(View view) {
		lvRecords = (RefreshListView) view.findViewById(R.id.lv_records);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) view
				.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) view
				.findViewById(R.id.iv_base_status_reload);
		tvBaseNetHint = (TextView) view.findViewById(R.id.tv_base_status_hint);

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage touches views there whatever thread the listener callbacks run on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				// 隐藏进度条
				progress.setVisibility(ProgressBar.INVISIBLE);
				// 添加解析后的数据
				mRecords.addAll((ArrayList<PurcharseRecord>) msg.obj);

				// Size is checked after appending, so the empty text appears only when no page has
				// returned any record; the reload icon is hidden in this case.
				if (mRecords.size() == 0) {
					llBaseNetStatus.setVisibility(LinearLayout.VISIBLE);
					ivBaseNetReload.setVisibility(ImageView.GONE);
					tvBaseNetHint.setText("已购记录为空");
				} else {
					lvRecords.setVisibility(ListView.VISIBLE);
					// Load-more stays on only while the current page is below the total, e.g.
					// cur_page 1 of 3 enables it, while cur_page 3 of 3 or a single page disables
					// it.
					if (mPageInfo.getTotal_pages() > 1
							&& mPageInfo.getCur_page() < mPageInfo
									.getTotal_pages()) {
						lvRecords.setPullLoadEnable(true);
					} else {
						lvRecords.setPullLoadEnable(false);
					}
					// 如果adapter为空，设置适配器
					if (adapter == null) {
						adapter = new PurcharseRecordOtherAdapter(mRecords,
								mContext);
						lvRecords.setAdapter(adapter);
					} else {
						// Later pages arrive here; stopLoadMore ends the loading state the list
						// entered when it called onLoadMore.
						adapter.notifyDataSetChanged();
						lvRecords.stopLoadMore();
					}
				}

				break;

			case ERROR:

				if (!isLoadMore) {
					progress.setVisibility(ProgressBar.INVISIBLE);
					llBaseNetStatus.setVisibility(LinearLayout.VISIBLE);
					ivBaseNetReload.setVisibility(ImageView.VISIBLE);
					tvBaseNetHint.setText("网络不可用，请检查网络设置");
				} else {
					// Undoes the increment from onLoadMore so the next pull asks for the same page
					// again, e.g. a failed page 2 leaves currentPage at 1 and the retry requests
					// 2.
					currentPage--;
					lvRecords.stopLoadMore();
					CustomToast.showToast(mContext, "加载数据失败", 0);
				}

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
		case R.id.iv_base_status_reload:
			// Retries with currentPage and isLoadMore as they stand, showing progress while the
			// request runs.
			progress.setVisibility(ProgressBar.VISIBLE);
			llBaseNetStatus.setVisibility(LinearLayout.INVISIBLE);
			obtainServerData();
			break;

		default:
			break;
		}
	}
}
