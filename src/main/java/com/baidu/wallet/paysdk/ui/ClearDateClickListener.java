/*
 * Empties the expiry-date input and moves focus to it when clicked.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ClearDateClickListener implements View.OnClickListener {

    final BindCardImplActivity activity;
    
    ClearDateClickListener(BindCardImplActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.mCardInfoView.getDateInputView().setText("");
        activity.mCardInfoView.getDateInputView().requestFocus();
    }
}
