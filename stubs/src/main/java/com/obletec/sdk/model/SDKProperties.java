// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry): the app's client
// id and secret, its channel code and the page the vendor's pages return to.
package com.obletec.sdk.model;

public class SDKProperties {
    private final String clientId;
    private final String clientSecret;
    private final String channelCode;
    private final String redirectUri;

    public SDKProperties(String clientId, String clientSecret, String channelCode, String redirectUri) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.channelCode = channelCode;
        this.redirectUri = redirectUri;
    }

    public String getClientId() {
        return clientId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
