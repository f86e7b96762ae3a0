/*
 * Completes a successful user-info sync on the UI thread. In refresh mode it only posts
 * BUY_PLUS_VIP_SUCCESS on RxBus. Otherwise it hides the spinner and copies the message id onto the
 * loaded products. It then builds the adapter on the first pass or refreshes it later, and shows
 * the buy button and pay bar before starting the countdown.
 */
package com.pelvetor.bookshop.plusvip.activity;

import android.view.View;

import com.pelvetor.bookshop.plusvip.adapter.BSPlusVipProductsAdapter;
import com.hwangjr.rxbus.RxBus;

public class UserStateSuccessRunnable implements Runnable {

    public final UserStateCallback callback;

    public UserStateSuccessRunnable(UserStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        //获取用户信息成功
        if (callback.refresh) {
            //获取用户信息，已经是VIP
            RxBus.get().post("BUY_PLUS_VIP_SUCCESS", Integer.valueOf(0));
        } else {
            //更新Adapter
            callback.activity.progress.setVisibility(View.INVISIBLE);
            // With no products loaded, only the spinner is hidden, and the buy button and pay bar
            // stay invisible.
            if (callback.activity.products != null) {
                callback.activity.products.msgId = callback.activity.msgId;
                // On first creation it wires product selection to refresh the pay bar and, for
                // members, loads the member details.
                if (callback.activity.adapter == null) {
                    callback.activity.adapter = new BSPlusVipProductsAdapter(callback.activity,
                            callback.activity.products, callback.userAccount, callback.activity.tvOpenPlusVip, callback.activity.tvOpenPlusCorner);
                    callback.activity.lvMainContent.setAdapter(callback.activity.adapter);
                    callback.activity.adapter.setOnPlusVipProductSelectListener(new ProductSelectListener(UserStateSuccessRunnable.this));
                    if (callback.activity.products.isPlusVip()) {
                        //Plus会员，加载会员信息
                        callback.activity.getPlusMemberInfo();
                    }
                } else {
                    callback.activity.adapter.notifyDataSetChanged();
                }
                callback.activity.tvOpenPlusVip.setVisibility(View.VISIBLE);
                callback.activity.rl_select_pay_option.setVisibility(View.VISIBLE);

                //启动倒计时
                callback.activity.startTimerWork();
            }

        }
    }
}
