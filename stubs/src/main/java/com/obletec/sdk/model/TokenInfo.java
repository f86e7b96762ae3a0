// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry): the access token the service hands out.
package com.obletec.sdk.model;

import java.io.Serializable;

public class TokenInfo implements Serializable {
    private String tokenId;
    private String expiresIn;

    public String getTokenId() {
        return tokenId;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
