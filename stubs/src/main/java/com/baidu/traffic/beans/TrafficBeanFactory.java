// Stand-in for the Baidu wallet SDK's TrafficBeanFactory (payment service, not served by the registry): makes the traffic requests.
package com.baidu.traffic.beans;

import android.content.Context;

public class TrafficBeanFactory {
    private static final TrafficBeanFactory INSTANCE = new TrafficBeanFactory();

    public static TrafficBeanFactory getInstance() {
        return INSTANCE;
    }

    public Object getBean(Context context, int id, String tag) {
        return id == 49409 ? new ChargeBean() : new ChargeCardsBean();
    }
}
