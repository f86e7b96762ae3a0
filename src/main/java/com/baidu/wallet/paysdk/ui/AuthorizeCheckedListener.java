/*
 * Copies a compound button's checked state into AuthorizeActivity.checked and then asks the
 * activity to redraw through refreshViews.
 */
package com.baidu.wallet.paysdk.ui;

import android.widget.CompoundButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class AuthorizeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AuthorizeActivity activity;

    AuthorizeCheckedListener(AuthorizeActivity authorizeActivity) {
        this.activity = authorizeActivity;
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, compoundButton, isChecked);
        // Both branches set the flag before calling refreshViews, so refreshViews always sees the
        // new value, and the flag always ends up equal to isChecked.
        if (isChecked) {
            this.activity.checked = true;
            this.activity.refreshViews();
            return;
        }
        this.activity.checked = false;
        this.activity.refreshViews();
    }
}
