/*
 * Watches the ID number field. It logs clickInputIdCard on the first edit only, then on every edit
 * refreshes the button state and calls access$7200 with the ID field and its tip.
 */
package com.baidu.wallet.paysdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;

class IdCardInputWatcher implements TextWatcher {
    
    /**
     * Set to true after the first logged edit, so later edits skip the statistics call.
     */
    private boolean reported;

    final BindCardImplActivity activity;
    
    IdCardInputWatcher(BindCardImplActivity activity) {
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
        if (!reported) {
            PayStatisticsUtil.onEvent(activity,
                    "clickInputIdCard", "",
                    activity.getStatValues());
            reported = true;
        }
        String idContent = activity.mUserInfoView.getIdEditText().getText().toString();
        activity.updateButtonState();
        BindCardImplActivity.access$7200(activity,
                activity.mUserInfoView.getIdEditText(), activity.mUserInfoView.getIdTip());
    }
}
