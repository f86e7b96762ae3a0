/*
 * Handles taps on the fingerprint switch. If the switch is selected, it stays selected and dialog
 * 12 is shown, which FingerprintDialogDismissListener and FingerprintUnregisterListener close.
 * Otherwise the listener logs a register event, deselects the switch and hides the face section.
 * It then either starts FidoAndroid registration, reporting to FingerprintRegisterCallback, or
 * shows dialog 50 when no password exists.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;
import com.baidu.wallet.fido.fingerprint.FidoAndroid;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class FingerprintToggleListener implements View.OnClickListener {
    final FingerprintSwitchActivity activity;

    FingerprintToggleListener(FingerprintSwitchActivity fingerprintSwitchActivity) {
        this.activity = fingerprintSwitchActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The switch's selected state is read before any change, so it decides the branch.
        if (this.activity.switchView.isSelected()) {
            this.activity.switchView.setSelected(true);
            this.activity.showDialog(12);
            return;
        }
        PayStatisticsUtil.onEvent(this.activity.getActivity(), FidoAndroid.STAT_FP_REGISTER, "");
        this.activity.switchView.setSelected(false);
        this.activity.faceLayout.setVisibility(View.GONE);
        // The divider is looked up by the resource name "face_layout_divier" and hidden together
        // with faceLayout.
        this.activity.findViewById(ResUtils.id(this.activity.context, "face_layout_divier")).setVisibility(View.GONE);
        if (FidoAndroid.getInstance().hasPwd()) {
            // Stores on the activity whether fingerprints are enrolled, before registration
            // begins.
            this.activity.fingerprintsEnrolled = FidoAndroid.getInstance().hasEnrolledFingerprints(this.activity.getActivity());
            FidoAndroid.getInstance().register(this.activity, new FingerprintRegisterCallback(this));
            return;
        }
        // Taken when hasPwd is false; no registration is started.
        GlobalUtils.safeShowDialog(this.activity, 50, "");
    }
}
