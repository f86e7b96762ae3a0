/*
 * Lists recharge amounts for an Alipay top-up and opens the payment page for the chosen one.
 * onCreate checks the network and either shows the error layout or calls loadData. loadData shows
 * the loading bar and asks the application's BookSearchApi for the recharge list through a
 * RechargeListCallback that holds a Message from handler. refreshView then fills in the currency
 * name, the exchange-rate line and the amount grid. A tap by a logged-in user opens AliPayWebView
 * with the amount and user id; otherwise the login screen opens.
 */
package com.pelvetor.bookshop.charge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BaseActivity;
import com.pelvetor.bookshop.charge.adapter.RechargeAdapter;
import com.pelvetor.bookshop.model.RechargeItem;
import com.pelvetor.bookshop.util.ActivityNavigator;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.cloud.NetworkUtils;
import com.pelvetor.cloud.account.UserAccount;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookSearchApi;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.statistics.StatisticsAgent;

import java.util.ArrayList;

public class RechargeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ImageView backButton;
	private TextView titleView;
	private TextView currencyText;
	private NoScrollGridView rechargeGrid;
	private TextView rateText;
	ProgressBar progressBar;
	ScrollView contentView;
	LinearLayout errorLayout;
	private ImageView refreshButton;
	private TextView balanceText;
	private BookSearchApi dataRequester;
	private Context context;
	String currencyName;
	/**
	 * Beans per 1 yuan, shown in the rate line; for example, 100 gives "·兑换比例:1元人民币=100豆点".
	 */
	int exchangeRate;
	/**
	 * Items must be RechargeItem, because onItemClick casts them by grid position.
	 */
	ArrayList rechargeList;
	private RechargeAdapter rechargeAdapter;
	private final int modeOne = 1, modeTwo = 2;
	/**
	 * Receives each recharge list result through the Message handed to RechargeListCallback.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new RechargeListHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge);
		initView();
		initData();
		// context is set in initData, so initData must run before this network check.
		int netWorkFlag = NetworkUtils.getNetworkType(context);
		if (netWorkFlag == 0) {
			progressBar.setVisibility(View.INVISIBLE);
			contentView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			loadData();
		}
	}
	
	/**
	 * On the first call the adapter wraps rechargeList; later calls only notify it.
	 */
	final void refreshView(){
		currencyText.setText(currencyName);
		rateText.setText("·兑换比例:1元人民币=" + exchangeRate + "豆点");
		UserAccount account = new UserAccount(context);
		if (account.isLoggedIn()) {
			balanceText.setText(account.userId);
		}else {
			balanceText.setText("xxxxx");
		}
		if (null == rechargeAdapter) {
			rechargeAdapter = new RechargeAdapter(rechargeList, context);
			rechargeGrid.setAdapter(rechargeAdapter);
		} else {
			rechargeAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			ActivityNavigator.closeActivity(this);
			break;
		case R.id.imagebutton_refresh:
			progressBar.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			loadData();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		UserAccount account = new UserAccount(context);
		if (account.isLoggedIn()) {
			// The event label is the amount times 100 followed by 豆点点击, so an amount of 10 is
			// logged as 1000.
			StatisticsAgent.onEvent(context,"Y_Bookshop_Recharge",((RechargeItem)rechargeList.get(position)).getMoney() * 100 + "豆点点击");
			// AliPayWebView reads both extras from getExtras() without a null check, so both must
			// be put here.
			Intent intent = new Intent(context, AliPayWebView.class);
			intent.putExtra("recharge_money", ((RechargeItem)rechargeList.get(position)).getMoney());
			intent.putExtra("recharge_user_id", account.userId);
			ActivityNavigator.startActivity(intent, this);
		} else {
			ActivityNavigator.startActivity(new Intent(context, LoginActivity.class), this);
		}
	}
	/**
	 * Every request, including the one from the refresh button, first switches to the loading bar
	 * with the content and error layouts hidden.
	 */
	private void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.INVISIBLE);
		final Message message = handler.obtainMessage();
		dataRequester.requestRechargeList(new RechargeListCallback(this, message));
	}
	/**
	 * Also sets context, which onCreate's network check and the tap handler rely on.
	 */
	private void initData() {
		titleView.setText("支付宝充值");
		titleView.setTextColor(getResources().getColor(R.color.bookshop_top_text_color));
		dataRequester = DocinApplication.getInstance().bookSearchApi;
		context = this ;
	}
	private void initView() {
		backButton = (ImageView) findViewById(R.id.imageview_back);
		titleView = (TextView) findViewById(R.id.textview_title);
		currencyText = (TextView) findViewById(R.id.textview_currency);
		rechargeGrid = (NoScrollGridView) findViewById(R.id.gridview);
		rateText = (TextView) findViewById(R.id.textview_rate);
		progressBar = (ProgressBar) findViewById(R.id.layout_loading);
		contentView = (ScrollView) findViewById(R.id.layout_main);
		errorLayout = (LinearLayout) findViewById(R.id.layout_empty);
		refreshButton = (ImageView) findViewById(R.id.imagebutton_refresh);
		balanceText = (TextView) findViewById(R.id.textview_balance);
		
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		rechargeGrid.setOnItemClickListener(this);
	}
}
