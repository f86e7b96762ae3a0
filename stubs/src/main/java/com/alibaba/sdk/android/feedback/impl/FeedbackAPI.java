// Stand-in for Alibaba feedback's FeedbackAPI (feedback service, not served by the registry): the feedback server cannot be reached, so the feedback
// screen does not open and the unread count reports an error.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.alibaba.sdk.android.feedback.util.b;

import org.json.JSONObject;

import java.util.concurrent.Callable;

public class FeedbackAPI {
    public static void init(Application application, String appKey) {}

    public static void addErrorCallback(b callback) {}

    public static void addLeaveCallback(Callable callback) {}

    public static void setAppExtInfo(JSONObject info) {}

    public static void openFeedbackActivity() {}

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onError(-1, "feedback service unavailable");
    }
}
