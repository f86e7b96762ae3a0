/*
 * Empties whatever TextView was given at construction and gives it focus when clicked.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ClearTextClickListener implements View.OnClickListener {

    final BindCardImplActivity activity;
    
    final TextView textView;
    
    ClearTextClickListener(BindCardImplActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        textView.setText("");
        textView.requestFocus();
    }
}
