/*
 * Recomputes the bind-card button state whenever the protocol checkbox changes, in either
 * direction, after reporting the change to VdsAgent.
 */
package com.baidu.wallet.paysdk.ui;

import android.widget.CompoundButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ProtocolCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BindCardImplActivity activity;
    
    ProtocolCheckListener(BindCardImplActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        // 修改按钮状态
        activity.updateButtonState();
    }
}
