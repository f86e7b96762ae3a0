/*
 * Watches the CVV2 field. It logs clickInputCvv2 on the first edit only, then on every edit
 * refreshes the button state and calls access$7200 with the field and its tip. When exactly three
 * characters are present it calls access$7100.
 */
package com.baidu.wallet.paysdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;

class Cvv2InputWatcher implements TextWatcher {
    
    /**
     * Starts false and is set after the first edit, so the event is logged once per watcher
     * instance.
     */
    boolean reported;

    final BindCardImplActivity activity;
    
    Cvv2InputWatcher(BindCardImplActivity activity) {
        this.activity = activity;
        reported = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 修改按钮状态
        if (!reported) {
            PayStatisticsUtil.onEvent(activity,
                    "clickInputCvv2", "",
                    activity.getStatValues());
            reported = true;
        }
        
        activity.updateButtonState();
        BindCardImplActivity
                .access$7200(activity, activity.mCardInfoView.getCvv2InputView(),
                        activity.mCardInfoView.getCvv2Tip());
        // Only a length of exactly 3 triggers access$7100 with 0 and true; 2 or 4 characters do
        // not.
        String cvv2 = activity.mCardInfoView.getCvv2InputView().getText().toString();
        // 输满自动跳转到下一个输入框
        if (cvv2.length() == 3) {
            BindCardImplActivity.access$7100(activity,
                    activity.mCardInfoView.getCvv2InputView(), 0,
                    true);
        }
    }
}
