// Stand-in for the Baidu wallet SDK's CertificateTypeDialog (payment service, not served by the registry): the dialog choosing a certificate type.
package com.baidu.wallet.paysdk.ui.widget;

import android.app.Dialog;
import android.view.View;

public class CertificateTypeDialog extends Dialog {
    private CertificateMenuView.OnTypeSelectedListener listener;

    public CertificateTypeDialog(View anchor, Object types) {
        super(anchor.getContext());
    }

    public void setOnTypeSelectedListener(CertificateMenuView.OnTypeSelectedListener listener) {
        this.listener = listener;
    }
}
