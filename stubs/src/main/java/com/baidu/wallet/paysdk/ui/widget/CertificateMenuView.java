// Stand-in for the Baidu wallet SDK's CertificateMenuView (payment service, not served by the registry): the list of certificate types.
package com.baidu.wallet.paysdk.ui.widget;

import com.baidu.wallet.paysdk.datamodel.GetCardInfoResponse;

public class CertificateMenuView {
    public interface OnTypeSelectedListener {
        void onTypeSelected(GetCardInfoResponse.CertificateTypeInfo info);
    }
}
