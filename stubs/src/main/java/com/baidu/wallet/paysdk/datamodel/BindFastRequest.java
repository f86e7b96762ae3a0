// Stand-in for the Baidu wallet SDK's BindFastRequest (payment service, not served by the registry): a request to bind a card.
package com.baidu.wallet.paysdk.datamodel;

public class BindFastRequest {
    public String getRequestId() {
        return "key_bind_fast_request";
    }
}
