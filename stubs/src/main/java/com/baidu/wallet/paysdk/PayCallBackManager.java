// Stand-in for the Baidu wallet SDK's PayCallBackManager (payment service, not served by the registry): it hands the pay result back to the app; no payment is ever made.
package com.baidu.wallet.paysdk;

public class PayCallBackManager {
    public static void callBackClientCancel() {}
}
