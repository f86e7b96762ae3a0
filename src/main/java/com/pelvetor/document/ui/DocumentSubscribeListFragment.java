/*
 * Shows the documents of one featured column as a paged list with load-more, using the title and
 * column id passed in the fragment arguments. obtainServerData requests page cur_page; its
 * callback stores the page info and posts a Message to handler. The handler appends the documents
 * to dataList, decides whether more pages remain and advances cur_page. On the first non-empty
 * page an ad lookup runs first, and when it yields an ad, a type-113 item is inserted at index 1.
 * onItemClick maps list positions after the two leading header positions back to dataList, opening
 * ads in a web page and other items in a preview.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.R;
import com.pelvetor.ad.AdWebActivity;
import com.pelvetor.bookshop.adapter.DocumentListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;

import ad.AdDataStore;
import ad.AdInfo;
import ad.NetFailCallback;
import app.bookstore.api.Callback2;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;
import app.common.util.DocumentNavigator;
import app.statistics.BackStatisticsManager;
import util.ToastUtil;

/**
 * 点击精品后的具体列表页（某个精品专栏的列表信息）
 */
public class DocumentSubscribeListFragment extends DocumentBaseFragment implements RefreshListView.RefreshListViewListener,OnClickListener, OnItemClickListener{

	/**
	 * Argument key for the column id, which is passed to getDocumentList.
	 */
	public static final String SUBSCRIBE_ID = "boutique_id";
	public static final String SUBSCRIBE_TITLE = "subscribe_title";
	private DocumentListAdapter adapter;
	private int cur_page;

	private String titleStr = "";
	private String subscribeId = "";

	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView ivNetStatusReload;
	private LinearLayout progress;
	private LinearLayout llNetStatus;

	private RefreshListView lvDataContent;

	/**
	 * Each reply replaces this; the handler compares its total page count with its current page.
	 */
	private PageInfo2 pageInfo;
	/**
	 * Shared with DocumentListAdapter, and grows with each page loaded.
	 */
	private ArrayList<DocumentDetail> dataList;

	private boolean isLoadMore = false;

	private ImageView rightSearch;
	private AdDataStore mAdDAO;

	public DocumentSubscribeListFragment() {
		pageInfo = new PageInfo2();
		dataList = new ArrayList<DocumentDetail>();
		mAdDAO = new AdDataStore();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setNetStatus(NetStatus.NetSuccess);
				dataList.addAll((Collection<? extends DocumentDetail>) msg.obj);
				// More pages remain only when something is loaded and the server's total exceeds
				// the page just returned. For example, total 5 and current page 2 turn load-more
				// on and move cur_page from 2 to 3.
				if(dataList.size() > 0 && pageInfo.getTotalPages() > pageInfo.getCurPage()){
					lvDataContent.setPullLoadEnable(true);
					cur_page ++;
				}else{
					lvDataContent.setPullLoadEnable(false);
				}
				if(adapter == null){
					adapter = new DocumentListAdapter(dataList, context);
					lvDataContent.setAdapter(adapter);
				}else{
					lvDataContent.stopLoadMore();
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				// cur_page advances only on success, so a retry after a load-more failure asks for
				// the same page again.
				if (isLoadMore) {
					ToastUtil.show("获取数据失败");
					lvDataContent.setPullLoadEnable(true);
					isLoadMore = false;
				} else {
					setNetStatus(NetStatus.NetError);
				}
				break;
			}
		}
	};

	private void initData() {
		cur_page = 1;
		// The arguments must be supplied; a null bundle throws here.
		titleStr = getArguments().getString(SUBSCRIBE_TITLE);
		subscribeId = getArguments().getString(SUBSCRIBE_ID);
		centerTitle.setText(titleStr);
	}

	private void initView(View contentView) {
		returnBack = (ImageView) contentView.findViewById(R.id.return_back);
		centerTitle = (TextView) contentView.findViewById(R.id.center_title);
		rightSearch = (ImageView) contentView.findViewById(R.id.right_search);
		progress = (LinearLayout)contentView.findViewById(R.id.ll_progress);
		llNetStatus = (LinearLayout)contentView.findViewById(R.id.ll_bookshop_status);
		ivNetStatusReload = (ImageView)contentView.findViewById(R.id.iv_bookshop_status_reload);
		lvDataContent = (RefreshListView) contentView.findViewById(R.id.list_data_content);
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setPullLoadEnable(true);
		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		lvDataContent.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.bookscope_listcontent,
				container, false);
		initView(contentView);
		initData();
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
		// The header sits above the documents; onItemClick counts on two header positions before
		// the first document.
		View headerView = inflater.inflate(R.layout.column_header, null);
		lvDataContent.addHeaderView(headerView);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back:
			FragmentNavigator.getInstance().popFragment();
			break;
		case R.id.iv_bookshop_status_reload:
			// Reload retries with cur_page unchanged.
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;
		case R.id.right_search: //搜索
			FragmentNavigator.getInstance().openFragment(DocumentSearchFragment.class, null);
			break;
		}
	}

	

	private void obtainServerData() {
		final Message msg = this.handler.obtainMessage();
		netWork.getDocumentList(new Callback2.YListCallback() {
			@Override
			public void onError(String msgInfo) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFinish(final PageInfo2 query, final ArrayList<DocumentDetail> documentList) {
				pageInfo = query;
				msg.what = 0;
				// Only the first page with results gets an ad lookup, and cur_page is synced to
				// the page number the server reports.
				if (cur_page == 1 && documentList != null
						&& documentList.size() > 0) {
					cur_page = query.getCurPage();
						// In this branch the list is posted only from the ad callback, so the
						// handler waits for the lookup to report back.
						mAdDAO.notifyNetFail(4, new NetFailCallback() {
							
							public void onNetSuccess(AdInfo info) {
								BackStatisticsManager.getInstance().recordAdClick(1, info.ad_id, 4);
								// The ad becomes a type-113 item at index 1, the second row; the
								// size check above ensures index 1 is valid.
								documentList.add(1, (DocumentDetail)AdInfo.createMockData(113, info));
								msg.obj = documentList;
								handler.sendMessage(msg);
							}

							@Override
							public void onNetFail() {
								// With no ad, the list is posted unchanged.
								msg.obj = documentList;
								handler.sendMessage(msg);
							}

							public void onNativeFail() {
							}

							public void onNativeSuccess(AdInfo info) {
								BackStatisticsManager.getInstance().recordAdClick(1, info.ad_id, 4);
								documentList.add(1, (DocumentDetail)AdInfo.createMockData(113, info));
								msg.obj = documentList;
								handler.sendMessage(msg);
							}
						});
				} else {
				msg.obj = documentList;
				handler.sendMessage(msg);
				}
			}
		},"1", cur_page+"", subscribeId, "", "", "", "", "", "",1);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// cur_page is not changed here; the handler already advanced it after the previous
		// success.
		isLoadMore = true;
		obtainServerData();
	}

	/**
	 * 设置网络状态
	 * @param netstatus
	 */
	@Override
	public void setNetStatus(NetStatus netstatus) {
		
		switch (netstatus) {
		case NetLoading: //网络加载
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;

		case NetSuccess: //网络成功
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			break;
		case NetError: //网络失败
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//headerview
		if (position < 2){
			return;
		}
		
		if(position >= 2 && position < dataList.size() + 2){
			DocumentDetail detail = dataList.get(position - 2);
			// Type 113 marks the ad items inserted in obtainServerData; they open a web page
			// instead of a document preview.
			if (detail.type == 113){
				AdWebActivity.gotoWebActivity(getActivity(), detail.adTitle, detail.adContentUrl, detail.adId, 4, false);
			}else {
				DocumentNavigator.openPreview(detail, context, "3",
						"");
				MobclickAgent.onEvent(context, "BS_Subscribe", "订阅中文档点击");
			}
		}
	}

}
