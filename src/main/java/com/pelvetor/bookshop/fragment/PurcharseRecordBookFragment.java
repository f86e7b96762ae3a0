/*
 * Lists the books a user has bought, page by page, and shows download progress on their rows.
 * onCreateView calls prepareForData, which reads user_id from the arguments and either shows the
 * offline panel or calls obtainServerData for currentPage. The network callback stores the page
 * info and posts that page's records to handler. The handler appends them to mRecords, toggles
 * pull-to-load-more, and creates or refreshes the adapter. onLoadMore advances currentPage and
 * requests again, while the download callbacks update row text or refresh the list.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.PurcharseRecordBookAdapter;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.entity.PurcharseRecord;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.downloadn.BookDownloadListener;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class PurcharseRecordBookFragment extends Fragment implements RefreshListView.RefreshListViewListener, View.OnClickListener, BookDownloadListener{
	// 已购书籍列表
	private RefreshListView lvRecords;
	// 已购书籍信息
	private ArrayList<PurcharseRecord> mRecords;
	private BSNetWoker netWorker;
	// 分页信息
	private PageInfo mPageInfo;
	// ListView适配器
	private PurcharseRecordBookAdapter adapter;
	// 进度框
	private ProgressBar progress;
	// 网络提示说明
	private TextView tvBaseNetHint;
	// 网络不可用重新加载
	private ImageView ivBaseNetReload;
	// 网络提示框
	private LinearLayout llBaseNetStatus;
	// 当前请求的页数
	private int currentPage = 1;
	// 是否在加载更多
	private boolean isLoadMore = false;
	private Context mContext;
	// 用户ID
	private String userId;
	
	/**
	 * What codes for handler messages posted by the network callback.
	 */
	private final int SUCCESS = 0;
	private final int ERROR = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// obj holds this page's records on SUCCESS and is null on ERROR, where it is not read.
			@SuppressWarnings("unchecked")
			ArrayList<PurcharseRecord> mRecordList = (ArrayList<PurcharseRecord>)msg.obj;
			switch(msg.what){
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				// Pages accumulate: each success appends, so after two pages of 10 records the
				// list holds 20.
				mRecords.addAll(mRecordList);
				// Zero after appending means the first page came back empty; the panel then shows
				// an empty-list hint with the reload button hidden.
				if(mRecords.size() == 0){
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetReload.setVisibility(View.GONE);
					tvBaseNetHint.setText("已购记录为空");
				}else{
					lvRecords.setVisibility(View.VISIBLE);
					// Load-more stays on only while pages remain: with 3 total pages, cur_page 2
					// enables it and cur_page 3 disables it, and a single page never enables it.
					if(mPageInfo.getTotal_pages() > 1 && 
							mPageInfo.getCur_page() < mPageInfo.getTotal_pages()){
						lvRecords.setPullLoadEnable(true);
					}else{
						lvRecords.setPullLoadEnable(false);
					}
					
					// The first non-empty page creates the adapter over mRecords; later pages only
					// notify it, since it already holds that same list, and close the load-more
					// footer.
					if(adapter == null){
						adapter = new PurcharseRecordBookAdapter(mRecords, mContext);
						lvRecords.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
						lvRecords.stopLoadMore();
					}
				}				
				// Inside the handler, this is the Handler, so its string is the key under which
				// the fragment registers for download events; each success binds again with the
				// same key.
				DocinApplication.getInstance().mBookDownloadManager.
					bindDownloadListener(""+this, PurcharseRecordBookFragment.this);
				break;
			case ERROR:
				// A failed first load replaces the screen with the offline panel and reload
				// button, while a failed load-more keeps the shown rows and only shows a toast.
				if(!isLoadMore){
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetReload.setVisibility(View.VISIBLE);
					tvBaseNetHint.setText("网络不可用，请检查网络设置");
				}else{
					lvRecords.stopLoadMore();
					CustomToast.showToast(mContext, "加载数据失败", 0);
				}

				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_purcharse_record_book, 
				container, false);
		findViewyById(view);
		prepareForData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void prepareForData(){
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		// Activity context, used for the adapter, toasts and the network check.
		mContext = getActivity();
		mPageInfo = new PageInfo();
		mRecords = new ArrayList<PurcharseRecord>();
		lvRecords.setPullRefreshEnable(false);
		lvRecords.setPullLoadEnable(false);
		lvRecords.setRefreshListViewListener(this);
		
		ivBaseNetReload.setOnClickListener(this);
		
		// getArguments is used directly, so the fragment needs an arguments bundle; a missing
		// user_id becomes an empty string.
		Bundle bundle = getArguments();
		if(bundle.getString("user_id") != null){
			userId = bundle.getString("user_id");
		}else{
			userId = "";
		}
		
		// Network state 0 means offline: no request is made, and the reload button in the panel
		// starts one.
		if(CloudTools.getNetWorkState(mContext) == 0){
			progress.setVisibility(View.INVISIBLE);
			lvRecords.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			progress.setVisibility(View.VISIBLE);
			lvRecords.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainServerData();
		}
	}
	
	private void obtainServerData(){
		// One Message per request, filled by whichever callback fires.
		final Message message = handler.obtainMessage();
		// The request carries userId, the fixed string "1" and currentPage, which starts at 1.
		netWorker.getPurcharseRecordInfo(
				new BSNetWokerListener.GetPurcharseRecordListener() {
					
					@Override
					public void onFinish(PageInfo pageInfo, 
							ArrayList<PurcharseRecord> mRecordList) {
						message.what = SUCCESS;
						// mPageInfo is replaced before the message is sent, so the handler's
						// load-more check sees this page's numbers.
						mPageInfo = pageInfo;
						message.obj = mRecordList;
						handler.sendMessage(message);
					}
					
					@Override
					public void onError(String error) {
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}, userId, "1", currentPage);
	}
	
	private void findViewyById(View view){
		lvRecords = (RefreshListView)view.findViewById(R.id.lv_records);
		progress = (ProgressBar)view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout)view.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView)view.findViewById(R.id.iv_base_status_reload);
		tvBaseNetHint = (TextView)view.findViewById(R.id.tv_base_status_hint);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// currentPage goes up before the request, so the first load-more asks for page 2.
		isLoadMore = true;
		currentPage++;
		obtainServerData();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_base_status_reload:
			// Retries with the current page number after hiding the panel and showing the progress
			// bar.
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainServerData();
		break;
		}
	}
	
	@Override
	public void onAddToTasks(String eBookId) {
		
	}

	@Override
	public void onPrepareToDownload(String eBookId) {
		
	}

	@Override
	public void onDownload(String eBookId, int progress) {
		// Rows carry a tag made of this prefix plus the book ID; when no such view is in the list,
		// the lookup returns null and the update is skipped. The tagged view is cast to TextView.
		View progressView = lvRecords.findViewWithTag(
				"DocinBookDownloadTask" + eBookId);
		if (progressView != null) {
			TextView progressPercentView = (TextView) progressView;
			progressPercentView.setText(progress + "%");
		}
	}

	@Override
	public void onUnZip(String eBookId) {
		
	}

	@Override
	public void onDownloadFinish(String eBookId, String ntebPath) {
		try {
			// runOnUiThread makes the adapter refresh happen on the UI thread whatever thread
			// reports completion. Exceptions, such as from getActivity returning null after
			// detach, are caught and printed.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadFail(String eBookId,
			BookDownloadListener.DocinDownloadFailType errorType) {
		
	}

}
