/*
 * Returns the chosen sub-bank to whoever started SignChannelListActivity. A click records the
 * row's bank_code in the activity's subBankManager, puts the same code in the result intent under
 * "subbankcode", sets RESULT_OK and finishes the activity.
 */
package com.baidu.wallet.paysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.wallet.paysdk.datamodel.SignBank;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

// on item click.
class BankListItemClickListener implements View.OnClickListener {

    private final SignChannelListActivity.BankListAdapter adapter;
    private final int position;

    BankListItemClickListener(SignChannelListActivity.BankListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The click is ignored when position is not below the current item count (for example
        // position 5 with 5 items) or when the activity has turned clickable off.
        if (position < adapter.items.size() && adapter.activity.clickable) {
            adapter.activity.subBankManager.setSubBankCode(((SignBank) adapter.items
                    .get(position)).bank_code);
            // The activity's launch intent is reused so its extras go back with the result; a new
            // Intent is made only when that is null.
            Intent i = adapter.activity.getIntent();
            if (i == null) {
                i = new Intent();
            }
            i.putExtra("subbankcode", ((SignBank) adapter.items.get(position)).bank_code);
            adapter.activity.setResult(Activity.RESULT_OK, i);
            adapter.activity.finish();
        }
    }

}
