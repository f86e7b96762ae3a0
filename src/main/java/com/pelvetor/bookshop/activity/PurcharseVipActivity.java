/*
 * Shows the user's VIP status or coin balance and a grid of VIP products that can be bought.
 * Network callbacks from BSNetWoker only store results and post a Message, and the handler updates
 * every view on the thread that created the activity. onCreate shows either a spinner or an
 * offline panel, while onResume re-reads the login state and refetches the product list. Tapping a
 * product opens a confirmation dialog whose confirm button calls purcharseVipProduct. A
 * RechrgeResultBroadcastReceiver, registered in onCreate and unregistered in onDestroy, is given
 * the same handler, and this screen sends that receiver's action after a successful purchase.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.VipProductAdapter;
import com.pelvetor.bookshop.broadcast.RechrgeResultBroadcastReceiver;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.commtools.DialogTools;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.entity.PurcharseVipResponse;
import com.pelvetor.bookshop.entity.VipProductInfo;
import com.pelvetor.bookshop.view.Bookshop_ProgressDialog_Hint;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 购买VIP页面
 * **/
public class PurcharseVipActivity extends BookshopBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Message codes for the handler; it also handles what == 110 in a case of its own.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private final int BUY_DATA_SUCCESS = 3;
	private final int BUY_DATA_ERROR = 4;
	
	private Context mContext;
	private ImageView leftButton;
	private TextView title;
	private LinearLayout llVipLogo, llUnvipLogo;
	private ProgressBar progress;
	private ScrollView mainContent;
	
	private TextView tvVipValidity;
	private TextView tvDocinCoin,tvRecharge;
	private GridView gvProductList;
	
	private VipProductAdapter productsAdapter;
	private String userID;
	
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	private ArrayList<VipProductInfo> mProductList;
	/**
	 * mIsVip, mExpiry_date and mDocin_coin keep the last product-list result and are read by
	 * prepareFillData when SUCCESS arrives.
	 */
	private boolean mIsVip = false;
	private long mExpiry_date;
	private int mDocin_coin;
	
	/**
	 * Set when message 110 arrives. The next ERROR then shows a toast instead of the offline
	 * panel, and SUCCESS or that ERROR clears it.
	 */
	private boolean isRechargeRefresh = false;
	
	private BSNetWoker  netWorker;
	private Bookshop_ProgressDialog_Hint  progressDialog;
	
	private PurcharseVipResponse  response;
	
	private RechrgeResultBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_purchase_vip);
		findViewById();
		prepareForData();
		// A state of 0 shows the offline panel without a request here, but onResume runs right
		// after onCreate and calls obtainProductListData regardless.
		if (CloudTools.getNetWorkState(mContext) == 0) {
			progress.setVisibility(View.INVISIBLE);
			mainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else {
			progress.setVisibility(View.VISIBLE);
			mainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainProductListData();
		}
		
		receiver = new RechrgeResultBroadcastReceiver(handler);
		IntentFilter  filter = new IntentFilter(RechrgeResultBroadcastReceiver.RECHARGE_BROADCAST_ACTION);
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CloudUserControler controler = new CloudUserControler(mContext);
		// Refreshed on every resume, so coming back from LoginActivity fetches with the new uid.
		userID = controler.isLogin() ? controler.uid : "";
		obtainProductListData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void prepareFillData() {
		changeHeaderView(mIsVip, mExpiry_date, mDocin_coin);
		
		// Both branches build a new adapter, so each fetch replaces the grid contents wholesale.
		if (productsAdapter == null){
			productsAdapter = new VipProductAdapter(mProductList, mContext);
			gvProductList.setAdapter(productsAdapter);
		} else {
			productsAdapter = new VipProductAdapter(mProductList, mContext);
			gvProductList.setAdapter(productsAdapter);
		}
		
		// Runs after setAdapter so it works on the items just set.
		ScrollViewHandler.handleVerticalGridview(gvProductList, 3);
	}
	
	private void changeHeaderView(boolean isVip, long expiry_date, int docin_coin) {
		
		if (isVip) {
			llVipLogo.setVisibility(View.VISIBLE);
			llUnvipLogo.setVisibility(View.INVISIBLE);
			// expiry_date is taken as milliseconds since the epoch and formatted in the default
			// time zone; for example 0 shows 1970-01-01 when that zone is UTC.
			Date d = new Date(expiry_date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			tvVipValidity.setText(sdf.format(d));
		}else {
			llVipLogo.setVisibility(View.INVISIBLE);
			llUnvipLogo.setVisibility(View.VISIBLE);
			// OR-ing in the flag adds the underline and leaves the other paint flags as they are,
			// so repeated calls are harmless.
			tvRecharge.getPaint().setFlags(tvRecharge.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tvDocinCoin.setText(docin_coin + "豆点");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.tv_recharge:
			//跳转到充值页面
			Intent intent = new Intent(mContext, RechargeListActivity.class);
			ActivityTools.startCustomActivity(intent, this);
			break;
		case R.id.iv_base_status_reload:
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainProductListData();
			break;
		default:
			break;
		}
	}
	
	//VIP 列表Item的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Final so the dialog callback uses the same controler and uid that passed the login
		// check.
		final CloudUserControler controler = new CloudUserControler(mContext);
		if (controler.isLogin()){
			MobclickAgent.onEvent(this, "BS_Personal_Center", mProductList.get(position).getName() + "点击");
			
			DialogTools.showCommenAlertDialog(new DialogTools.DialogClickListener() {
				
				@Override
				public void onRightBtn(Dialog dialog) {
					dialog.dismiss();
					progressDialog = new Bookshop_ProgressDialog_Hint(mContext, "正在购买...");
					progressDialog.show();
					// position indexes mProductList as it is when the user confirms, so a refresh
					// that replaced the list in between selects from the new list.
					purcharseVipProduct(controler.uid,mProductList.get(position).getVip_id());
				}
				
				@Override
				public void onLeftBtn(Dialog dialog) {
					dialog.dismiss();
				}
			}, mContext, "VIP购买提示", "请确认是否购买" + mProductList.get(position).getName() + "？", "取消", "确定");
		}else {
			// Without a login the user goes to LoginActivity; onResume then picks up the new uid
			// and refetches.
			ActivityTools.startCustomActivity(new Intent(mContext,LoginActivity.class), this);
		}
	}
	
	private void prepareForData() {
		title.setText("购买vip特权");
		title.setTextColor(getResources().getColor(R.color.bookshop_gray));
		// mContext must be set before CloudUserControler and the network calls use it.
		mContext = this;
		CloudUserControler  controler = new CloudUserControler(mContext);
		if (controler.isLogin()){
			userID = controler.uid;
		}else {
			userID = "";
		}
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = this;
	}
	
	private void obtainProductListData() {
		// Each call obtains its own Message and fills it in the callback, because a Message can be
		// sent only once.
		final Message message = handler.obtainMessage();
		netWorker.getVipProductListInfo(new BSNetWokerListener.GetVipListListener() {
			
			@Override
			public void onError(String code) {
				message.what = ERROR;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFinish(boolean isVip, long expiry_date, int docin_coin,
					ArrayList<VipProductInfo> productList) {
				message.what = SUCCESS;
				// Fields are stored before sendMessage so the handler sees them when it runs
				// prepareFillData.
				mIsVip = isVip;
				mExpiry_date = expiry_date;
				mDocin_coin = docin_coin;
				mProductList = productList;
				handler.sendMessage(message);
			}
		}, userID);
	}
	
	private void purcharseVipProduct(String uid,String vip_id){
		final Message message = handler.obtainMessage();
		netWorker.purcharseVipProduct(new BSNetWokerListener.PurcharseVIPProductListener() {
			
			@Override
			public void onError(String code) {
				message.what = BUY_DATA_ERROR;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFinish(PurcharseVipResponse response) {
				message.what = BUY_DATA_SUCCESS;
				message.obj = response;
				handler.sendMessage(message);
			}
		}, uid, vip_id);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler  handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message first dismisses whichever progress dialog was last assigned, so both
			// the purchase dialog and the "please wait" dialog are closed by the next result.
			if (progressDialog != null){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case SUCCESS:
				isRechargeRefresh = false;
				progress.setVisibility(View.INVISIBLE);
				mainContent.setVisibility(View.VISIBLE);
				prepareFillData();
				break;
			case ERROR:
				// A failed refresh after a recharge leaves the current content on screen and only
				// shows a toast.
				if (isRechargeRefresh){
					CustomToast.showToast(mContext, "刷新失败", 0);
					isRechargeRefresh = false;
					break;
				}
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
				
			case BUY_DATA_SUCCESS:
				response = (PurcharseVipResponse) msg.obj;
				// Status 1 is a successful purchase, 2 means the balance is too low and opens the
				// recharge page, and 3 is a failure; any other value is ignored.
				switch (response.getStatus()) {
				case 1:
					// The header is updated straight from the purchase response, without fetching
					// the product list again.
					changeHeaderView(response.isIsvip(), response.getExpiry_date(), response.getDocin_coin());
					CustomToast.showToast(mContext, "购买成功", 0);
					// The broadcast reaches other screens, and also this activity's own receiver,
					// which is registered for the same action.
					Intent  intent = new Intent(RechrgeResultBroadcastReceiver.RECHARGE_BROADCAST_ACTION);
					intent.putExtra(RechrgeResultBroadcastReceiver.BROADCAST_DATA_KEY, RechrgeResultBroadcastReceiver.BROADCAST_DATA_VALUE_SUCCESS);
					sendBroadcast(intent);
					break;
				case 2:
					CustomToast.showToast(mContext, "余额不足,请先充值", 0);
					ActivityTools.startCustomActivity(new Intent(mContext, RechargeListActivity.class), PurcharseVipActivity.this);
					break;
				case 3:
					CustomToast.showToast(mContext, "购买失败", 0);
					break;
				default:
					break;
				}
				break;
				
			case BUY_DATA_ERROR:
				CustomToast.showToast(mContext, "购买失败", 0);
				break;
			// recharge finished, the list is about to be refreshed
			case 110:
				// Assigned so the dismiss at the top of the next message closes it;
				// isRechargeRefresh routes a failure of the coming refresh to a toast.
				progressDialog = new Bookshop_ProgressDialog_Hint(mContext, "请稍后...");
				isRechargeRefresh = true;
				break;
				
			default:
				break;
			}
		};
	};

	/**
	 * Must run before prepareForData, which writes to title, and it registers this activity as the
	 * listener for the back button, the reload image, the recharge link and the grid items.
	 */
	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		llVipLogo = (LinearLayout) findViewById(R.id.ll_vip_logo);
		tvVipValidity = (TextView) findViewById(R.id.tv_vip_validity);
		llUnvipLogo = (LinearLayout) findViewById(R.id.ll_unvip_logo);
		tvDocinCoin = (TextView) findViewById(R.id.tv_balance);
		tvRecharge = (TextView) findViewById(R.id.tv_recharge);
		gvProductList = (GridView) findViewById(R.id.gv_product_list);
		progress = (ProgressBar) findViewById(R.id.progress);
		mainContent = (ScrollView) findViewById(R.id.sv_main_content);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
		
		leftButton.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		gvProductList.setOnItemClickListener(this);
		tvRecharge.setOnClickListener(this);
	}
	
}
