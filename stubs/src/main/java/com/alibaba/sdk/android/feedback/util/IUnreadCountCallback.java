// Stand-in for Alibaba feedback's IUnreadCountCallback (feedback service, not served by the registry).
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int count);

    void onError(int code, String message);
}
