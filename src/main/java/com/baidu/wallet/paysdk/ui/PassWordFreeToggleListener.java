/*
 * Flips the password-free switch. Turning it off hides the option list, its tip and the divider.
 * Turning it on shows them, resets the selection to -1 and redraws the options. In both cases the
 * title bar marker is updated first when a title bar exists.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.ResUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PassWordFreeToggleListener implements View.OnClickListener {
    final PassWordFreeActivity activity;

    PassWordFreeToggleListener(PassWordFreeActivity passWordFreeActivity) {
        this.activity = passWordFreeActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (this.activity.titleBar != null) {
            this.activity.titleBar.setRightImgZone2NotifyVisibility(0);
        }
        // The current selected state decides the branch, and each branch then writes the opposite
        // state.
        if (this.activity.switchView.isSelected()) {
            this.activity.optionListView.setVisibility(View.GONE);
            this.activity.optionTipView.setVisibility(View.GONE);
            this.activity.findViewById(ResUtils.id(this.activity.context, "face_layout_divier")).setVisibility(View.GONE);
            this.activity.switchView.setSelected(false);
            return;
        }
        this.activity.optionListView.setVisibility(View.VISIBLE);
        this.activity.optionTipView.setVisibility(View.VISIBLE);
        this.activity.findViewById(ResUtils.id(this.activity.context, "face_layout_divier")).setVisibility(View.VISIBLE);
        this.activity.switchView.setSelected(true);
        // Clears any choice made earlier through PassWordFreeItemListener before refreshOptions
        // redraws the list.
        this.activity.selectedIndex = -1;
        this.activity.refreshOptions();
    }
}
