/*
 * Hands a bind flow over to the card-info update. It logs the click, builds and caches a
 * BindFastRequest, calls safeDismissDialog with 65316, and passes the activity and the state's
 * response to PayController.updateCardInfoPay. The activity then finishes without animation.
 */
package com.baidu.wallet.paysdk.listeners;

import android.view.View;

import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.datamodel.BindFastRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Update card info
 */
class UpdateCardInfoBindListener implements View.OnClickListener {
	
	final BindVerifyState state;
	
	UpdateCardInfoBindListener(BindVerifyState state) {
		this.state = state;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		PayStatisticsUtil.onEvent(state.activity, "updateCardinfoContinue", "");

		// A fresh request is cached under its own request id before updateCardInfoPay is called.
		// mBindFrom is set to 2.
		BindFastRequest bindFastRequest = new BindFastRequest();
		bindFastRequest.mBindFrom = 2;
		// The bound card is copied only when state.card exists; otherwise mBondCard keeps its
		// default.
		if (null != state.card) {
			bindFastRequest.mBondCard = state.card.mBondCard;
		}
		BeanRequestCache.getInstance().addBeanRequestToCache(bindFastRequest.getRequestId(), bindFastRequest);
		// 更新卡信息
		GlobalUtils.safeDismissDialog(state.activity, 65316);
		PayController.getInstance().updateCardInfoPay(state.activity, state.response);
		// 流程直接finish
		state.activity.finishWithoutAnim();
	}
}
