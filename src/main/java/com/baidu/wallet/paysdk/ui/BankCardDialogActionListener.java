/*
 * Handles the action button of the bank card dialog by picking one of four paths from two flags
 * fixed at construction: whether another card may be added and whether the user is authorized.
 * When adding is allowed, it starts either authorized card binding or plain card binding with a
 * callback. When it is not, it shows one of two overflow toasts.
 */
package com.baidu.wallet.paysdk.ui;

import android.os.Handler;
import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.base.stastics.StatServiceEvent;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;
import com.baidu.wallet.paysdk.api.BaiduPay;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * on dialog action listener.
 */
class BankCardDialogActionListener implements View.OnClickListener {

    private final BankCardDialog dialog;
    private final boolean canAddCard;
    private final boolean authorized;

    BankCardDialogActionListener(BankCardDialog dialog, boolean canAddCard,
                                 boolean authorized) {
        this.dialog = dialog;
        this.canAddCard = canAddCard;
        this.authorized = authorized;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (canAddCard) {
            if (authorized) {
                BaiduPay.getInstance().bindCardAuth(dialog.context);
                // new Handler() binds to the looper of the calling thread, here the click thread.
                // BankCardDialogAuthRunnable, which holds this listener, runs 300 ms after
                // bindCardAuth has been started.
                new Handler().postDelayed(new BankCardDialogAuthRunnable(this), 300);
                PayStatisticsUtil.onEvent(dialog.context, StatServiceEvent.EVENT_AuthorizePay_AddCard, "", "");

            } else {
                // Without authorization the binding result comes back through
                // BankCardDialogBindCardCallback, which is given this listener.
                BaiduPay.getInstance().doBindCard(dialog.context, new BankCardDialogBindCardCallback(this));
            }
        } else {
            // Card limit reached: the toast key depends only on authorized, with tips2 for
            // authorized users and the plain key otherwise.
            if (authorized) {
                GlobalUtils.toast(dialog.context, ResUtils.getString(
                        dialog.context, "ebpay_bankcard_overflow_tips2"));
            } else {
                GlobalUtils.toast(dialog.context, ResUtils.getString(
                        dialog.context, "ebpay_bankcard_overflow_tips"));
            }
        }
    }

}
