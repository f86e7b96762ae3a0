/*
 * Shows a user's purchased-document records as a paged list and reflects their download state.
 * onCreateView binds the views, and prepareForData starts the first request. obtainServerData asks
 * BookStoreApi for page currentPage, and its callback posts a SUCCESS or ERROR message that the
 * handler turns into the list, empty or network-error state. Load-more advances currentPage and
 * appends to mRecords, the list the adapter reads. After each successful page the fragment
 * registers as a download listener, so download callbacks update tagged rows, refresh the adapter
 * or show dialogs on the UI thread; onDestroy unregisters it.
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
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BetterLifecycleFragment;
import com.hwangjr.rxbus.RxBus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.util.AppUtils;
import download2.DownloadListener;
import download2.DownloadListener.DownloadFailReason;
import app.model3.PageInfo2;
import app.model3.PurchaseRecord;
import util.Logger2;
import util.ToastUtil;

public class PurcharseRecordDocumentFragment extends BetterLifecycleFragment
		implements RefreshListView.RefreshListViewListener, View.OnClickListener, DownloadListener {

	private Context mContext;
	private RefreshListView lvRecords;
	private ProgressBar progress;
	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	private TextView tvBaseNetHint;
	private BookStoreApi netWorker;
	private PurcharseRecordlistAdapter adapter;
	private String userId;
	/**
	 * Message codes: obtainServerData sets one of these, and handleMessage switches on it.
	 */
	private final int SUCCESS = 0;
	private final int ERROR = 1;
	private int currentPage = 1;
	private PageInfo2 mPageInfo;
	/**
	 * Holds every page received so far; the adapter is built over this same list, so appending
	 * here and notifying is enough to show a new page.
	 */
	private ArrayList<PurchaseRecord> mRecords;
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
				// Appends rather than replaces, so after loading pages 1 and 2 the list holds both
				// pages' records in order.
				mRecords.addAll((ArrayList<PurchaseRecord>) msg.obj);
				if (mRecords.size() == 0) {
					lvRecords.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					// An empty result is a valid answer rather than a failure, so the reload
					// button is hidden and only the empty hint shows.
					ivBaseNetReload.setVisibility(View.GONE);
					tvBaseNetHint.setText("已购记录为空");
				} else {
					lvRecords.setVisibility(View.VISIBLE);
					llBaseNetStatus.setVisibility(View.INVISIBLE);
					// Load-more stays on only while pages remain: with totalPages 3, curPage 2
					// enables it and curPage 3 disables it; a single page never enables it.
					if (mPageInfo.getTotalPages() > 1
							&& mPageInfo.getCurPage() < mPageInfo
									.getTotalPages()) {
						lvRecords.setPullLoadEnable(true);
					} else {
						lvRecords.setPullLoadEnable(false);
					}
					// The adapter is created once, on the first non-empty page; later pages only
					// notify it and end the load-more spinner.
					if (adapter == null) {
						adapter = new PurcharseRecordlistAdapter(mRecords,
								mContext, getActivity());
						lvRecords.setAdapter(adapter);
					} else { // 更新
						adapter.notifyDataSetChanged();
						lvRecords.stopLoadMore();
					}
				}
				// Inside the anonymous Handler, this is the handler, so the key is the handler's
				// string form, matching the unregister call in onDestroy.
				DocinApplication.getInstance().mBookDownloadManager.registerListener( String.valueOf(this), PurcharseRecordDocumentFragment.this);//已购记录文档列表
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
					// Rolls back the increment from onLoadMore so the next attempt asks for the
					// same page: if page 2 fails, currentPage returns to 1 and the next load-more
					// requests 2 again.
					currentPage = currentPage - 1;
					lvRecords.stopLoadMore();
					ToastUtil.show("加载数据失败");
				}
				break;
			}
		};
	};

	public void onUnZip(String id) {
	}

	private void obtainServerData() {
		// The message is taken before the request and filled in by whichever callback runs;
		// mPageInfo is set before sendMessage so handleMessage reads the page info of this
		// response.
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
		}, userId, "5",
				"", currentPage);
	}

	/**
	 * Must run after findViewyById, because it shows the progress bar and hides the list and
	 * status views before the first request.
	 */
	private void prepareForData() {
		netWorker = BookStoreApi.getInstance();
		mContext = getActivity();
		mPageInfo = new PageInfo2();
		mRecords = new ArrayList<PurchaseRecord>();
		Bundle bundle = getArguments();
		// Requires fragment arguments; a missing user_id becomes an empty string rather than null.
		if (bundle.getString("user_id") != null) {
			userId = bundle.getString("user_id");
		} else {
			userId = "";
		}
		progress.setVisibility(View.VISIBLE);
		lvRecords.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_base_reload_network:
			progress.setVisibility(View.VISIBLE);
			lvRecords.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			// Retries with the current currentPage, which is still 1 after a failed first load.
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
	public void onDestroyView() {
		super.onDestroyView();
		//通知关闭下载失败弹框
		RxBus.get().post("DOC_DOWNLOAD_FAIL_DIALOG", 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The download listener was registered under the handler's string form.
		DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(handler), this);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Sets the flag so a failure rolls the page back instead of showing the full-screen
		// network error.
		isLoadMore = true;
		currentPage = currentPage + 1;
		obtainServerData();
	}
	@Override
	public void onPrepareToDownload(String bookId) {
		
	}
	@Override
	public void onAddToTasks(String bookId) {
		
	}
	@Override
	public void onDownloadPause(String bookId, int downloadType) {
		
	}
	@Override
	public void onDownload(final String bookId, final int percentage) {
		Logger2.log("documentrecord", "onDownload："+ bookId);
		// Download callbacks can arrive after the fragment has left its activity; in that case the
		// update is skipped.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//更新下载进度
					TextView download_text = (TextView) lvRecords.findViewWithTag("DocinBookDownloadTask" + bookId);
					if(download_text != null){
						download_text.setText(percentage + "%");
					}
				}
			});
		}
	}
	@Override
	public void onDownloadFinish(String bookId, final String zipBookFilePath) {
		Logger2.log("documentrecord", "onDownloadFinish："+ bookId);
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	@Override
	public void onDownloadFail(String bookId, DownloadFailReason failType) {
		Logger2.log("documentrecord", "onDownloadFail："+ bookId);
		if (getActivity() != null) {
			final DownloadFailReason failtype = failType;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					// FileNotExists shows a toast; DownloadMax and VIPUsedLimited both open the
					// limit dialog, differing only in the flag; four account-related reasons open
					// the binding hint; any other reason only refreshes the list.
					if (DownloadFailReason.FileNotExists.equals(failtype)) {
						ToastUtil.showMessage("该文档源文件已被上传者删除，无法恢复下载，请谅解！");
					}else if(DownloadFailReason.DownloadMax.equals(failtype)){
						AppUtils.showDownloadLimitDialog(getActivity(), false);
					}else if (DownloadFailReason.VIPUsedLimited.equals(failtype)){
						AppUtils.showDownloadLimitDialog(getActivity(), true);
					}else if(DownloadFailReason.NotBindPhone.equals(failtype)
							|| DownloadFailReason.VerifyImgCode.equals(failtype)
							|| DownloadFailReason.VerifyPhone.equals(failtype)
							|| DownloadFailReason.ServerHintInfo.equals(failtype)){
						AppUtils.showAccountBindingHint(getActivity(), failtype);
					}
				}
			});
		}
	}
	@Override
	public void onFragmentResume(boolean reload, boolean firstTime) {
		// Starts page timing for analytics; onFragmentPause ends it under the same name.
		MobclickAgent.onPageStart("已购记录文档订单");
	}

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("已购记录文档订单");
	}
}
