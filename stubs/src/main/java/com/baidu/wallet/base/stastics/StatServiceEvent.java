// Stand-in for the Baidu wallet SDK's StatServiceEvent (payment service, not served by the registry) (analytics event names).
package com.baidu.wallet.base.stastics;

public class StatServiceEvent {
    public static final String EVENT_AuthorizePay_AddCard = "authorizePayAddCard";
}
