/*
 * Add-card button of the bound card list. If PayDataCache reports that more cards may be bound, it
 * calls addBindCard on the owner's activity; otherwise it shows the ebpay_bank_count_beyond toast.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;
import com.baidu.wallet.paysdk.storage.PayDataCache;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * add bind card listener.
 */
class SelectBindCardAddCardListener implements View.OnClickListener {

    private final SelectBindCardActivity.SelectBindCardOwner owner;

    SelectBindCardAddCardListener(SelectBindCardActivity.SelectBindCardOwner owner) {
        this.owner = owner;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PayDataCache.getInstance().getPayResponse();
        if (!PayDataCache.getInstance().enableAddBondCards()) {
            // Both the toast and its text use the activity reached through the SelectBindCardOwner
            // wrapper as their context.
            GlobalUtils.toast(owner.activity.getActivity(),
                    ResUtils.getString(owner.activity.getActivity(), "ebpay_bank_count_beyond"));

        } else {
            owner.activity.addBindCard();
        }
    }

};
