// Stand-in for the Weibo SDK's Oauth2AccessToken (Weibo sign-in/share service, not served by the registry): the stand-in never signs in, so none is ever made.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String accessToken;
    private String uid;
    private String screenName;

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getScreenName() {
        return screenName;
    }
}
