/*
 * Opens the certificate-type picker on the bind-card screen. It hides the safe keyboard of any
 * focused input and dismisses a picker left open. It then builds a new CertificateTypeDialog from
 * the current type and the controller's type list and shows it. The five input flags are stored
 * here for the selection listener to read back when a type is chosen.
 */
package com.baidu.wallet.paysdk.ui;

import android.view.View;

import com.baidu.wallet.base.widget.SafeKeyBoardEditText;
import com.baidu.wallet.paysdk.ui.widget.CertificateTypeDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class CertificateTypeClickListener implements View.OnClickListener {

    /**
     * The flags describe which inputs the form has; onClick does not read them, but
     * CertificateTypeSelectListener reads them through its parent reference.
     */
    final boolean withIdInput;
    
    final boolean withCvv2Input;
    
    final boolean withDateInput;
    
    final boolean withMobileInput;
    
    final boolean withProtocol;

    final BindCardImplActivity activity;
    
    CertificateTypeClickListener(BindCardImplActivity activity,
            boolean withIdInput, boolean withCvv2Input, boolean withDateInput,
            boolean withMobileInput, boolean withProtocol) {
        this.activity = activity;
        this.withIdInput = withIdInput;
        this.withCvv2Input = withCvv2Input;
        this.withDateInput = withDateInput;
        this.withMobileInput = withMobileInput;
        this.withProtocol = withProtocol;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // 证件类型选择界面
        if (activity.getFocusedInputView() != null) {
            // The focused view is cast to SafeKeyBoardEditText, so any input that can hold focus
            // here must be that type.
            activity.mScrollView.dismissKeyBoard((SafeKeyBoardEditText) activity.getFocusedInputView());
        }
        // 如果已有一个已经处于激活状态的dialog，先关闭，避免重复创建多个dialog
        if (null != activity.mCertificateTypeDialog) {
            activity.mCertificateTypeDialog.dismiss();
        }
        // The dialog's entries come from access$7600 given the current mCertificateTypeInfo and
        // the controller's types. The listener set next wraps this object so the selection can
        // reach the flags.
        activity.mCertificateTypeDialog = new CertificateTypeDialog(view,
                BindCardImplActivity.access$7600(activity, activity.mCertificateTypeInfo,
                        activity.mBindCardController.getCertificateTypes()));
        activity.mCertificateTypeDialog
                .setOnTypeSelectedListener(new CertificateTypeSelectListener(this));
        activity.mCertificateTypeDialog.show();
    }
}
