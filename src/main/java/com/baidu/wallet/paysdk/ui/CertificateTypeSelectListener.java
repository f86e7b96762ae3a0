/*
 * Applies a certificate type chosen in the picker. It closes the dialog, stores the type on the
 * activity and the controller, and refreshes the ID input area status and the type label. When the
 * form has an ID input that is still enabled, it re-initializes that field's safe keyboard with
 * the root and scroll views and a value from access$6800.
 */
package com.baidu.wallet.paysdk.ui;

import com.baidu.wallet.paysdk.datamodel.GetCardInfoResponse;
import com.baidu.wallet.paysdk.ui.widget.CertificateMenuView;

class CertificateTypeSelectListener implements CertificateMenuView.OnTypeSelectedListener {

    final CertificateTypeClickListener parent;
    
    CertificateTypeSelectListener(CertificateTypeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTypeSelected(
            GetCardInfoResponse.CertificateTypeInfo certificateTypeInfo) {
        // Relies on mCertificateTypeDialog still holding the dialog opened by
        // CertificateTypeClickListener; a null field would throw here.
        parent.activity.mCertificateTypeDialog.dismiss();
        parent.activity.mCertificateTypeInfo = certificateTypeInfo;
        parent.activity.mBindCardController.setCertificateType(certificateTypeInfo);
        // The status is computed from mCertificateTypeInfo, which was assigned just above, so it
        // reflects the new choice.
        parent.activity.mUserInfoView
                .setIdInputAreaStatus(parent.activity.mBindCardController
                        .getIdInputAreaStatus(parent.activity.mCertificateTypeInfo), false);
        parent.activity.mUserInfoView
                .updateCertificateType(certificateTypeInfo);
        if (parent.withIdInput) {
            if (parent.activity.mUserInfoView.getIdEditText().isEnabled()) {
                // The flag array is ordered cvv2, date, mobile, id, protocol, which differs from
                // the parent's constructor order; access$6800 receives it with 3.
                parent.activity.mUserInfoView
                        .getIdEditText()
                        .initSafeKeyBoardParams(parent.activity.mRootView,
                                parent.activity.mScrollView,
                                BindCardImplActivity.access$6800(parent.activity,
                                        3,
                                        new boolean[] { parent.withCvv2Input, parent.withDateInput,
                                                parent.withMobileInput, parent.withIdInput,
                                                parent.withProtocol }),
                                false);
            }
        }
    }
}
