/*
 * Selects a password-free option. It stores the tapped row's index as the activity's
 * selectedIndex, updates the title bar marker and redraws the options.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PassWordFreeItemListener implements View.OnClickListener {
    final PassWordFreeActivity activity;

    PassWordFreeItemListener(PassWordFreeActivity passWordFreeActivity) {
        this.activity = passWordFreeActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The row's tag must be an Integer; a tag of 2, for example, sets selectedIndex to 2.
        this.activity.selectedIndex = ((Integer) view.getTag()).intValue();
        // The marker call is skipped when the activity has no title bar.
        if (this.activity.titleBar != null) {
            this.activity.titleBar.setRightImgZone2NotifyVisibility(0);
        }
        this.activity.refreshOptions();
    }
}
