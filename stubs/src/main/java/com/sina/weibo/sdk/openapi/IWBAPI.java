// Stand-in for the Weibo SDK's IWBAPI (Weibo sign-in/share service, not served by the registry).
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    void authorize(WbAuthListener listener);

    void authorizeCallback(int requestCode, int resultCode, Intent data);

    void doResultIntent(Intent intent, WbShareCallback callback);

    void shareMessage(WeiboMultiMessage message, boolean clientOnly);
}
