/*
 * Lets the user tip a document with a typed amount. The reward button rejects text that is not a
 * number and amounts below 1, then checks the network and login. reward then compares the amount
 * with the stored balance and sends a RewardRequest with type 5. mHandler turns the request's
 * status into success, recharge or failure handling, and the back button rebuilds
 * DocumentRewardDialog in the mode recorded by show.
 */
package com.pelvetor.bookshop.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
 * 其他打赏金额对话框
 */
public class OtherPriceDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set only by show; the book the tip goes to and whether the flow began passively.
	 */
	private String mBookId;
	private boolean mIsAuto;
	private Context mContext;
	private LoadingDialog mLoadDialog;
	private ImageView mIvBack;
	private EditText mEdPrice;
	private Button mBtnReward;
	/**
	 * A no-argument Handler, so messages run on the looper of the thread that built the dialog.
	 * msg.what is the request status: 1 reports success and broadcasts it, 2 opens the recharge
	 * list, and 3 and 4 show a failure toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					AnalyticsEvents.onEvent(mContext,
							"D_REWARD_OTHER_PRICE_SUCCESS",
							"打赏-其它金额页打赏成功");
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
			// Runs for every status, including ones that have no case.
			mLoadDialog.dismiss();
		}
	};

	public OtherPriceDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		setContentView(R.layout.view_document_other_price);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (AppUtils.getLandscapeHeight() * 0.8); // 设置宽度为手机像素的80%
		window.setAttributes(params);
		mContext = context;
		mIvBack = (ImageView) findViewById(R.id.iv_reward_other_back);
		mEdPrice = (EditText) findViewById(R.id.ed_reward_other_price);
		mBtnReward = (Button) findViewById(R.id.btn_reward_other);
		mIvBack.setOnClickListener(this);
		mBtnReward.setOnClickListener(this);
		// Unlike DocumentRewardDialog, an outside touch does not close it, so typed text is not
		// lost by a stray tap.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * 判断豆点是否足够
	 * 
	 * @param price 打赏金额
	 */
	private boolean isDoudianEnough(String price) {
		DocinApplication docinApp = (DocinApplication) mContext.getApplicationContext();
		String s = docinApp.getUserAccountInfoSpUtil().getDocinCoin();
		// The balance is the text before 豆点, e.g. "120豆点" against a price of "150" gives false and
		// leads to the recharge list.
		String num = s.substring(0, s.indexOf("豆点"));
		if (Long.parseLong(num) >= Long.parseLong(price)) {
			return true;
		}
		return false;
	}

	/**
	 * 打赏
	 * 
	 * @param price 打赏金额
	 */
	private void reward(String price) {
		if (isDoudianEnough(price)) {
			mLoadDialog = new LoadingDialog(mContext, "正在打赏...");
			mLoadDialog.setCancelable(false);
			mLoadDialog.show();
			final RewardRequest request = new RewardRequest();
			request.setBookId(mBookId);
			// Type 5 marks a custom amount; the fixed prices use 1 to 4.
			request.setType(5);
			// The text was already parsed in onClick, so this parse succeeds.
			request.setMoney(Long.parseLong(price));
			request.setListener(new RequestListener() {
				@Override
				public void onError(ErrorCode2 errorCode) {

				}

				@Override
				public void onFinish() {
					mHandler.sendMessage(mHandler.obtainMessage(request.getStatus()));
				}
			});
			request.start();
		} else {
			Intent intent = new Intent(mContext, RechargeListActivity.class);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_reward_other_back:
				// A fresh instance, so any price chosen earlier is not restored; only the book id
				// and mode carry over.
				DocumentRewardDialog rewardDialog = new DocumentRewardDialog(mContext);
				if (mIsAuto) {
					rewardDialog.showAuto(mBookId);
				} else {
					rewardDialog.showActive(mBookId);
				}
				dismiss();
				break;
			case R.id.btn_reward_other:
				AnalyticsEvents.onEvent(mContext,
						"D_REWARD_OTHER_PRICE",
						"打赏-其它金额页打赏按钮点击");
				// The text is trimmed before parsing. Text that is not a whole number within a
				// long's range gets the empty field's toast and is cleared.
				String price = mEdPrice.getText().toString().trim();
				if (!TextUtils.isEmpty(price)) {
					long amount;
					try {
						amount = Long.parseLong(price);
					} catch (NumberFormatException e) {
						showToast("请输入豆点");
						mEdPrice.setText("");
						// break leaves the switch and skips the checks below.
						break;
					}
					// Zero and negative values, such as "-5", are refused and the field is
					// cleared.
					if (amount < 1) {
						showToast("请输入大于1豆点");
						mEdPrice.setText("");
					} else if (!NetworkUtils.isNetworkAvailable(mContext)) {
						showToast("请检查网络");
					} else {
						UserAccountManager accountManager = new UserAccountManager(mContext);
						// true leads to reward and false to the login screen; the cast requires an
						// Activity context.
						if (accountManager.syncUserInfo()) {
							reward(price);
						} else {
							Intent intent = new Intent(mContext, PhoneLoginActivity.class);
							ActivityTransition.startActivityAnimated(intent, (Activity) mContext);
						}
						// Closes in both branches; a request that was sent still reports through
						// this dialog's mHandler.
						dismiss();
					}
				} else {
					// Reached for blank or whitespace-only input.
					showToast("请输入豆点");
				}
				break;
		}
	}

	/**
	 * 显示对话框
	 * 
	 * @param mBookId 当前书籍Id
	 * @param mIsAuto 打赏触发方式, true为被动触发，false为主动触发
	 */
	public void show(String mBookId, boolean mIsAuto) {
		// The fields are stored before showing, so the back button and the request use this book
		// and mode.
		this.mBookId = mBookId;
		this.mIsAuto = mIsAuto;
		super.show();
	}

	/** toast显示内容 **/
	private void showToast(String content) {
		ToastUtil.show(content);
	}
}
