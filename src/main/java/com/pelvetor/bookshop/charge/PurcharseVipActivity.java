/*
 * Shows the user's VIP expiry date or bean balance, together with a grid of VIP goods to buy.
 * onCreate shows only the error layout when there is no network; otherwise it shows loading and
 * requests VIP info. It also registers a PayResultReceiver built with handler, and onDestroy
 * unregisters it. Request results reach handler through callbacks that hold its Messages, and
 * refreshView redraws the status area and the grid from the fields those results set. Tapping a
 * goods item asks for confirmation, or opens login first.
 */
package com.pelvetor.bookshop.charge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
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
import com.pelvetor.bookshop.charge.adapter.VipGoodsAdapter;
import com.pelvetor.bookshop.model.VipGoods;
import com.pelvetor.bookshop.model.VipInfo;
import com.pelvetor.bookshop.receiver.PayResultReceiver;
import com.pelvetor.bookshop.util.ActivityNavigator;
import com.pelvetor.bookshop.util.DialogHelper;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.VipDialog;
import com.pelvetor.cloud.NetworkUtils;
import com.pelvetor.cloud.account.UserAccount;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.BookSearchApi;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.statistics.StatisticsAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PurcharseVipActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ImageView backButton;
	private TextView titleView;
	private LinearLayout vipInfoLayout;
	private TextView expireDateText;
	private LinearLayout beanInfoLayout;
	private TextView beanCountText, buyBeanText;
	private NoScrollGridView goodsGrid;
	ProgressBar progressBar;
	ScrollView contentView;
	LinearLayout errorLayout;
	private ImageView refreshButton;
	private String userId;
	private BookSearchApi dataRequester;
	Context context;
	/**
	 * Epoch milliseconds, since updateVipInfo passes this value to new Date(long).
	 */
	long expireTime;
	/**
	 * Bean balance, shown with the 豆点 suffix when the user is not a VIP.
	 */
	int beanCount;
	/**
	 * Items must be VipGoods, because onItemClick casts them by grid position.
	 */
	ArrayList goodsList;
	private VipGoodsAdapter goodsAdapter;
	VipInfo vipModel;
	VipDialog vipDialog;
	private PayResultReceiver payResultReceiver;
	private final int modeOne = 1, modeTwo = 2, modeThree = 3, modeFour = 4;
	/**
	 * vipFlag decides whether updateVipInfo shows the expiry layout or the bean layout.
	 */
	boolean vipFlag = false, payingFlag = false;
	/**
	 * Target for the request callbacks and for PayResultReceiver, which is constructed with this
	 * handler.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new VipHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_buy_vip_tab);
		initView();
		initData();
		
		// A network type of 0 shows only the error layout and sends no request.
		int netWorkFlag = NetworkUtils.getNetworkType(context);
		if (netWorkFlag == 0) {
			progressBar.setVisibility(View.INVISIBLE);
			contentView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			loadData();
		}
		// The receiver is registered whether or not there is a network, which matches the
		// unconditional unregister in onDestroy.
		payResultReceiver = new PayResultReceiver(handler);
		IntentFilter filter = new IntentFilter(PayResultReceiver.ACTION_PAY_RESULT);
		registerReceiver(payResultReceiver, filter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the VIP info is requested on first start and again
		// every time the screen resumes.
		loadData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payResultReceiver);
	}
	/**
	 * The adapter is built over the list held on the first call; every later call only notifies
	 * it.
	 */
	final void refreshView(){
		updateVipInfo(vipFlag, expireTime, beanCount);
		if (null == goodsAdapter) {
			goodsAdapter = new VipGoodsAdapter(goodsList, context);
			goodsGrid.setAdapter(goodsAdapter);
		} else {
			goodsAdapter.notifyDataSetChanged();
		}
	}
	final void updateVipInfo(boolean isVip, long time, int beanCount){
		if (isVip) {
			vipInfoLayout.setVisibility(View.VISIBLE);
			beanInfoLayout.setVisibility(View.INVISIBLE);
			// SimpleDateFormat uses the device's default time zone, so the text is the local
			// calendar day of that instant, formatted as year-month-day.
			Date date = new Date(time);
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			String dateString = formatDate.format(date);
			expireDateText.setText(dateString );
		}else {
			vipInfoLayout.setVisibility(View.INVISIBLE);
			beanInfoLayout.setVisibility(View.VISIBLE);
			// setFlags adds underline to the existing paint flags, keeping the others.
			buyBeanText.getPaint().setFlags(buyBeanText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			beanCountText.setText(beanCount + "豆点");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			ActivityNavigator.closeActivity(this);
			break;
		// Only the loading bar and the error layout change here; contentView keeps its current
		// visibility.
		case R.id.imagebutton_refresh:
			progressBar.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			loadData();
			break;
		// The buy-beans link opens the recharge list.
		case R.id.textview_buy_bean:
			Intent intent = new Intent(context, RechargeListActivity.class);
			ActivityNavigator.startActivity(intent, this);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Login is checked when the item is tapped; a logged-out user is sent to the login screen
		// and nothing is bought.
		UserAccount account = new UserAccount(context);
		if (account.isLoggedIn()) {
			StatisticsAgent.onEvent(this, "Y_Personal_Center", ((VipGoods) goodsList.get(position)).getName() + "点击");
			// Nothing is bought here: the choice goes to PurchaseConfirmListener along with the
			// account and the tapped position.
			DialogHelper.showConfirmDialog(new PurchaseConfirmListener(this, account, position), context, "VIP购买提示",
					"请确认是否购买" + ((VipGoods) goodsList.get(position)).getName() + "？", "取消", "确定");
		} else {
			ActivityNavigator.startActivity(new Intent(context, LoginActivity.class), this);
		}
	}
	private void initData() {
		titleView.setText("购买vip特权");
		titleView.setTextColor(getResources().getColor(R.color.bookshop_top_text_color));
		UserAccount account = new UserAccount(this);
		if (account.isLoggedIn()) {
			userId = account.userId;
		}else {
			userId = "";
		}
		// context is set here, after initView, so it is ready before onCreate's network check uses
		// it.
		dataRequester = DocinApplication.getInstance().bookSearchApi;
		context = this ;
	}
	private void loadData() {
		final Message message = handler.obtainMessage();
		dataRequester.requestVipInfo(new VipInfoCallback(this, message), userId);
	}
	/**
	 * Sends the order id and change to the purchase API; the result arrives on handler, as with
	 * the other requests.
	 */
	final void purchase(String orderId, String change){
		final Message message = handler.obtainMessage();
		dataRequester.requestVipPurchase(new PurchaseCallback(this, message), orderId ,change);
	}
	private void initView() {
		backButton = (ImageView) findViewById(R.id.imageview_back);
		titleView = (TextView) findViewById(R.id.textview_title);
		
		vipInfoLayout = (LinearLayout) findViewById(R.id.layout_vip_info);
		expireDateText = (TextView) findViewById(R.id.textview_expire_date);
		beanInfoLayout = (LinearLayout) findViewById(R.id.layout_bean_info);
		beanCountText = (TextView) findViewById(R.id.textview_bean_count);
		buyBeanText = (TextView) findViewById(R.id.textview_buy_bean);
		goodsGrid = (NoScrollGridView) findViewById(R.id.gridview);
		progressBar = (ProgressBar) findViewById(R.id.layout_loading);
		contentView = (ScrollView) findViewById(R.id.layout_main);
		errorLayout = (LinearLayout) findViewById(R.id.layout_empty);
		refreshButton = (ImageView) findViewById(R.id.imagebutton_refresh);
		
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		goodsGrid.setOnItemClickListener(this);
		buyBeanText.setOnClickListener(this);
	}
}
