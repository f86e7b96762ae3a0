/*
 * Shows the user's VIP status and a grid of VIP packages, and lets a logged-in user buy a package.
 * initView binds the views and prepares account data and the API client. It then either shows a
 * reload panel when there is no network or requests VIP info. Both that request and a purchase
 * answer through callbacks that post a Message to one Handler, and the Handler updates the UI. The
 * fields filled by the fetch callback are read later by prepareFillData. mProductList is shared by
 * the grid adapter and the item click handler. A recharge broadcast receiver is registered with
 * the same handler in initView and unregistered in onDestroy.
 */
package com.pelvetor.bookshop.charge.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.R;
import com.pelvetor.bookshop.activity.BookshopBaseActivity;
import com.pelvetor.bookshop.charge.adapter.VipProductAdapter;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.oauth.activity.PhoneLoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.bookstore.api.BookStoreApi;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.util.VerifyDialogs;
import app.model3.VipInfo;
import app.model3.VipInfo2;
import app.model3.VipProduct;
import app.statistics.AnalyticsEvents;
import util.ToastUtil;

/**
 * Implements both listener interfaces itself, so one onClick switches on view ids and onItemClick
 * handles taps on package cells.
 */
public class PurcharseVipActivity extends BookshopBaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * View references are all assigned in findViewById and stay null until initView runs.
	 */
	private ImageView leftButton;
	private TextView title;
	private LinearLayout llVipLogo;
	private TextView tvVipValidity;
	private LinearLayout llUnvipLogo;
	private TextView tvDocinCoin;
	private TextView tvDownloadDiscount;
	private TextView tvDownloadNum;
	private LinearLayout llPrivilegeOne;
	private LinearLayout llPrivilegeTwo;
	private TextView tvNoteDiscount;
	private TextView tvRecharge;
	private NoScrollGridView gvProductList;
	private ProgressBar progress;
	private ScrollView mainContent;
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	private View splitPrivilegeOne;
	private View splitPrivilegeTwo;

	// 网络请求
	private BookStoreApi netWorker;
	/**
	 * Account address sent with the VIP info request; it is the empty string when syncUserInfo
	 * fails.
	 */
	private String userID;
	private Context mContext;

	// 请求响应 返回数据
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private final int BUY_DATA_SUCCESS = 3;
	private final int BUY_DATA_ERROR = 4;
	
	// VIP基本数据
	private boolean mIsVip = false;
	/**
	 * These values are copied from the VipInfo2 reply in the fetch callback and read by
	 * prepareFillData after the SUCCESS message.
	 */
	private long mExpiry_date;
	private int mDocin_coin;
	private int mDiscount;
	private int mVip_downloadNum;
	private int mNormal_downloadNum;
	private String privilege_one;
	private String privilege_two;
	/**
	 * Latest purchase reply, taken from msg.obj in the BUY_DATA_SUCCESS case.
	 */
	private VipInfo response;

	// VIP套餐数据
	private VipProductAdapter productsAdapter;
	/**
	 * Assigned by each successful fetch, handed to VipProductAdapter on the first fill, and
	 * indexed by grid position in onItemClick.
	 */
	private ArrayList<VipProduct> mProductList;

	/**
	 * Logs the hint-page purchase click event, then opens this screen with the shared transition
	 * animation.
	 */
	public static void startPurcharseVipActivity(Activity mActivity) {
		AnalyticsEvents.onEvent(mActivity, "Y_Document_VIP_Hint_Purchase_Click", "VIP-提示升级VIP页购买点击");
		Intent intent = new Intent(mActivity, PurcharseVipActivity.class);
		ActivityTransition.startActivityWithAnim(intent, mActivity);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_purcharse_vip;
	}

	@Override
	public void initView() {
		// findViewById must come first because prepareForData writes to title. prepareForData must
		// precede the network check because it assigns mContext and netWorker, which are used
		// below.
		findViewById();
		prepareForData();

		// 网络类型
		int net = CloudSettings.getNetworkType(mContext);
		// Network type 0 is handled as no connection: only the reload panel shows, and its button
		// retries through onClick.
		if (net == 0) {
			// 无网
			progress.setVisibility(View.INVISIBLE);
			mainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			// Content stays hidden until the handler receives SUCCESS.
			progress.setVisibility(View.VISIBLE);
			mainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainProductListData();
		}
		
		// 监听
		receiver = new UserRechargeBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction); 
		registerReceiver(receiver, filter);
	}

	// 监听数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// closeDialog runs for every message before the switch, whatever the message code.
			closeDialog();
			switch (msg.what) {
			// A successful fetch clears the refresh flag, swaps the progress bar for the content
			// and fills the views.
			case 1:// 获取Vip基本信息和套餐信息
				isRechargeRefresh = false;
				progress.setVisibility(View.INVISIBLE);
				mainContent.setVisibility(View.VISIBLE);
				prepareFillData();
				break;
			case 2:
				// While the refresh flag is set, a failed fetch only shows a toast and leaves the
				// current content; otherwise it replaces the progress bar with the reload panel.
				if(isRechargeRefresh) {
					ToastUtil.show("刷新失败");
					isRechargeRefresh = false;
				} else {
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			case 3:// 购买套餐回调
				response = (VipInfo) msg.obj;
				// Purchase status 1 means success, 2 means insufficient balance and 3 means
				// failure; any other status shows nothing.
				switch (response.getStatus()) {
				case 1:
					AnalyticsEvents.onEvent(mContext, "Y_Document_VIP_Purchase_Success", "VIP-购买成功");
					// The header is updated from the purchase reply itself, without a new fetch.
					changeHeaderView(response.isVip(), response.getExpiryDate(), response.getDocinCoin());
					ToastUtil.show("购买成功");
					// This activity's own receiver is registered for the same action, so it
					// receives this broadcast as well as any other listener.
					Intent intent = new Intent(UserRechargeBroadcastReceiver.rechargeAction); 
					intent.putExtra(UserRechargeBroadcastReceiver.keyExtra, UserRechargeBroadcastReceiver.rechargeSuccessValue);
					PurcharseVipActivity.this.sendBroadcast(intent);
					break;
				case 2:
					ToastUtil.show("余额不足,请先充值");
					Intent intentX = new Intent(mContext, RechargeListActivity.class);
					ActivityTransition.startActivityWithAnim(intentX, PurcharseVipActivity.this);
					break;
				case 3:
					ToastUtil.show("购买失败");
					break;
				}
				break;
			case BUY_DATA_ERROR:// 购买套餐网络 失败
				ToastUtil.show("购买失败");
				break;
			// Code 210 only sets the flag, so the next fetch result takes the refresh branch.
			case 210:// 充值广播通知
				isRechargeRefresh = true;
				break;
			}
		};
	};

	/**
	 * Set by a 210 message and cleared by the next fetch result, success or failure.
	 */
	private boolean isRechargeRefresh = false;

	/**
	 * Shows either the VIP box with its expiry date or the non-VIP box with the balance.
	 * expiry_date is passed to Date as milliseconds and formatted yyyy-MM-dd. A balance of 120
	 * shows as "120豆点".
	 */
	private void changeHeaderView(boolean isVip, long expiry_date, int docin_coin) {
		if (isVip) {
			llVipLogo.setVisibility(View.VISIBLE);
			llUnvipLogo.setVisibility(View.INVISIBLE);
			Date date = new Date(expiry_date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			tvVipValidity.setText(sdf.format(date));
		} else {
			llVipLogo.setVisibility(View.INVISIBLE);
			llUnvipLogo.setVisibility(View.VISIBLE);
			// OR-ing with the current flags adds the underline without dropping flags already set.
			tvRecharge.getPaint().setFlags(tvRecharge.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tvDocinCoin.setText(docin_coin + "豆点");
		}
	}

	/**
	 * 刷新数据
	 */
	private void prepareFillData() {
		// 顶部状态信息
		if (TextUtils.isEmpty(privilege_one)) {
			llPrivilegeOne.setVisibility(View.GONE);
			splitPrivilegeOne.setVisibility(View.GONE);
		} else {
			llPrivilegeOne.setVisibility(View.VISIBLE);
			splitPrivilegeOne.setVisibility(View.VISIBLE);
			tvDownloadNum.setText(privilege_one);
		}
		if (TextUtils.isEmpty(privilege_two)) {
			llPrivilegeTwo.setVisibility(View.GONE);
			splitPrivilegeTwo.setVisibility(View.GONE);
		} else {
			llPrivilegeTwo.setVisibility(View.VISIBLE);
			splitPrivilegeTwo.setVisibility(View.VISIBLE);
			tvDownloadDiscount.setText(privilege_two);
		}

		// Only discounts from 1 to 9 are inserted: 8 gives "3.付费文档8折购买权…", while 0 or 10 fall back
		// to the wording without a number.
		if (mDiscount > 0 && mDiscount < 10) {
			tvNoteDiscount.setText("3.付费文档" + mDiscount + "折购买权仅限在APP上使用，其它特权与PC版互通。");
		} else {
			tvNoteDiscount.setText("3.付费文档打折购买权仅限在APP上使用，其它特权与PC版互通。");
		}
		changeHeaderView(mIsVip, mExpiry_date, mDocin_coin);

		// VIP套餐
		if (productsAdapter == null) {
			productsAdapter = new VipProductAdapter(mProductList, mContext);
			gvProductList.setAdapter(productsAdapter);
		} else {
			productsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * This no-argument overload of findViewById binds every view and makes this activity the
	 * listener for back, reload, recharge and the package cells.
	 */
	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.docin_topbar_left_btn);
		title = (TextView) findViewById(R.id.docin_filemanager_title);
		llVipLogo = (LinearLayout) findViewById(R.id.ll_vip_logo);
		tvVipValidity = (TextView) findViewById(R.id.tv_vip_validity);
		llUnvipLogo = (LinearLayout) findViewById(R.id.ll_unvip_logo);
		tvDocinCoin = (TextView) findViewById(R.id.tv_docin_coin);
		tvDownloadDiscount = (TextView) findViewById(R.id.tv_download_discount);
		tvDownloadNum = (TextView) findViewById(R.id.tv_download_num);
		llPrivilegeOne = (LinearLayout) findViewById(R.id.ll_privilege_one);
		llPrivilegeTwo = (LinearLayout) findViewById(R.id.ll_privilege_two);
		splitPrivilegeOne = findViewById(R.id.split_privilege_one);
		splitPrivilegeTwo = findViewById(R.id.split_privilege_two);
		tvNoteDiscount = (TextView) findViewById(R.id.tv_note_discount);
		tvRecharge = (TextView) findViewById(R.id.tv_recharge);
		gvProductList = (NoScrollGridView) findViewById(R.id.gv_product_list);
		progress = (ProgressBar) findViewById(R.id.progress);
		mainContent = (ScrollView) findViewById(R.id.rl_main_content);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_net_status_reload);

		leftButton.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		gvProductList.setOnItemClickListener(this);
		tvRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.docin_topbar_left_btn: // 左上角按钮 返回
			ActivityTransition.finishActivity(PurcharseVipActivity.this);
			break;
		case R.id.tv_recharge: //充值
			Intent intent = new Intent(mContext, RechargeListActivity.class);
			ActivityTransition.startActivityWithAnim(intent, PurcharseVipActivity.this);
			break;
		// A retry shows progress and hides the panel; the content stays hidden until SUCCESS
		// arrives.
		case R.id.iv_net_status_reload: 
			progress.setVisibility(View.VISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainProductListData();
			break;
		}
	}
	
	/**
	 * Sets the title, resolves userID from the account (empty when the sync fails), and takes the
	 * BookStoreApi singleton.
	 */
	private void prepareForData() {
		title.setText("购买vip特权");
		title.setTextColor(getResources().getColor(R.color.docin_title_text_color));

		UserAccountManager userAccount = new UserAccountManager(mContext);
		if (userAccount.syncUserInfo()) {
			userID = userAccount.userAddress;
		} else {
			userID = "";
		}

		netWorker = BookStoreApi.getInstance();
		mContext = PurcharseVipActivity.this;
	}
	
	//销毁操作
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(receiver);
	}

	/**
	 * 获取VIP信息和套餐列表
	 */
	private void obtainProductListData() {
		// One Message is obtained per request; whichever callback runs sets what on it and sends
		// it.
		final android.os.Message message = handler.obtainMessage();// 重复利用同一个消息
		netWorker.getVipProducts(new Callback2.ReplyCallback() {
			@Override
			public void onFinish(VipInfo2 vip) {
				message.what = SUCCESS;
				// The fields are written before sendMessage, so prepareFillData sees them when the
				// handler runs.
				mIsVip = vip.isvip;
				mExpiry_date = vip.expiry_date;
				mDocin_coin = vip.docin_coin;
				mDiscount = vip.discount;
				mVip_downloadNum = vip.vip_downloadNum;
				mNormal_downloadNum = vip.normal_downloadNum;
				privilege_one = vip.privilege_one;
				privilege_two = vip.privilege_two;
				mProductList = vip.productList;
				handler.sendMessage(message);
			}

			@Override
			public void onError(String msg) {
				message.what = ERROR;
				handler.sendMessage(message);
			}
		}, userID);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		// A true result from syncUserInfo is taken as logged in; otherwise the login screen opens
		// instead of the confirm dialog.
		final UserAccountManager controler = new UserAccountManager(mContext);
		if (controler.syncUserInfo()) {
			AnalyticsEvents.onEvent(mContext, "Y_Document_VIP_Purchase_Which_Click", "VIP-选择套餐点击");
			// position indexes mProductList directly, so it relies on the grid showing the list in
			// the same order.
			AnalyticsEvents.onEvent(PurcharseVipActivity.this, "Y_Personal_Center", mProductList.get(position).getName() + "点击");
			
			
			//提示框
			VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
				@Override
				public void onOKBtn(Dialog dialog) {
					dialog.dismiss();
					showDialog("正在购买...");
					AnalyticsEvents.onEvent(mContext, "Y_Document_VIP_Purchase_Confirm_Click", "VIP-确认购买点击");
					// Buys with this manager's address and the chosen package's vip_id; the result
					// returns through the handler.
					purcharseVipProduct(controler.userAddress, mProductList.get(position).getVip_id());
				}

				@Override
				public void onCancelBtn(Dialog dialog) {
					dialog.dismiss();
				}
			}, (Activity) mContext, "VIP购买提示", "请确认是否购买" + mProductList.get(position).getName() + "？", "确定", "取消");
		} else {
			Intent intent = new Intent(mContext, PhoneLoginActivity.class);
			ActivityTransition.startActivityWithAnim(intent, PurcharseVipActivity.this);
		}
	}

	/**
	 * 购买VIP套餐
	 */
	private void purcharseVipProduct(String userId, String vipId) {
		// Same single-message pattern as the fetch; on success the VipInfo rides in obj for case
		// 3.
		final android.os.Message message = handler.obtainMessage();// 重复利用同一个消息
		netWorker.buyVip(new Callback2.PayCallback() {
			@Override
			public void onFinish(VipInfo vipdata) {
				message.what = BUY_DATA_SUCCESS;
				message.obj = vipdata;
				handler.sendMessage(message);
			}

			@Override
			public void onError(String msg) {
				message.what = BUY_DATA_ERROR;
				handler.sendMessage(message);
			}
		}, userId, vipId);
	};
	
	/**
	 * Created and registered in initView; onDestroy unregisters it.
	 */
	private UserRechargeBroadcastReceiver receiver;

}
