/*
 * Back button of LightappBrowseActivity: hides the soft keyboard and then delegates to the
 * activity's onBackPressed.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class LightappBackListener implements View.OnClickListener {
    final LightappBrowseActivity activity;

    LightappBackListener(LightappBrowseActivity lightappBrowseActivity) {
        this.activity = lightappBrowseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The keyboard is hidden first, before the back handling can leave the screen.
        GlobalUtils.hideKeyboard(this.activity.getActivity());
        this.activity.onBackPressed();
    }
}
