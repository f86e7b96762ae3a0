// Stand-in for the Weibo SDK's WbShareCallback (Weibo sign-in/share service, not served by the registry).
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
