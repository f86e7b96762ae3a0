/*
 * Close button of LightappBrowseActivity: logs "Light_App_Close", hides the keyboard and finishes
 * the activity directly.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class LightappCloseListener implements View.OnClickListener {
    final LightappBrowseActivity activity;

    LightappCloseListener(LightappBrowseActivity lightappBrowseActivity) {
        this.activity = lightappBrowseActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        PayStatisticsUtil.onEvent(this.activity.getActivity(), "Light_App_Close", "", "");
        GlobalUtils.hideKeyboard(this.activity.getActivity());
        // finish() skips onBackPressed, unlike LightappBackListener, so any back handling in the
        // activity is bypassed.
        this.activity.finish();
    }
}
