/*
 * Shows a paged list of RechargeRecord entries that BookStoreApi.getRechargeRecords returns for
 * the user id passed in the fragment arguments. onCreateView finds the views and calls
 * prepareForData, which either shows the no-network panel or starts the first request, and then
 * registers a UserRechargeBroadcastReceiver that holds the handler. obtainServerData's callback
 * stores the page info on the fragment and posts a SUCCESS or ERROR message. handleMessage then
 * appends to mRecords, updates the adapter and switches between the progress bar, the list and the
 * status panel. onLoadMore advances currentPage before requesting, and an ERROR during load more
 * steps it back.
 */
package com.pelvetor.bookshop.charge.ui;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.fragment.app.Fragment;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.model3.PageInfo2;
import app.model3.RechargeRecord;
import app.model3.PresentRecord;
import com.pelvetor.bookshop.charge.adapter.RechargeRecordDoudianAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;

import java.util.ArrayList;

import util.ToastUtil;

public class RechargeRecordDoudianFragment extends Fragment implements RefreshListView.RefreshListViewListener,View.OnClickListener{
	
	private Context mContext;
	private BookStoreApi netWorker;
	private RefreshListView lvRechargeRecord;
	private ProgressBar progress;
	private ImageView ivBaseNetReload;
	private ImageView ivBaseNetRecharge;
	private LinearLayout llBaseNetStatus;
	private TextView tvBaseNetHint;
	private PageInfo2 mPageInfo;
	private ArrayList<RechargeRecord> mRecords;
	private RechargeRecordDoudianAdapter adapter;
	
	private String userId;//用户ID，未传入时为空

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. All
	 * view changes happen in handleMessage, so the network callbacks only fill in a message and
	 * send it here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
            
		    // 210 is a reload request; this handler is also handed to
		    // UserRechargeBroadcastReceiver. currentPage and mRecords are reset, so the next
		    // success starts the list again from the first page.
		    case 210:// 重新加载数据
		        isLoadMore = false;
		        currentPage = 1;
		        mRecords.clear();
		        if (adapter != null) {
		            adapter.notifyDataSetChanged();
		        }
		        progress.setVisibility(View.VISIBLE);
                lvRechargeRecord.setVisibility(View.INVISIBLE);
                llBaseNetStatus.setVisibility(View.INVISIBLE);
                obtainServerData();
		        break;
		    case ERROR:
		        // The branch depends on isLoadMore, which only onLoadMore sets and only the 210
		        // case clears.
		        if(!isLoadMore){//刷新或初次加载
		            progress.setVisibility(View.INVISIBLE);
		            llBaseNetStatus.setVisibility(View.VISIBLE);
		            ivBaseNetRecharge.setVisibility(View.INVISIBLE);
		            ivBaseNetReload.setVisibility(View.VISIBLE);
		            tvBaseNetHint.setText("网络不给力，请检查网络设置");
		        }else{//加载更多
		            // This undoes the increment from onLoadMore so the next pull asks for the same
		            // page again. For example, if page 3 fails, currentPage returns to 2 and the
		            // next pull requests 3 again.
		            currentPage--;
		            lvRechargeRecord.stopLoadMore();
		            ToastUtil.show("获取数据失败");
		        }
		        break;
		    case SUCCESS:
	            progress.setVisibility(View.INVISIBLE);
	            
	            //获取列表数据
	            @SuppressWarnings("unchecked")
                ArrayList<RechargeRecord> records = (ArrayList<RechargeRecord>) msg.obj;
	            // Each page is appended rather than replacing the list. mRecords is the same list
	            // the adapter was built with, so notifyDataSetChanged is enough to show the new
	            // rows.
	            mRecords.addAll(records);
	            
	            // The check is on the accumulated list, so an empty later page does not show the
	            // empty panel once earlier rows exist.
	            if (mRecords.size() == 0) {// 列表为空
	                llBaseNetStatus.setVisibility(View.VISIBLE);
	                ivBaseNetRecharge.setVisibility(View.VISIBLE);
	                ivBaseNetReload.setVisibility(View.INVISIBLE);
	                tvBaseNetHint.setText("充值记录为空");
	            }else{
                    lvRechargeRecord.setVisibility(View.VISIBLE);
                
                    // onFinish set mPageInfo before sending this message. Load more stays enabled
                    // only while pages remain after the current one: curPage 2 of 3 enables it, 3
                    // of 3 disables it, and a single page never enables it.
                    if (mPageInfo.getTotalPages() > 1
                                    && mPageInfo.getCurPage() < mPageInfo.getTotalPages()) {
                            lvRechargeRecord.setPullLoadEnable(true);
                    } else {
                            lvRechargeRecord.setPullLoadEnable(false);
                    }
                
                    // The adapter is created once around mRecords. stopLoadMore is called only for
                    // later batches, because the first success comes from the initial load rather
                    // than a pull.
                    if (adapter == null) {// 第一次
                        adapter = new RechargeRecordDoudianAdapter(mRecords, mContext);
                            lvRechargeRecord.setAdapter(adapter);
                    } else {// 第二次及之后
                            adapter.notifyDataSetChanged();
                            lvRechargeRecord.stopLoadMore();
                    }
	            }
	            break;
		    }
		}
		
	};
	private UserRechargeBroadcastReceiver receiver;
	/**
	 * Message codes for the request result. The reload code 210 is handled separately.
	 */
	private final int SUCCESS = 0;
	private final int ERROR = 1;
	
	/**
	 * Page number sent to the server, starting at 1.
	 */
	private int currentPage = 1;// 当前页数
	private boolean isLoadMore = false;// 是否是加载更多
	

	/**
	 * Must run before prepareForData, which configures and toggles these views.
	 */
	private void findViewyById(View view) {
		lvRechargeRecord = (RefreshListView) view.findViewById(R.id.lv_recharge_record);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) view.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) view.findViewById(R.id.iv_base_net_reload);
		ivBaseNetRecharge = (ImageView) view.findViewById(R.id.iv_base_net_recharge);
		tvBaseNetHint = (TextView) view.findViewById(R.id.tv_base_net_hint);
		
	}

	

	@Override
	public void onRefresh() {
	    // 下拉刷新已关闭
	}


	@Override
	public void onLoadMore() {
	    // The flag and the page are set before the request, so that the ERROR branch knows it has
	    // to roll the page back.
	    isLoadMore = true;
	    currentPage++;
	    obtainServerData();
	}



	private void obtainServerData() {
		// The message is taken from the handler before the request, and whichever callback fires
		// fills it in and sends it.
		final Message msg = handler.obtainMessage();
		netWorker.getRechargeRecords(new Callback2.MultiFieldCallback() {

            @Override
            public void onError(String error) {
                msg.what = ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onFinish(String topHint,
            		PageInfo2 pageInfo,
            		ArrayList<RechargeRecord> records,
            		ArrayList<PresentRecord> vouchers) {
        		msg.what = SUCCESS;
        		// Stored on the fragment rather than in the message; the SUCCESS case reads it
        		// when it decides whether load more stays enabled.
        		mPageInfo = pageInfo;
                msg.obj = records;
                handler.sendMessage(msg);
            }
        }, userId,"1", currentPage);
	}

	/**
	 * 初始化准备工作
	 */
	private void prepareForData() {
		netWorker = BookStoreApi.getInstance();
		mContext = getActivity();
		mPageInfo = new PageInfo2();
		mRecords = new ArrayList<RechargeRecord>();
		
		//ListView属性配置
		lvRechargeRecord.setPullRefreshEnable(false);
		lvRechargeRecord.setPullLoadEnable(false);
        lvRechargeRecord.setRefreshListViewListener(this);
        
        ivBaseNetReload.setOnClickListener(this);
        ivBaseNetRecharge.setOnClickListener(this);
        
        // A missing "user_id" yields an empty string, so userId is never null when it is passed to
        // the request.
        Bundle bundle = getArguments();
        if(bundle.getString("user_id") != null){
            userId = bundle.getString("user_id");
        }else{
            userId = "";
        }
        
        // A network type of 0 is treated as no connection: no request is made and only the reload
        // button is offered.
        int type = CloudSettings.getNetworkType(mContext);
        
        if (type == 0) {// 无网络连接
            progress.setVisibility(View.INVISIBLE);
            lvRechargeRecord.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
            ivBaseNetRecharge.setVisibility(View.INVISIBLE);
            ivBaseNetReload.setVisibility(View.VISIBLE);
            
        } else {// 有网络连接,获取数据
            
        	progress.setVisibility(View.VISIBLE);
            lvRechargeRecord.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.INVISIBLE);

            obtainServerData();
        }
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.iv_base_net_recharge:// 去充值
			intent = new Intent(mContext, RechargeListActivity.class);
			ActivityTransition.startActivityWithAnim(intent,getActivity());
			break;
		case R.id.iv_base_net_reload:// 重新加载数据

		    // Retries with currentPage and isLoadMore as they are, showing the progress bar while
		    // waiting.
		    progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);

			obtainServerData();

			break;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_recharege_record_doudian, container, false);
		findViewyById(view);
		
		prepareForData();
		
		//广播
        receiver = new UserRechargeBroadcastReceiver(handler);
        IntentFilter filter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
        // Registered on the hosting activity, so the receiver outlives this view until onDestroy
        // unregisters this same instance.
        getActivity().registerReceiver(receiver, filter);
        
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

}
