/*
 * Marks a bound card row as selected. It stores the row position in the activity, redraws the list
 * and then opens the filter popup for that position.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SelectBindCardItemClickListener implements View.OnClickListener {

    private final SelectBindCardActivity.BindCardAdapter cardAdapter;
    private final int position;

    SelectBindCardItemClickListener(SelectBindCardActivity.BindCardAdapter cardAdapter, int position) {
        this.cardAdapter = cardAdapter;
        this.position = position;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        cardAdapter.activity.selectedPosition = position;
        // notifyDataSetChanged rebinds every row, so both the previously selected row and the new
        // one are redrawn before the popup opens.
        cardAdapter.activity.bindCardAdapter.notifyDataSetChanged();
        cardAdapter.activity.popupFilterCard(cardAdapter.activity.selectedPosition);

    }

}
