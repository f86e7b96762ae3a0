/*
 * Watches the mobile number field. It logs clickInputMobileNo on the first edit only, then on
 * every edit refreshes the button state and calls access$7200 with the mobile field and its tip.
 */
package com.baidu.wallet.paysdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;

class MobileInputWatcher implements TextWatcher {
    
    private boolean reported;

    final BindCardImplActivity activity;
    
    MobileInputWatcher(BindCardImplActivity activity) {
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
                    "clickInputMobileNo", "",
                    activity.getStatValues());
            reported = true;
        }
        
        // Runs on every edit, including the first, so the button always reflects the current text.
        activity.updateButtonState();
        BindCardImplActivity.access$7200(activity,
                activity.mUserInfoView.getMobileEditText(), activity.mUserInfoView.getMobileTip());
    }
}
