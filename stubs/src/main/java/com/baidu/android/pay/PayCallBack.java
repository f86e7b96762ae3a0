// Stand-in for the Baidu wallet's PayCallBack (payment service, not served by the registry).
package com.baidu.android.pay;

public interface PayCallBack {
    void onPayResult(int stateCode, String payDesc);
}
