/*
 * Empties the CVV2 input and moves focus to it when clicked.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ClearCvv2ClickListener implements View.OnClickListener {

    final BindCardImplActivity activity;
    
    ClearCvv2ClickListener(BindCardImplActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.mCardInfoView.getCvv2InputView().setText("");
        activity.mCardInfoView.getCvv2InputView().requestFocus();
    }
}
