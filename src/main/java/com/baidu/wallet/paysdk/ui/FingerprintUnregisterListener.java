/*
 * Confirms fingerprint removal. It logs an unregister event, closes dialog 12, and hides the face
 * section and its divider. It then asks FidoAndroid to unregister, with the result delivered to
 * FingerprintUnregisterCallback.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;
import com.baidu.wallet.fido.fingerprint.FidoAndroid;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class FingerprintUnregisterListener implements View.OnClickListener {
    final FingerprintSwitchActivity activity;

    FingerprintUnregisterListener(FingerprintSwitchActivity fingerprintSwitchActivity) {
        this.activity = fingerprintSwitchActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        PayStatisticsUtil.onEvent(this.activity.getActivity(), FidoAndroid.STAT_FP_UNREGISTER, "");
        // The dialog is closed and the layout hidden before the unregister call, so these UI
        // changes happen whatever the outcome.
        GlobalUtils.safeDismissDialog(this.activity, 12);
        this.activity.faceLayout.setVisibility(View.GONE);
        this.activity.findViewById(ResUtils.id(this.activity.context, "face_layout_divier")).setVisibility(View.GONE);
        // The callback receives this listener and reaches the activity through its activity field.
        FidoAndroid.getInstance().unregister(this.activity, new FingerprintUnregisterCallback(this));
    }
}
