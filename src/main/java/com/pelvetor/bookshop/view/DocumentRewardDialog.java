/*
 * Lets the user tip a document with one of four fixed amounts, move to a custom-amount dialog, or
 * close. Tapping a price stores its type code and amount and highlights it. The reward button then
 * checks the selection, network and login in that order, checks the balance, and sends a
 * RewardRequest; the request's finishing status goes through mHandler to success, recharge or
 * failure handling. OtherPriceDialog receives the book id and trigger mode, so its back button can
 * rebuild this dialog the same way.
 */
package com.pelvetor.bookshop.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;

import app.account.UserAccountManager;
import app.bookstore.api.ApiRequest.ErrorCode2;
import app.bookstore.api.ApiRequest.RequestListener;
import app.util.AppUtils;
import app.book.net.RewardRequest;
import app.common.util.ActivityTransition;
import app.statistics.AnalyticsEvents;
import util.NetworkUtils;
import util.ToastUtil;

/**
 * 打赏列表对话框
 */
public class DocumentRewardDialog extends Dialog implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance and outlives the dialog; the no-hint link sets it
	 * true, and nothing in this class resets it.
	 */
	public static boolean mIsNoHint;
	private ImageView mIvQuit;
	private TextView mTvPrice1, mTvPrice2, mTvPrice3, mTvPrice4, mTvNoHint, mTvOtherPrice, mTvReward;
	private int mType;// 选择的打赏价格枚举(1-199, 2-299, 3-399, 4-499)
	/**
	 * True when the dialog was opened through showAuto; it is forwarded to OtherPriceDialog so
	 * that returning from it restores the same mode.
	 */
	private boolean mIsAuto;
	private String mBookId;
	/**
	 * The amount sent with the request; it is always set together with mType, e.g. type 3 with
	 * 399.
	 */
	private long mMoney;
	private Context mContext;
	private LoadingDialog mLoadDialog;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the dialog. msg.what is the request status, and statuses other than 1 to 4 only close
	 * the loading dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					AnalyticsEvents.onEvent(mContext,
							"D_REWARD_SUPPORT_SUCCESS", "打赏-打赏支持页打赏成功");
					UserRechargeBroadcastReceiver.sendRechargeSuccessWithData(mContext,
							"rewardDocument");// 发送充值成功广播
					RewardResultDialog rewardResultDialog = new RewardResultDialog(mContext);
					rewardResultDialog.showAndClose3Second();
					break;
				case 2:
					Intent intent = new Intent(mContext, RechargeListActivity.class);
					mContext.startActivity(intent);
					break;
				case 3:
				case 4:
					showToast("打赏失败");
					break;
			}
			mLoadDialog.dismiss();
		}
	};

	public DocumentRewardDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		setContentView(R.layout.view_document_reward);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (AppUtils.getLandscapeHeight() * 0.8); // 设置宽度为手机像素的80%
		window.setAttributes(params);
		mContext = context;
		// Zero means no price has been picked yet; the reward button then shows a toast instead of
		// sending.
		mType = 0;
		mIvQuit = (ImageView) findViewById(R.id.iv_quit_reward);
		mTvPrice1 = (TextView) findViewById(R.id.tv_price1);
		mTvPrice2 = (TextView) findViewById(R.id.tv_price2);
		mTvPrice3 = (TextView) findViewById(R.id.tv_price3);
		mTvPrice4 = (TextView) findViewById(R.id.tv_price4);
		mTvNoHint = (TextView) findViewById(R.id.tv_no_hint);
		mTvOtherPrice = (TextView) findViewById(R.id.tv_other_price);
		mTvReward = (TextView) findViewById(R.id.tv_reward);
		// setFlags replaces the paint's flags with the underline flag alone.
		mTvNoHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvOtherPrice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mIvQuit.setOnClickListener(this);
		mTvPrice1.setOnClickListener(this);
		mTvPrice2.setOnClickListener(this);
		mTvPrice3.setOnClickListener(this);
		mTvPrice4.setOnClickListener(this);
		mTvNoHint.setOnClickListener(this);
		mTvOtherPrice.setOnClickListener(this);
		mTvReward.setOnClickListener(this);
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * 选中价格颜色改变
	 * 
	 * @param tv 选中的价格
	 */
	private void changeColor(TextView tv) {
		AnalyticsEvents.onEvent(mContext, "D_REWARD_TOTAL",
				"打赏-选择豆点总点击");
		// All four are reset first, so only the tapped price stays highlighted.
		setColorGreen(mTvPrice1);
		setColorGreen(mTvPrice2);
		setColorGreen(mTvPrice3);
		setColorGreen(mTvPrice4);
		setColorRed(tv);
	}

	/**
	 * 判断豆点是否足够
	 * 
	 * @param money 打赏价格
	 */
	private boolean isDoudianEnough(long money) {
		DocinApplication docinApp = (DocinApplication) mContext.getApplicationContext();
		String s = docinApp.getUserAccountInfoSpUtil().getDocinCoin();
		// Keeps the text before the 豆点 suffix as the balance, e.g. "350豆点" gives 350, which covers
		// a 299 tip but not a 399 one.
		String num = s.substring(0, s.indexOf("豆点"));
		if (Long.parseLong(num) >= money) {
			return true;
		}
		return false;
	}

	/**
	 * 打赏
	 */
	private void reward() {
		// 余额足够发送打赏，否则跳转到充值列表界面
		if (isDoudianEnough(mMoney)) {
			// Not cancelable, so it stays up until mHandler handles the request's status.
			mLoadDialog = new LoadingDialog(mContext, "正在打赏...");
			mLoadDialog.setCancelable(false);
			mLoadDialog.show();
			final RewardRequest request = new RewardRequest();
			request.setBookId(mBookId);
			request.setType(mType);
			request.setMoney(mMoney);
			request.setListener(new RequestListener() {
				@Override
				public void onError(ErrorCode2 errorCode) {

				}

				@Override
				public void onFinish() {
					// The status becomes msg.what, which selects the branch in mHandler.
					mHandler.sendMessage(mHandler.obtainMessage(request.getStatus()));
				}
			});
			request.start();
		} else {
			// A balance that is too low sends no request and opens the recharge list.
			Intent intent = new Intent(mContext, RechargeListActivity.class);
			mContext.startActivity(intent);
		}
	}

	private void setColorGreen(TextView tv) {
		tv.setBackgroundResource(R.drawable.green_rounded_corners_rectangle);
		tv.setTextColor(Color.parseColor("#86AA76"));
	}

	private void setColorRed(TextView tv) {
		tv.setBackgroundResource(R.drawable.red_rounded_corners_rectangle);
		tv.setTextColor(Color.parseColor("#FF3F3F"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_quit_reward:
				AnalyticsEvents.onEvent(mContext,
						"D_REWARD_CLOSE", "打赏-右上角关闭点击");
				dismiss();
				break;
			case R.id.tv_price1:
				AnalyticsEvents.onEvent(mContext,
						"D_REWARD_199", "打赏-199豆点点击");
				mType = 1;
				mMoney = 199;
				changeColor((TextView) v);
				break;
			case R.id.tv_price2:
				AnalyticsEvents.onEvent(mContext,
						"D_REWARD_299", "打赏-299豆点点击");
				mType = 2;
				mMoney = 299;
				changeColor((TextView) v);
				break;
			case R.id.tv_price3:
				AnalyticsEvents.onEvent(mContext,
						"D_REWARD_399", "打赏-399豆点点击");
				mType = 3;
				mMoney = 399;
				changeColor((TextView) v);
				break;
			case R.id.tv_price4:
				AnalyticsEvents.onEvent(mContext,
						"D_REWARD_499", "打赏-499豆点点击");
				mType = 4;
				mMoney = 499;
				changeColor((TextView) v);
				break;
			case R.id.tv_no_hint:
				AnalyticsEvents.onEvent(mContext,
						"D_NO_MORE_HINT", "打赏-暂不提示点击");
				mIsNoHint = true;
				dismiss();
				break;
			case R.id.tv_other_price:
				AnalyticsEvents
						.onEvent(mContext,
								"D_OTHER_PRICE", "打赏-其他金额点击");
				// This dialog is dismissed after the custom-amount dialog is shown; the selected
				// price is not carried over.
				OtherPriceDialog otherpriceDialog = new OtherPriceDialog(mContext);
				otherpriceDialog.show(mBookId, mIsAuto);
				dismiss();
				break;
			case R.id.tv_reward:
				AnalyticsEvents.onEvent(mContext,
						"D_REWARD_SUPPORT",
						"打赏-打赏支持页打赏按钮点击");
				// The checks run in order: a price must be chosen, then the network must be up,
				// then the account sync decides between rewarding and logging in.
				if (mType == 0) {
					showToast("请选择打赏豆点");
				} else if (!NetworkUtils.isNetworkAvailable(mContext)) {
					showToast("请检查网络");
				} else {
					UserAccountManager accountManager = new UserAccountManager(mContext);
					if (accountManager.syncUserInfo()) {
						reward();
					} else {
						Intent intent = new Intent(mContext, PhoneLoginActivity.class);
						// The cast requires the dialog to have been built with an Activity
						// context.
						ActivityTransition.startActivityAnimated(intent, (Activity) mContext);
					}
					// Dismissed in both branches; a request that was sent still reports through
					// this instance's mHandler.
					dismiss();
				}
				break;
		}
	}

	/**
	 * 点击按钮触发
	 */
	public void showActive(String bookId) {
		mIsAuto = false;
		mBookId = bookId;
		// A user-triggered opening hides the no-hint link.
		mTvNoHint.setVisibility(View.GONE);
		super.show();
	}

	/**
	 * 自动触发
	 */
	public void showAuto(String bookId) {
		AnalyticsEvents.onEvent(mContext,
				"D_DOCUMENT_PASSIVE_COUNT", "打赏-文档预览页被动触发次数");
		mIsAuto = true;
		mBookId = bookId;
		// Only passive openings show the no-hint link.
		mTvNoHint.setVisibility(View.VISIBLE);
		super.show();
	}

	/** toast显示内容 **/
	private void showToast(String content) {
		ToastUtil.show(content);
	}
}
