/*
 * Loads the Alipay recharge products from the network and shows them in a grid with top tips, the
 * exchange rate and the user's id. onCreate binds views, sets up netWorker and mContext, then
 * either shows the network-error panel at once when CloudTools reports state 0 or calls
 * obtainRechargeListData. The network listener stores topTips, exchangeRate and productList in
 * fields and posts SUCCESS or ERROR to handler, which switches between the progress bar, the
 * scroll content and the error panel, and on success fills the views through prepareFillData.
 * Tapping a product opens AliPayWebView with its price and the user id when logged in, and
 * LoginActivity otherwise; the reload icon retries the load.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.pelvetor.bookshop.adapter.RechargeProductAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.entity.RechargeProduct;
import com.pelvetor.bookshop.payment.AliPayWebView;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RechargeListActivity extends BookshopBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	//控件引用对象
	private ImageView leftButton;
	private TextView title;
	private TextView tvToptips;
	private GridView gvProductList;
	private TextView tvExchangeRate;
	private ProgressBar progress;
	private ScrollView mainContent;
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	private TextView tvPersonalId;
	
	//引用对象
	private RechargeProductAdapter productsAdapter;
	private BSNetWoker netWorker;
	private Context mContext;
	
	//填充数据
	private String topTips;
	/**
	 * Set by the network listener on success; prepareFillData and onItemClick read these fields,
	 * so they are only valid after a SUCCESS message.
	 */
	private int exchangeRate;
	private ArrayList<RechargeProduct> productList;
	
	//Handler状态
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	
	/**
	 * Bound to the main thread at construction, so view changes made for network results run on
	 * the UI thread.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				mainContent.setVisibility(View.VISIBLE);
				prepareFillData();
				break;
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				mainContent.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_rechage_list);
		findViewById();
		// Must follow findViewById, since it sets the title view, and must precede the network
		// check, since it assigns mContext used there.
		prepareForData();
		if(CloudTools.getNetWorkState(mContext)==0){//网络不通
			progress.setVisibility(View.INVISIBLE);
			mainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			obtainRechargeListData();
		}
	}

	private void prepareFillData() {
		tvToptips.setText(topTips);
		// For an exchangeRate of 100 the label reads "·兑换比例:1元人民币=100豆点".
		tvExchangeRate.setText("·兑换比例:1元人民币="+exchangeRate+"豆点");
		CloudUserControler controler = new  CloudUserControler(mContext);
		// A logged-out user sees the fixed text "xxxxx" instead of a uid.
		if(controler.isLogin()){
			tvPersonalId.setText(controler.uid);
		}else{
			tvPersonalId.setText("xxxxx");
		}
		
		// The adapter is created with productList on the first successful load; later loads only
		// notify the existing adapter.
		if(productsAdapter==null){
			productsAdapter = new RechargeProductAdapter(productList, mContext);
			gvProductList.setAdapter(productsAdapter);
		}else{
			productsAdapter.notifyDataSetChanged();
		}
		ScrollViewHandler.handleVerticalGridview(gvProductList, 3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(RechargeListActivity.this);
			break;
		case R.id.iv_base_status_reload:
			// Shows progress and hides the error panel before retrying; obtainRechargeListData
			// sets the same states again.
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainRechargeListData();
			break;

		default:
			break;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		CloudUserControler controler = new CloudUserControler(mContext);
		if(controler.isLogin()){
			// The event label is the price times 100 followed by 豆点点击, so a price of 10 yields a
			// label starting with 1000.
			MobclickAgent.onEvent(mContext, "BS_Recharge", productList.get(position).getPrice()*100+"豆点点击");
			Intent intent = new Intent(mContext, AliPayWebView.class);
			// The product's price goes to the payment page under "recharge_money", with the uid
			// under "recharge_user_id".
			intent.putExtra("recharge_money", productList.get(position).getPrice());
			intent.putExtra("recharge_user_id", controler.uid);
			ActivityTools.startCustomActivity(intent, RechargeListActivity.this);
		}else{
			Intent intent = new Intent(mContext, LoginActivity.class);
			ActivityTools.startCustomActivity(intent, RechargeListActivity.this);;
		}
	}

	private void obtainRechargeListData() {
		progress.setVisibility(View.VISIBLE);
		mainContent.setVisibility(View.INVISIBLE);
		// Resets the three panes so only the progress bar shows while the request runs, whatever
		// the previous outcome was.
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		
		// One message is obtained before the request and sent by whichever callback fires.
		final Message message = handler.obtainMessage();
		netWorker.getRechargeProductListInfo(new BSNetWokerListener.GetRechargeProductListListener() {
			
			@Override
			public void onError(String errorInfo) {
				message.what = ERROR;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onFinish(String topTips, int exchangeRate,
					ArrayList<RechargeProduct> productList) {
				message.what = SUCCESS;
				// Fields are written before sendMessage, so handler finds them set when it handles
				// SUCCESS.
				RechargeListActivity.this.topTips = topTips;
				RechargeListActivity.this.exchangeRate = exchangeRate;
				RechargeListActivity.this.productList = productList;
				handler.sendMessage(message);
			}
		});
	}

	private void prepareForData() {
		title.setText("支付宝充值");
		title.setTextColor(getResources().getColor(R.color.bookshop_gray));
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = this;
	}

	/**
	 * A no-argument overload of the framework's findViewById(int); it binds all views and
	 * registers the click and item listeners, and onCreate calls it first.
	 */
	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		tvToptips = (TextView) findViewById(R.id.tv_top_tips);
		gvProductList = (GridView) findViewById(R.id.gv_product_list);
		tvExchangeRate = (TextView) findViewById(R.id.tv_exchange_rate);
		progress = (ProgressBar) findViewById(R.id.progress);
		mainContent = (ScrollView) findViewById(R.id.sv_main_content);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
		tvPersonalId = (TextView) findViewById(R.id.tv_personal_id);
		
		leftButton.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		gvProductList.setOnItemClickListener(this);
	}
}
