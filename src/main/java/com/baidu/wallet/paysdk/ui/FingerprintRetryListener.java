/*
 * Retries loading user info. It closes dialog 50, then builds a UserInfoBean request through
 * PayBeanFactory with FingerprintSwitchActivity as the response callback. It then starts the
 * request and shows dialog id -1 with an empty message, and the activity receives the outcome
 * through its callback.
 */
package com.baidu.wallet.paysdk.ui;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.paysdk.beans.PayBeanFactory;
import com.baidu.wallet.paysdk.beans.UserInfoBean;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class FingerprintRetryListener implements View.OnClickListener {
    final FingerprintSwitchActivity activity;

    FingerprintRetryListener(FingerprintSwitchActivity fingerprintSwitchActivity) {
        this.activity = fingerprintSwitchActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        GlobalUtils.safeDismissDialog(this.activity, 50);
        PayBeanFactory instance = PayBeanFactory.getInstance();
        Context context = this.activity.getActivity();
        // Bean type 6 tagged with the activity's BEAN_TAG is cast to UserInfoBean, so the factory
        // must return that class for 6.
        UserInfoBean userInfoBean = (UserInfoBean) instance.getBean(context, 6, FingerprintSwitchActivity.BEAN_TAG);
        // The callback is attached before execBean, so the response is routed to the activity.
        userInfoBean.setResponseCallback(this.activity);
        userInfoBean.execBean();
        GlobalUtils.safeShowDialog(this.activity, -1, "");
    }
}
