// Stand-in for the Baidu wallet SDK's GetCardInfoResponse (payment service, not served by the registry): card information.
package com.baidu.wallet.paysdk.datamodel;

public class GetCardInfoResponse {
    public static class CertificateTypeInfo {
    }
}
