/*
 * Selects a card row in the bank card dialog only when that row's state is the string "1"; clicks
 * on any other row are ignored.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * on item click listener.
 */
class BankCardDialogItemListener implements View.OnClickListener {

    private final BankCardDialog dialog;
    private final int index;

    BankCardDialogItemListener(BankCardDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // index must lie within dialog.cards. Calling equals on the literal makes a null state
        // count as not selectable.
        if ("1".equals(((BankCardDialog.CardItem) dialog.cards.get(index)).state)) {
            // canDismiss is cleared before selectCard and dismiss, so any dismiss handling that
            // reads it sees the selection case.
            dialog.canDismiss = false;
            dialog.selectCard(index);
            dialog.dismiss();
        }
    }

}
