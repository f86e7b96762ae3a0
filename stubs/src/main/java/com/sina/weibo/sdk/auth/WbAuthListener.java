// Stand-in for the Weibo SDK's WbAuthListener (Weibo sign-in/share service, not served by the registry).
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
