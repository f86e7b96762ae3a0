/*
 * Receives callbacks from the DingTalk share SDK. onCreate builds the API with
 * DingTalkShare.appKey and hands it the launching intent, and the SDK answers through onResp,
 * which shows an authorization or share outcome and closes the activity. onDestroy unregisters the
 * app once.
 */
package com.pelvetor.zlibrary.ui.android.ddshare;

import android.app.Activity;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import app.share.DingTalkShare;

import util.ToastUtil;

public class DDShareActivity extends Activity implements IDDAPIEventHandler{

	private IDDShareApi mIDDShareApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mIDDShareApi = DDShareApiFactory.createDDShareApi(this, DingTalkShare.appKey, false);
			mIDDShareApi.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mIDDShareApi != null) {
				mIDDShareApi.unregisterApp();
				mIDDShareApi = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int errCode = resp.mErrCode;
		// Only responses of type 100 that are also SendAuth.Resp count as authorization results;
		// any other response is reported as a share. In both branches 0 means success, -2 means
		// cancel and any other code means failure.
		if (resp.getType() == 100 && resp instanceof SendAuth.Resp) { // 授权结果
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			switch (errCode) {
			case 0:
				ToastUtil.showText("授权成功");
				break;
			case -2:
				ToastUtil.showText("授权取消");
				break;
			default:
				ToastUtil.showText("授权异常");
				break;
			}
		} else { // 分享结果
			switch (errCode) {
			case 0:
				ToastUtil.showText("分享成功");
				break;
			case -2:
				ToastUtil.showText("分享取消");
				break;
			default:
				ToastUtil.showText("分享失败");
				break;
			}
		}
		// The activity closes after every response, so it lives only for one callback.
		finish();
	}

}
