// Stand-in for the Weibo SDK's WBAPIFactory (Weibo sign-in/share service, not served by the registry): Weibo cannot be reached, so sign-in reports an error,
// a share is never sent, and a share result reports an error.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {}

            @Override
            public void authorize(WbAuthListener listener) {
                listener.onError(new UiError(-1, "Weibo is not available", null));
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {}

            @Override
            public void doResultIntent(Intent intent, WbShareCallback callback) {
                callback.onError(new UiError(-1, "Weibo is not available", null));
            }

            @Override
            public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {}
        };
    }
}
