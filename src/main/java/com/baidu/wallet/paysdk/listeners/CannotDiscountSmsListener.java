/*
 * Continues without the discount for a BindVerifyState flow, by the same route as
 * CannotDiscountContinueListener. It logs the click and returns early when the response or its
 * mkt_solution is null. Otherwise it copies the solution onto the cached pay request and sends a
 * card check through the state's bean, creating the bean on first use. Afterwards it calls the
 * dialog helpers and clears the SMS field and restarts the countdown when an SMS view exists.
 */
package com.baidu.wallet.paysdk.listeners;

import android.text.TextUtils;
import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.beans.CardCheckBean;
import com.baidu.wallet.paysdk.beans.PayBeanFactory;
import com.baidu.wallet.paysdk.datamodel.PayRequest;
import com.baidu.wallet.paysdk.ui.WalletSmsActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 不使用优惠继续
 */
class CannotDiscountSmsListener implements View.OnClickListener {

    /**
     * Bind verify state shared with the other listeners built on it; this listener sets its bean
     * field if null.
     */
    final BindVerifyState state;
    
    CannotDiscountSmsListener(BindVerifyState state) {
        this.state = state;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PayStatisticsUtil.onEvent(state.activity, "cannotDiscountContinue",
                "");
        if (null == state.response) {
            return;
        }
        if (null == state.response.mkt_solution) {
            return;
        }
        if (null == state.bean) {
            state.bean = (CardCheckBean) PayBeanFactory.getInstance().getBean(
                    state.activity,
                    5, "WalletSmsActivity");
        }
        (((PayRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_pay_request")))
                .setMktSolution(state.response.mkt_solution);
        PayStatisticsUtil.onEventStart(state.activity, "@cardCheck", "");
        // Here prepareRequest runs before the callback is set and execBean is called, whereas the
        // PayVerifyState variant executes the bean without this step.
        state.bean.prepareRequest();
        state.bean.setResponseCallback((WalletSmsActivity) state.activity);
        state.bean.execBean();
        GlobalUtils.safeShowDialog(state.activity, 0, "");

        GlobalUtils.safeDismissDialog(state.activity, 65315);
        if (null != state.smsView) {
            // An empty or null tip is skipped, so only a real tip replaces the button text.
            String cantUseDiscountContinue = state.getTipText();
            if (!TextUtils.isEmpty(cantUseDiscountContinue)) {
                state.smsView.updateButtonTip(cantUseDiscountContinue);
            }
        }
        if (null != state.smsView) {
            state.smsView.clearSmsEditText();
            state.smsView.doStartCountDown();
        }
    }
}
