/*
 * Recharge popup that fetches the package list when constructed and lets the user pick one. The
 * base constructor inflates the layout and binds views, then getData shows the spinner and
 * requests the list. The result callback stores tips, rate and packages and posts SUCCESS or ERROR
 * to a handler, which switches between the content and the retry panel. On success it shows the
 * exchange rate, the logged-in user's address and a shortfall message built from the setter
 * values, and fills the grid.
 */
package com.pelvetor.popwindow.splitpopwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.R;
import com.pelvetor.bookshop.charge.adapter.RechargeProductAdapter;
import com.pelvetor.popwindow.DocinPopwindow;

import app.bookstore.api.Callback2;
import app.account.UserAccountManager;
import app.model3.RechargePackage;
import app.statistics.AnalyticsEvents;
import app.common.util.GridViewHeightUtil;
import app.bookstore.api.BookStoreApi;
import util.Logger2;

import java.util.ArrayList;

public class RechargePop extends DocinPopwindow implements AdapterView.OnItemClickListener{
	private RechargeProductAdapter productsAdapter;
	private ArrayList<RechargePackage> productList = null;
	private View exitButton;
	private GridView buyGridView;
	private ScrollView mainContent;
	private ProgressBar progress;
	
	private String topTips;
	private int exchangeRate;
	
	private TextView tv_top_tips, tv_personal_id, tv_exchange_rate;
	
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	/**
	 * Created with no Looper argument, the handler is bound to the constructing thread's looper,
	 * so views are touched on that thread whatever thread the API callback uses.
	 */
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
				// The error state shows the network-status panel, whose reload icon calls getData
				// again.
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	public RechargePop(Context context) {
		super(context);
		// getData runs after super() returns. By then field initializers such as handler have
		// executed, and setViews has already bound the views getData touches.
		getData();
	}
	
	private void getData(){
		progress.setVisibility(View.VISIBLE);
		mainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		// One Message is obtained per request and is sent by whichever callback fires.
		final Message message = handler.obtainMessage();
		BookStoreApi.getInstance().rechargeList(new Callback2.NamedIndexedCallback() {
			@Override
			public void onFinish(String tips, int rate,
					ArrayList<RechargePackage> packages) {
				message.what = SUCCESS;
				topTips = tips;
				exchangeRate = rate;
				productList = packages;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String error) {
				message.what = ERROR;
				handler.sendMessage(message);
			}
		});
	}
	
	private void prepareFillData(){
		// With a rate of 100, for example, the line reads 1元人民币=100豆点.
		tv_exchange_rate.setText("·兑换比例:1元人民币=" + exchangeRate + "豆点");
		UserAccountManager manager = new UserAccountManager(context);
		if(manager.isLoggedIn()){
			tv_personal_id.setText(manager.userAddress);
		}
		// The setter values are read here, when SUCCESS is handled, not when the popup is built.
		// With chapterNum 3, needDoudian 150, nowDoudian 100 and nowQuan 0, the short form names 3
		// chapters, 150 needed and 100 held. A nonzero nowQuan adds the voucher count.
		String tips = "";
		if(nowQuan == 0){
			tips = "您共选择了" + chapterNum +"章，需支付" + needDoudian + "豆点，当前余额为" +
					nowDoudian +"豆点 ，请充值后购买……";
		} else {
			tips = "您共选择了" + chapterNum +"章，需支付" + needDoudian + "豆点，当前余额为" + 
					nowDoudian + "豆点 + " +  nowQuan + "代金券 ，请充值后购买……";
		}
		tv_top_tips.setText(tips);
		// With no chapters the tip is hidden with INVISIBLE, which keeps its space in the layout.
		if(chapterNum == 0){
			tv_top_tips.setVisibility(View.INVISIBLE);
		}
		// The adapter is built on the first success and is only notified on later ones.
		if(productsAdapter == null){
			productsAdapter = new RechargeProductAdapter
					(productList, context);
			buyGridView.setAdapter(productsAdapter);
		}else {
			productsAdapter.notifyDataSetChanged();
		}
		GridViewHeightUtil.adjustGridViewHeight(buyGridView, 3);
	}
	
	@Override
	public View getView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_recharge, null);
		// Scrolls the inner ScrollView to its top. This method uses only context because it runs
		// inside the base constructor.
		ScrollView sv = (ScrollView) view.findViewById(R.id.sv);
		sv.smoothScrollTo(0, 0);
		return view;
	}

	@Override
	public void onClick(View v) {
		Logger2.log(callback);
		// Closing only informs the callback and does not dismiss the popup here. Without a
		// callback the tap has no effect.
		if (v == exitButton) {
			if (callback != null) {
				callback.onCancel();
			}
		}
		if(v == ivNetStatusReload){
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes productList directly, so the grid's items must match that list in
		// order.
		RechargePackage charge = productList.get(position);
		if (callback != null) {
			callback.onProductSelected(charge);
		}
		// The analytics label carries the price multiplied by 100, followed by a fixed suffix.
		AnalyticsEvents.onEvent(context, "L_Pop_Recharge_Tip",charge.getPrice()*100 + "豆点"+"点击");
	}

	@Override
	public void setViews() {
		exitButton = getContentView().findViewById(R.id.dialog_quick_purchase_close);
		buyGridView = (GridView) getContentView().findViewById(R.id.gv_quick_purchase);
		tv_top_tips =(TextView) getContentView().findViewById(R.id.tv_top_tips);
		tv_personal_id =(TextView) getContentView().findViewById(R.id.tv_personal_id);
		tv_exchange_rate = (TextView)getContentView().findViewById(R.id.tv_exchange_rate);
		progress = (ProgressBar) getContentView().findViewById(R.id.pb_load_nearby);
		mainContent = (ScrollView) getContentView().findViewById(R.id.scrollView_outside);
		llBaseNetStatus = (LinearLayout)getContentView().findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView)getContentView().findViewById(R.id.iv_net_status_reload);
		ivNetStatusReload.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		buyGridView.setOnItemClickListener(this);
	}
	
	private RechargeCallback callback;
	private int chapterNum;
	private int needDoudian;
	private int nowDoudian;
	private int nowQuan;
	/**
	 * These two are assigned by setViews during the base constructor. Because they have no
	 * initializers, they are not reset when this class's field initializers run afterwards.
	 */
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	
	public void setCallback(RechargeCallback callback) {
		this.callback = callback;
	}
	/**
	 * onProductSelected receives the tapped package and onCancel the close button. Without a
	 * callback set, only the analytics event still fires on a product tap.
	 */
	public interface RechargeCallback {
		public void onProductSelected(RechargePackage productSelected);
		public void onCancel();
	}
	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}
	public void setNeedDoudian(int needDoudian) {
		this.needDoudian = needDoudian;
	}
	public void setNowDoudian(int nowDoudian) {
		this.nowDoudian = nowDoudian;
	}
	public void setNowQuan(int nowQuan) {
		this.nowQuan = nowQuan;
	}
}
