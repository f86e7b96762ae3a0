/*
 * Shows a paged list of book subjects fetched over the network and opens a detail screen for a
 * tapped row. prepareForData binds the views, resets paging state and starts the first request.
 * obtainListData asks netWorker for page cur_page, and its callbacks post SUCCESS or ERROR to
 * handler, which appends rows, toggles the load-more footer and creates or refreshes the adapter
 * on the main thread. onLoadMore advances cur_page before requesting, and a failed load-more steps
 * it back so the next pull asks for the same page again.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvetor.bookshop.activity.BookSubjectDetailActivity;
import com.pelvetor.bookshop.adapter.BookSubjectListAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.BSBookSubject;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

/**
 * 
 * 类名：BSBookSubjectFragment 
 * 功能：书籍专题fragment
 */
public class BSBookSubjectFragment extends Fragment implements RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener, View.OnClickListener{

	public static final String TAG = "BS_BOOK_SUBJECT";
	
	private Context mContext;
	private RefreshListView lvList;
	private LinearLayout progress;
	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	private BSNetWoker netWorker;
	
	private int cur_page;
	private PageInfo pageInfo;
	private ArrayList<BSBookSubject> mList;
	private boolean isLoadMore;
	private BookSubjectListAdapter adapter;
	
	/**
	 * Values for Message.what that tell handleMessage which callback produced the message.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				@SuppressWarnings("unchecked")
				ArrayList<BSBookSubject> lists = (ArrayList<BSBookSubject>)msg.obj;
				// Rows from every page accumulate in mList in the order the pages arrive, so list
				// position follows page order.
				mList.addAll(lists);
				if(mList.size()>0){
					lvList.setVisibility(View.VISIBLE);
				}else{
					lvList.setVisibility(View.INVISIBLE);
				}
				// Load-more stays on only while pages remain: with total_pages 3, cur_page 2
				// enables it and cur_page 3 disables it.
				if(pageInfo.getTotal_pages() == 1 || cur_page>=pageInfo.getTotal_pages()){
					lvList.setPullLoadEnable(false);
				}else{
					lvList.setPullLoadEnable(true);
				}
				// The first successful page creates the adapter over mList; later pages are
				// appended to mList and only need notifyDataSetChanged plus ending the footer's
				// loading state.
				if(adapter == null){
					adapter = new BookSubjectListAdapter(mList, mContext);
					lvList.setAdapter(adapter);
				}else{
					lvList.stopLoadMore();
					adapter.notifyDataSetChanged();
				}
				break;
			case ERROR:
				if(isLoadMore){
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
					// Undoes the increment made in onLoadMore, so the failed page number is
					// requested again on the next pull.
					cur_page--;
					lvList.setPullLoadEnable(true);
					isLoadMore = false;
				}else{
					// A failure without load-more replaces the spinner with the reload panel,
					// whose image click re-runs obtainListData.
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.bs_fragment_books_subject, container,false);
		
		prepareForData(view);
		
		return view;
	}

	private void prepareForData(View view) {
		
		lvList = (RefreshListView)view.findViewById(R.id.lv_list);
		progress = (LinearLayout)view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout)view.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView)view.findViewById(R.id.iv_base_status_reload);
		
		lvList.setPullRefreshEnable(false);
		lvList.setPullLoadEnable(true);
		lvList.setRefreshListViewListener(this);
		lvList.setOnItemClickListener(this);
		ivBaseNetReload.setOnClickListener(this);
		
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = getActivity();
		cur_page = 1;
		isLoadMore = false;
		pageInfo = new PageInfo();
		mList = new ArrayList<BSBookSubject>();
		// A network state of 0 shows the reload panel at once, but obtainListData below still runs
		// in either case.
		if(CloudTools.getNetWorkState(mContext)==0){
			progress.setVisibility(View.INVISIBLE);
			lvList.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			progress.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
		}
		obtainListData();
	}

	
	private void obtainListData() {
		
		// One message is taken before the request and filled by whichever callback fires, so each
		// request sends exactly one message.
		final Message message = handler.obtainMessage();
		
		netWorker.getBSBookSubjectData(new BSNetWokerListener.GetBSBookSubjectListener(){

			@Override
			public void onError(String code) {
				message.what = ERROR;
				handler.sendMessage(message);
			}

			
			
			@Override
			public void onFinish(PageInfo pageInfo, ArrayList<BSBookSubject> list) {
				// Stored before the message is sent so that handleMessage compares cur_page
				// against this response's page count.
				BSBookSubjectFragment.this.pageInfo = pageInfo;
				message.obj = list;
				message.what = SUCCESS;
				// Success reaches the handler after an 800 ms delay, while errors are sent
				// immediately.
				handler.sendMessageDelayed(message, 800);
			}
		}, cur_page);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		cur_page++;
		obtainListData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent = new Intent(mContext, BookSubjectDetailActivity.class);
		// 注意：为了跟head view进行分离，adapter的position的下标都进行了以1为单位进行提升。
		intent.putExtra("subject_id", mList.get(position-1).getSubject_id());
		ActivityTools.startCustomActivity(intent, getActivity());
	}

	@Override
	public void onClick(View v) {
		// Only the reload image registers this listener, so any click retries the current page
		// with the spinner showing.
		progress.setVisibility(View.VISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		obtainListData();
	}
	
	
}
