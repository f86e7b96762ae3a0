/*
 * Hides the selection screen's popupView by setting it GONE, so it takes no layout space; the
 * selection itself does not change.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * hide the popup view.
 */
class SelectBindCardHideListener implements View.OnClickListener {

    private final SelectBindCardActivity activity;

    SelectBindCardHideListener(SelectBindCardActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.popupView.setVisibility(View.GONE);
    }

}
