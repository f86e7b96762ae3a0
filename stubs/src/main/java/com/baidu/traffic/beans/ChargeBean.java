// Stand-in for the Baidu wallet SDK's ChargeBean (payment service, not served by the registry): a request to the wallet server, which cannot be reached, so no answer ever comes.
package com.baidu.traffic.beans;

import java.util.Map;

public class ChargeBean {
    public void setChargeParams(Map chargeParams) {}

    public void setResponseCallback(Object callback) {}

    public void execBean() {}
}
