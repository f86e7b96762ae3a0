/*
 * Closes dialog 17 and opens the phone dialer filled with the help number from the
 * "wallet_base_help_phone_no" string resource.
 */
package com.baidu.wallet.paysdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdCheckCallPhoneListener implements View.OnClickListener {
    final PwdCheckActivity activity;

    PwdCheckCallPhoneListener(PwdCheckActivity pwdCheckActivity) {
        this.activity = pwdCheckActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        GlobalUtils.safeDismissDialog(this.activity, 17);
        // ACTION_DIAL only fills the number into the dialer and does not place the call; the URI
        // is "tel:" followed by the resource text.
        this.activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + ResUtils.getString(this.activity.getActivity(), "wallet_base_help_phone_no"))));
    }
}
