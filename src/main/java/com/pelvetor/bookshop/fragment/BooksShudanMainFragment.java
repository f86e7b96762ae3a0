/*
 * Booklist screen showing a paged list: prepareForData binds views, enables only load-more, and
 * requests page 1. obtainBookListData fetches page cur_page and posts the result to handler. On
 * success handler appends the page to shudanList, decides from pageInfo whether more pages remain,
 * and builds the adapter once or refreshes it; on failure it either rolls back a load-more page or
 * shows the reload panel. Scrolling to the end advances cur_page, item taps open the booklist
 * detail screen, and the reload button re-requests the current page.
 */
package com.pelvetor.bookshop.fragment;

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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvetor.bookshop.activity.ShudanDetailActivity;
import com.pelvetor.bookshop.adapter.ShudanListAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.PageInfo;
import app.model3.ShudanInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

/**
 * @Description: 书单Fragment
 */
public class BooksShudanMainFragment extends Fragment implements 
	RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener, View.OnClickListener{
	
	public static final String TAG = "BOOKS_BOOKLIST";
	
	// 外部实例
	private Context mContext;
	private RefreshListView lvBookslist;
	private ProgressBar progress;
	private BSNetWoker netWorker;
	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	
	// 外部变量
	private ShudanListAdapter adapter;
	/**
	 * Paging data from the last successful response; handler reads its total page count.
	 */
	private PageInfo pageInfo;
	private ArrayList<ShudanInfo> shudanList;
	/**
	 * One-based page to request next, advanced by onLoadMore and rolled back when that load fails.
	 */
	private int cur_page;
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	/**
	 * Tells handler whether a failure came from a load-more, which is shown as a toast instead of
	 * the reload panel.
	 */
	private boolean isLoadMore;
	private String functionType = "shudanlist";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshop_books_shudan_main, container, false);
		prepareForData(view);
		return view;
	}
	
	private void prepareForData(View view) {
		lvBookslist = (RefreshListView) view.findViewById(R.id.lv_books_list);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) view.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		//设置能否更新与加载更多
		lvBookslist.setPullRefreshEnable(false);
		lvBookslist.setPullLoadEnable(true);
		//设置监听
		lvBookslist.setRefreshListViewListener(this);
		lvBookslist.setOnItemClickListener(this);
		
		ivBaseNetReload.setOnClickListener(this);
		
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		// Application context, used for toasts, the adapter and the detail-screen Intent.
		mContext = getActivity().getApplicationContext();
		shudanList = new ArrayList<ShudanInfo>();
		pageInfo = new PageInfo();
		cur_page = 1;
        //设置历史数据信息
        shudanList = new ArrayList<ShudanInfo>();
        pageInfo = new PageInfo();
        isLoadMore = false;
        // The network state only picks the starting panel; the request below is issued in both
        // branches.
        if(CloudTools.getNetWorkState(mContext) == 0){
            progress.setVisibility(View.INVISIBLE);
            lvBookslist.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
        }else{
            progress.setVisibility(View.VISIBLE);
            lvBookslist.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.INVISIBLE);
        }
		obtainBookListData();
	}

	/**
	 * 获取书单信息
	 */
	private void obtainBookListData() {
		final Message message = handler.obtainMessage();
		netWorker.getBookshopShudanChannelList(new BSNetWokerListener.GetBookshopShudanListListener() {
			
			@Override
			public void onFinish(PageInfo pageInfo, ArrayList<ShudanInfo> shudanList) {
				// Stored before the message is sent so handler checks the new total page count.
				BooksShudanMainFragment.this.pageInfo = pageInfo;
				message.obj = shudanList;
				message.what = SUCCESS;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorInfo) {
				message.what = ERROR;
				message.obj = errorInfo;
				handler.sendMessage(message);
			}
		}, functionType, cur_page);
	}

	/**
	 * 下拉刷新
	 * 无
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// Requests the next page; its results are appended rather than replacing earlier pages.
		cur_page ++;
		obtainBookListData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ShudanDetailActivity.class);
		// List positions are offset by one from shudanList indexes, e.g. position 1 opens the
		// first booklist.
		intent.putExtra("shudan_id", shudanList.get(position-1).getShudan_id());
		ActivityTools.startCustomActivity(intent, getActivity());
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.INVISIBLE);
				// Pages accumulate, so page 2 adds its rows after those of page 1.
				shudanList.addAll((ArrayList<ShudanInfo>)msg.obj);
				//判断适配器是否为空
				if(shudanList.size()>0) {
				    lvBookslist.setVisibility(View.VISIBLE);
				}else{
				    lvBookslist.setVisibility(View.INVISIBLE);
				}
				//判断是否已经加载完
				if(pageInfo.getTotal_pages() == 1||cur_page >= pageInfo.getTotal_pages()) {
					lvBookslist.setPullLoadEnable(false);
				}else {
					lvBookslist.setPullLoadEnable(true);
				}
				//加载适配器
				if(adapter == null) {
					adapter = new ShudanListAdapter(shudanList,mContext);
					lvBookslist.setAdapter(adapter);
				}else {
					lvBookslist.stopLoadMore();
					adapter.notifyDataSetChanged();
				}
				break;
			case ERROR:
				if(isLoadMore){
				    Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				    // Undoing the increment makes the next load-more retry the same page.
				    cur_page--;
				    lvBookslist.setPullLoadEnable(true);
				    isLoadMore = false;
				}else{
    				progress.setVisibility(View.INVISIBLE);
    				lvBookslist.setVisibility(View.INVISIBLE);
    				llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// The reload image is the only view given this listener; it retries the current page with
		// the loading panel shown.
		progress.setVisibility(View.VISIBLE);
		lvBookslist.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		obtainBookListData();
	}

}
