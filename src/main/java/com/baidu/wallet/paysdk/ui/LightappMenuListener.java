/*
 * Shows LightappBrowseActivity's menu dialog when the bound view is clicked.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class LightappMenuListener implements View.OnClickListener {
    final LightappBrowseActivity activity;

    LightappMenuListener(LightappBrowseActivity lightappBrowseActivity) {
        this.activity = lightappBrowseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // menuDialog must already exist when this runs; a null field throws here.
        this.activity.menuDialog.show();
    }
}
