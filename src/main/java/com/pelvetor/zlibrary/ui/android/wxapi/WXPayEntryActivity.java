/*
 * Receives WeChat Pay results: onCreate and onNewIntent pass the intent to an IWXAPI, which calls
 * back onResp. For pay responses, the error code selects success, failure or cancel handling, each
 * with a toast and calls to the static callbacks in RechargeManager and VipPayHelper. Success also
 * branches on the static DocinApplication.payPurpose to send recharge, monthly or Plus VIP
 * broadcasts, events and callbacks. The activity closes after every response.
 */
package com.pelvetor.zlibrary.ui.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.ui.RechargeManager;
import com.pelvetor.bookshop.charge.wxpay.WXPayCenter;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.hwangjr.rxbus.RxBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import util.Logger2;
import util.ToastUtil;

import app.vip.VipConstants;

import app.vippay.VipPayHelper;

import app.statistics.AnalyticsEvents;

/**
 * @Description: 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	public static final String TAG = "WXPay";
	
	/**
	 * These match WeChat's BaseResp.ErrCode values for user cancel, general error and OK.
	 */
	public static final int PAY_CANCEL = -2;
	public static final int PAY_ERROR = -1;
	public static final int PAY_SUCCESS = 0;
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(this.getIntent(), this);
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        // Reuses the api built in onCreate, so onCreate must have run first.
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
		Logger2.log(TAG, "WXPayEntryActivity, request = " + req.toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name matches the onPageStart call in onResume, so the two bracket the visible
		// time.
		MobclickAgent.onPageEnd("WXPayEntryActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WXPayEntryActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onResp(BaseResp resp) {
		
		Logger2.log(TAG, "WXPayEntryActivity, ErrCode = " + resp.errCode);
		// Responses that are not of the pay type skip straight to finish.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){  

			// Any code other than these three gets no handling beyond closing.
			switch (resp.errCode) {
			
			case PAY_SUCCESS: //支付成功
				AnalyticsEvents.onEvent(this, "Zhuan_ChongZhiChengGongCiShu", "微信支付");
				ThirdPayHelper.PayPurpose purpose = DocinApplication.payPurpose;
				// With no purpose recorded, a success only logs the analytics event, with no
				// toast, broadcast or callback.
				if (purpose != null) {
					if (purpose == ThirdPayHelper.PayPurpose.BuyDocin) {
						ToastUtil.showText("充值成功");
						UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(WXPayEntryActivity.this);
						if (RechargeManager.sWXpayCallback != null) {
							RechargeManager.sWXpayCallback.onWXpaySuccess();
						}
					} else if (purpose == ThirdPayHelper.PayPurpose.BuyMonth) {
						ToastUtil.showText("充值成功");
						UserRechargeBroadcastReceiver.sendBuyMonthBroadcast(WXPayEntryActivity.this);
					}else if (purpose == ThirdPayHelper.PayPurpose.BuyPlusVip) {
						// The event name depends on whether openStatusLabel matches the open or
						// the renew label. If neither matches, no event is sent, but the bus post
						// and callback still run.
						if(VipConstants.openLabel.equals(VipConstants.openStatusLabel)){
													AnalyticsEvents.onEvent(WXPayEntryActivity.this,
															"Y_PlusVip_Buy_Start_Success", "Plus开通页-开通成功");
											}else if (VipConstants.renewLabel.equals(VipConstants.openStatusLabel)) {
													AnalyticsEvents.onEvent(WXPayEntryActivity.this,
															"Y_PlusVip_Renew_Success", "Plus续费页-续费成功");
											}
											RxBus.get().post("PLUS_VIP_BUY_SUCCESS_INIT", 0);
											if (VipPayHelper.wxPayCallback != null) {
												VipPayHelper.wxPayCallback.onWXpaySuccess();
											}
										}
					// Sent for every non-null purpose, after the purpose-specific work.
					UserRechargeBroadcastReceiver.sendPaySuccessBroadcast(WXPayEntryActivity.this);
				}
				break;
			case PAY_ERROR: //支付失败
				ToastUtil.showText("充值失败");

				// Unlike success, failure and cancel notify both callbacks whatever the purpose.
				if(RechargeManager.sWXpayCallback!=null){
					RechargeManager.sWXpayCallback.onWXpayFail();
				}

				if(VipPayHelper.wxPayCallback!=null){
					VipPayHelper.wxPayCallback.onWXpayFail();
				}

				break;
			case PAY_CANCEL: //支付取消
				ToastUtil.showText("充值取消");

				if(RechargeManager.sWXpayCallback!=null){
					RechargeManager.sWXpayCallback.onWXpayCancel();
				}

				if(VipPayHelper.wxPayCallback!=null){
					VipPayHelper.wxPayCallback.onWXpayCancel();
				}

				break;
			}
		}
		finish();
	}
}
