// Stand-in for the Baidu wallet SDK's UserInfoBean (payment service, not served by the registry): a request to the wallet server, which cannot be reached, so no answer ever comes.
package com.baidu.wallet.paysdk.beans;

public class UserInfoBean {
    public void setResponseCallback(Object callback) {}

    public void execBean() {}
}
