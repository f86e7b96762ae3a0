/*
 * Shows a paged list of document search results for the keyword held in
 * SearchResultListActivity.keyWord. obtainServerData asks netWorker for one page, and the listener
 * posts a Message so that handleMessage changes the views on the main thread. currentPage and
 * isLoadMore hold the paging state: newSearchContent starts again at page 1, onLoadMore moves on
 * one page, and a failed load-more steps the page back. mResults gathers rows across pages, and
 * the list adapter is built from it. onCreateView must run findViewyById before prepareForData,
 * because prepareForData sets listeners on the views it found.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.SearchResultListActivity;
import com.pelvetor.bookshop.adapter.DocumentListAdapterForSearch;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.BookDocumentInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivityLand;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchListDocumentCheckerFragment extends Fragment implements
		RefreshListView.RefreshListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

	// data 数据的基础对象
	private BSNetWoker netWorker;
	// ui 界面的引用对象
	private RefreshListView lvResults;
	private LinearLayout progress;
	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	private TextView tvBaseNetHint;
	private Context mContext;
	private PageInfo mPageInfo;

	private ArrayList<BookDocumentInfo> mResults;
	private DocumentListAdapterForSearch adapter;

	private int currentPage;
	/**
	 * Values for msg.what, set by the network listener in obtainServerData and read by the
	 * handler.
	 */
	private final int SUCCESS = 0;
	private final int ERROR = 1;
	/**
	 * True while the request is for a further page, so a failure only shows a toast and leaves the
	 * rows already on screen.
	 */
	private boolean isLoadMore = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				// The new page is appended, not swapped in; newSearchContent clears the list
				// first, so page 1 starts empty and later pages extend it.
				mResults.addAll((ArrayList<BookDocumentInfo>) msg.obj);
				// The size can be zero only when the first page comes back with no rows, because
				// later pages only add rows.
				if (mResults.size() == 0) {
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetReload.setVisibility(View.GONE);
					tvBaseNetHint.setText("搜索记录为空");
				} else {
					lvResults.setVisibility(View.VISIBLE);
					// Pull-to-load is on only while the server reports more pages: cur_page 2 of
					// total_pages 3 turns it on, and page 3 of 3 turns it off.
					if (mPageInfo.getTotal_pages() > 1 && mPageInfo.getCur_page() < mPageInfo.getTotal_pages()) {
						lvResults.setPullLoadEnable(true);
					} else {
						lvResults.setPullLoadEnable(false);
					}
					// The adapter is created on the first non-empty result; after that, later
					// pages refresh the existing adapter and end the load-more indicator.
					if (adapter == null) {
						adapter = new DocumentListAdapterForSearch(mResults,
								mContext);
						lvResults.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						lvResults.stopLoadMore();
					}
				}
				break;
			case ERROR:
				// A failed first page replaces the list with the reload panel, while a failed
				// later page keeps the list and only shows a toast.
				if (!isLoadMore) {
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					ivBaseNetReload.setVisibility(View.VISIBLE);
					tvBaseNetHint.setText("网络不可用，请检查网络设置");
				} else {
					// Undoes the increment from onLoadMore, so the next pull asks for the same
					// page again.
					currentPage -= 1;
					lvResults.stopLoadMore();
					CustomToast.showToast(mContext, "加载数据失败", Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.bs_fragment_search_result_document, container, false);
		findViewyById(view);
		prepareForData();
		return view;
	}
	/**
	 * 重新搜索某一关键词时调用此方法
	 */
	public void newSearchContent() {
		// Resets paging, hides the old rows and shows the progress view before it fetches page 1.
		currentPage = 1;
		isLoadMore = false;
		mResults.clear();
		lvResults.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		obtainServerData();
	}
	


	// 准备数据，只提供给onCreateView()方法调用
	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = getActivity();
		mPageInfo = new PageInfo();
		mResults = new ArrayList<BookDocumentInfo>();
		// Pull-to-refresh stays off for good; pull-to-load stays off until a successful page turns
		// it on in handleMessage.
		lvResults.setPullRefreshEnable(false);
		lvResults.setPullLoadEnable(false);
		lvResults.setRefreshListViewListener(this);
		ivBaseNetReload.setOnClickListener(this);
		lvResults.setOnItemClickListener(this);
		// 0 表示当前无可用网络
		if (CloudTools.getNetWorkState(mContext) == 0) {
			// With no network no request is sent, and the reload button becomes the way to fetch.
			progress.setVisibility(View.INVISIBLE);
			lvResults.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else {
			newSearchContent();
		}
		
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The flag is set before the page advances, so the ERROR branch knows it must roll
		// currentPage back.
		isLoadMore = true;
		currentPage += 1;
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_base_status_reload:
			// Reload asks again for the page in currentPage, with the progress view showing while
			// the request runs.
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainServerData();
			break;
		}
	}

	/*
	 * 根据关键字获得服务器结果的当前分页
	 */
	private void obtainServerData() {
		// The Message is taken before the request, and whichever callback fires fills it in;
		// mPageInfo is set before sending, so the handler's paging check sees the new values.
		final Message message = handler.obtainMessage();
		netWorker.getBookshopBookDocumentList(
				new BSNetWokerListener.GetBookshopBookDocumentListListener() {

					@Override
					public void onFinish(PageInfo pageInfo,
							ArrayList<BookDocumentInfo> booksDocuments) {
						message.what = SUCCESS;
						mPageInfo = pageInfo;
						message.obj = booksDocuments;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String errorInfo) {
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}, "source_booklist", "3", currentPage, "4", SearchResultListActivity.keyWord, "", "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_results:
			// Each document tap is sent as two events to each of two analytics services.
			MobclickAgent.onEvent(mContext, "Bookshop_Search_Result", "文档点击");
			StatService.onEvent(mContext, "BS_Search_Result", "文档点击");
			MobclickAgent.onEvent(mContext, "Bookshop_Search_Box", "文档点击");
			StatService.onEvent(mContext, "BS_Search_Box", "文档点击");
			Intent intent = new Intent();
			// The app-wide orientation setting decides which preview activity opens.
			if (DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()) {
				intent.setClass(mContext, PreViewActivityLand.class);
			}else {
				intent.setClass(mContext, PreViewActivity.class);
			}
			// Row positions are one ahead of mResults indexes, so tapped row 1 reads mResults
			// index 0.
			intent.putExtra("invoiceId", mResults.get(position - 1)
					.getDocument().getInvoice_id());
			intent.putExtra("DOCUMENT_ID", mResults.get(position - 1)
					.getDocument().getDocument_id());
			// The page count comes as a string and is parsed here; a non-numeric value throws
			// NumberFormatException before the activity starts.
			intent.putExtra("totlePage",
					Integer.parseInt(mResults.get(position - 1).getDocument()
							.getPage()));
			intent.putExtra("title", mResults.get(position - 1).getDocument()
					.getTitle());
			// The chosen document is also kept on the application object, besides the extras.
			DocinApplication.getInstance().pvDocument = mResults.get(
					position - 1).getDocument();
			ActivityTools.startCustomActivity(intent, getActivity());
			break;
		}

	}

	private void findViewyById(View view) {
		lvResults = (RefreshListView) view.findViewById(R.id.lv_results);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) view
				.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) view
				.findViewById(R.id.iv_base_status_reload);
		tvBaseNetHint = (TextView) view.findViewById(R.id.tv_base_status_hint);
	}

}
