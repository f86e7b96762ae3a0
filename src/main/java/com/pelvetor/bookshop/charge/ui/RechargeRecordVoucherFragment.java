/*
 * Shows a paged list of PresentRecord entries that getRechargeRecords returns with type "2" for
 * the user id in the fragment arguments, plus an optional banner built from the response's
 * topHint. onCreateView finds the views and calls prepareForData, which either shows the
 * no-network panel or starts the first request. The request callback stores the page info and the
 * hint text on the fragment and posts SUCCESS or ERROR to the handler. handleMessage appends to
 * mVouchers, updates the adapter and the banner, and switches which views are visible. onLoadMore
 * advances currentPage, and a failed load-more steps it back.
 */
package com.pelvetor.bookshop.charge.ui;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import app.util.StringUtils2;
import com.pelvetor.bookshop.charge.adapter.RechargeRecordVoucherAdapter;
import com.pelvetor.bookshop.view.RefreshListView;

import java.util.ArrayList;

import util.ToastUtil;

public class RechargeRecordVoucherFragment extends Fragment implements RefreshListView.RefreshListViewListener,View.OnClickListener{
	
	private Context mContext;
	private BookStoreApi netWorker;
	private RefreshListView lvRechargeRecord;
	private ProgressBar progress;
	private ImageView ivBaseNetReload;
	private ImageView ivBaseNetRecharge;
	private LinearLayout llBaseNetStatus;
	private TextView tvBaseNetHint;
	private PageInfo2 mPageInfo;
	private ArrayList<PresentRecord> mVouchers;
	private RechargeRecordVoucherAdapter adapter;
	
	private String userId;//用户ID，未传入时为空
	private LinearLayout llTopHint;
    private TextView tvTopHintText;

    /**
     * Written by the request callback and read by the handler's SUCCESS case; it holds the topHint
     * of the latest successful page.
     */
    private String topHintText;


	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, so view
	 * updates stay in handleMessage while the callbacks only send messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    case ERROR:
		        if(!isLoadMore){//刷新或初次加载
		        	progress.setVisibility(View.INVISIBLE);
		            llBaseNetStatus.setVisibility(View.VISIBLE);
		            ivBaseNetRecharge.setVisibility(View.INVISIBLE);
		            ivBaseNetReload.setVisibility(View.VISIBLE);
		            tvBaseNetHint.setText("网络不给力，请检查网络设置");
		        }else{//加载更多
		            // Rolls back the increment from onLoadMore: if page 3 fails, currentPage
		            // returns to 2 and the next pull requests 3 again.
		            currentPage--;
		            lvRechargeRecord.stopLoadMore();
		            ToastUtil.show("获取数据失败");
		        }
		        break;
		    case SUCCESS:
	            progress.setVisibility(View.INVISIBLE);
	            
	            //获取列表数据
	            @SuppressWarnings("unchecked")
                ArrayList<PresentRecord> records = (ArrayList<PresentRecord>)msg.obj;
	            // Vouchers accumulate across pages in the list the adapter wraps, so each new
	            // batch needs only a notify.
	            mVouchers.addAll(records);
	            
	            if (mVouchers.size() == 0) {// 列表为空
	                llBaseNetStatus.setVisibility(View.VISIBLE);
	                // For an empty voucher list both buttons are GONE, so the panel shows only the
	                // text and offers no retry or recharge.
	                ivBaseNetReload.setVisibility(View.GONE);
	                ivBaseNetRecharge.setVisibility(View.GONE);
	                tvBaseNetHint.setText("充值记录为空");
	            }else{
                    lvRechargeRecord.setVisibility(View.VISIBLE);
                
                    // Load more is enabled only while curPage is below totalPages: for example, 1
                    // of 2 enables it and 2 of 2 disables it.
                    if (mPageInfo.getTotalPages() > 1
                                    && mPageInfo.getCurPage() < mPageInfo.getTotalPages()) {
                            lvRechargeRecord.setPullLoadEnable(true);
                    } else {
                            lvRechargeRecord.setPullLoadEnable(false);
                    }
                    
                    // The banner follows the latest page's hint: a blank hint hides it, and
                    // otherwise the text is shown.
                    if (StringUtils2.isBlank(topHintText)) {
                        llTopHint.setVisibility(View.GONE);
                    } else {
                        llTopHint.setVisibility(View.VISIBLE);
                        tvTopHintText.setText(topHintText);
                    }
                
                    // The adapter is built once around mVouchers. Later pages only notify it and
                    // end the load-more spinner.
                    if (adapter == null) {// 第一次
                        adapter = new RechargeRecordVoucherAdapter(mVouchers, mContext);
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
	private final int SUCCESS = 0;
	private final int ERROR = 1;
	
	/**
	 * Page number sent to the server, starting at 1.
	 */
	private int currentPage = 1;// 当前页数
	private boolean isLoadMore = false;// 是否是加载更多
	

	/**
	 * Must run before prepareForData, which uses every view found here.
	 */
	private void findViewyById(View view) {
	    llTopHint= (LinearLayout) view.findViewById(R.id.ll_top_hint);
        tvTopHintText = (TextView) view.findViewById(R.id.tv_top_hint_text);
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
	    // The flag and the page are set before the request so that the ERROR branch can undo the
	    // page change.
	    isLoadMore = true;
	    currentPage++;
	    obtainServerData();
	}



	private void obtainServerData() {
		// One message is obtained per request and sent by whichever callback fires.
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
                // Both values are stored before sendMessage so the SUCCESS case sees the page info
                // and hint for this response.
                RechargeRecordVoucherFragment.this.mPageInfo = pageInfo;
                RechargeRecordVoucherFragment.this.topHintText = topHint;
        		// Only the vouchers list is forwarded; the records list in the same response is
        		// ignored here.
        		msg.obj = vouchers;
                handler.sendMessage(msg);
            }
        }, userId,"2", currentPage);
	}

	/**
	 * 初始化准备工作
	 */
	private void prepareForData() {
		netWorker = BookStoreApi.getInstance();
		mContext = getActivity();
		mPageInfo = new PageInfo2();
		mVouchers = new ArrayList<PresentRecord>();
		
		//ListView属性配置
		lvRechargeRecord.setPullRefreshEnable(false);
		lvRechargeRecord.setPullLoadEnable(false);
        lvRechargeRecord.setRefreshListViewListener(this);
        
        ivBaseNetReload.setOnClickListener(this);
        ivBaseNetRecharge.setOnClickListener(this);
        
        Bundle bundle = getArguments();
        // A missing "user_id" becomes an empty string, so userId is never null in the request.
        if(bundle.getString("user_id") != null){
            userId = bundle.getString("user_id");
        }else{
            userId = "";
        }
        
        int type = CloudSettings.getNetworkType(mContext);
        
        // A network type of 0 is treated as offline: the banner and list stay hidden and only the
        // reload button is offered.
        if (type == 0) {// 无网络连接
            progress.setVisibility(View.INVISIBLE);
            lvRechargeRecord.setVisibility(View.INVISIBLE);
            llTopHint.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
            ivBaseNetReload.setVisibility(View.VISIBLE);
            ivBaseNetRecharge.setVisibility(View.INVISIBLE);
            
        } else {// 有网络连接,获取数据
            
        	progress.setVisibility(View.VISIBLE);
            lvRechargeRecord.setVisibility(View.INVISIBLE);
            // The banner stays hidden until the first successful page decides whether it is shown.
            llTopHint.setVisibility(View.INVISIBLE);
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

		    // Retries with currentPage and isLoadMore left as they are.
		    progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);

			obtainServerData();

			break;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_recharege_record_voucher, container, false);
		findViewyById(view);
		
		prepareForData();

		
		return view;
	}

}
