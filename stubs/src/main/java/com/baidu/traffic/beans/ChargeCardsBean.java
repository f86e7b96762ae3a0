// Stand-in for the Baidu wallet SDK's ChargeCardsBean (payment service, not served by the registry): a request to the wallet server, which cannot be reached, so no answer ever comes.
package com.baidu.traffic.beans;

public class ChargeCardsBean {
    public void setAccount(String account) {}

    public void setResponseCallback(Object callback) {}

    public void execBean() {}
}
