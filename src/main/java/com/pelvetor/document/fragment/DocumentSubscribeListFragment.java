/*
 * Shows the documents of one subscription as a paged list that grows as the user scrolls.
 * onCreateView reads the title and id from the arguments, shows the loading state and requests the
 * page in cur_page. The request callback stores pageInfo and posts the result to handler with what
 * 0 (data) or 1 (error). The handler runs on the thread that created the fragment; it appends
 * rows, decides whether loading more stays enabled and advances cur_page. onLoadMore and the
 * reload button send the next request down the same path.
 */
package com.pelvetor.document.fragment;

import com.pelvetor.zlibrary.ui.android.R;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.adapter.DocumentListAdapter;
import com.pelvetor.bookshop.entity.Document;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListViewListener;
import com.pelvetor.home.HomeNavigator;
import com.pelvetor.network.DataCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;

public class DocumentSubscribeListFragment extends DocumentBaseFragment implements OnClickListener, OnItemClickListener,
		RefreshListViewListener {

	private ImageView ivNetStatusReload;
	private TextView centerTitle;
	public static final String SUBSCRIBE_TITLE = "subscribe_title";
	public static final String SUBSCRIBE_ID = "boutique_id";
	private LinearLayout llNetStatus;
	private ImageView returnBack;
	private ImageView rightSearch;
	private String titleStr = "";
	private LinearLayout progress;

	private String subscribeId = "";
	/**
	 * The page number sent with each request. It starts at 1 and is incremented only after a page
	 * arrives with more pages left, so a failed request is retried with the same page.
	 */
	int cur_page;
	PageInfo pageInfo = new PageInfo();
	/**
	 * Holds the rows of every page loaded so far. The adapter is built on this same list, so
	 * appending to it and calling notifyDataSetChanged is enough to show new rows.
	 */
	ArrayList dataList = new ArrayList();
	RefreshListView lvDataContent;
	DocumentListAdapter adapter;
	/**
	 * Set by onLoadMore so that a failure while paging shows a toast and keeps the list, instead
	 * of replacing the list with the error panel.
	 */
	boolean isLoadMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_subscribe_contentlist, container, false);

		initView(view);
		initData();
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
		// The header is added here while the request is still pending; the adapter is only set
		// later, when the handler receives the posted response.
		View mHeaderView = inflater.inflate(R.layout.layout_subscribe_detail_header_textheader, null);
		lvDataContent.addHeaderView(mHeaderView);
		return view;
	}

	private void initData() {
		cur_page = 1;
		titleStr = getArguments().getString(SUBSCRIBE_TITLE);
		subscribeId = getArguments().getString(SUBSCRIBE_ID);

		centerTitle.setText(titleStr);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setNetStatus(NetStatus.NetSuccess);
				dataList.addAll((Collection) msg.obj);
				// Loading more stays enabled only while the server reports pages beyond the
				// current one. For example, pageCount 5 and pageIndex 2 enable it and move
				// cur_page to 3. On the last page, pageIndex 5 equals the count, so it is
				// disabled.
				if (dataList.size() > 0 && pageInfo.getPageCount() > pageInfo.getPageIndex()) {
					lvDataContent.setPullLoadEnable(true);
					cur_page++;
				} else {
					lvDataContent.setPullLoadEnable(false);
				}
				// The first successful response creates the adapter. Later responses close the
				// load-more footer and refresh the existing adapter.
				if (adapter == null) {
					adapter = new DocumentListAdapter(dataList, context);
					lvDataContent.setAdapter(adapter);
				} else {
					lvDataContent.stopLoadMore();
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if (isLoadMore) {
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
					lvDataContent.setPullLoadEnable(true);
					isLoadMore = false;
				} else
					setNetStatus(NetStatus.NetError);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// the first two rows are list headers
		if (position >= 2 && position < dataList.size() + 2) {
			MobclickAgent.onEvent(context, "BS_Subscribe", "订阅中文档点击");
			// Row position 2 maps to dataList index 0, because the two header rows come first.
			previewDocument((Document) dataList.get(position - 2), "3", "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_tv_rightitembase:
			HomeNavigator.getInstance().openFragment(DocumentSearchFragment.class, null);
			break;
		case R.id.home_iv_leftitembase:
			HomeNavigator.getInstance().goBack();
			break;
		case R.id.net_status_reload:
			setNetStatus(NetStatus.NetLoading);
			// Retries with the current cur_page, since that value only advanced on success.
			obtainServerData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		obtainServerData();
	}

	private void initView(View view) {
		returnBack = (ImageButton) view.findViewById(R.id.home_iv_leftitembase);
		centerTitle = (TextView) view.findViewById(R.id.home_tv_centertitlebase);
		rightSearch = (ImageButton) view.findViewById(R.id.home_tv_rightitembase);
		progress = (LinearLayout) view.findViewById(R.id.refresh_bar);
		llNetStatus = (LinearLayout) view.findViewById(R.id.ll_net_status);
		ivNetStatusReload = (ImageView) view.findViewById(R.id.net_status_reload);

		lvDataContent = (RefreshListView) view.findViewById(R.id.bookshop_lv_contentlist);
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setPullLoadEnable(true);
		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		lvDataContent.setOnItemClickListener(this);
	}

	private void obtainServerData() {
		// One Message is obtained per request and filled in by whichever callback runs, so each
		// request posts exactly one message.
		final Message message = handler.obtainMessage();
		netWork.requestDocumentList(new DataCallback() {
			@Override
			public void onFinish(PageInfo pageInfo, ArrayList dataList) {
				// pageInfo is replaced before the message is sent, so the handler reads the page
				// counts of this response.
				DocumentSubscribeListFragment.this.pageInfo = pageInfo;
				message.obj = dataList;
				message.what = 0;
				handler.sendMessage(message);
			}

			@Override
			public void onError(String err) {
				message.what = 1;
				handler.sendMessage(message);
			}
		}, "1", cur_page + "",
				subscribeId, "", "", "", "", "",
				"");
	}

	@Override
	protected void setNetStatus(NetStatus netStatus) {
		switch (netStatus) {
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		}

	}
}
