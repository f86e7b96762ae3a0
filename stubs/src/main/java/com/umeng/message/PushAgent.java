// Stand-in for Umeng push's PushAgent (push service, not served by the registry): no push server is reached,
// so registration reports failure and no message ever arrives.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "push service unavailable");
        }
    }

    public void onAppStart() {}
    public void enable() {}
    public void disable() {}
    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {}
    public void setMessageHandler(UmengMessageHandler handler) {}
    public void setDisplayNotificationNumber(int number) {}
    public void setMuteDurationSeconds(int seconds) {}
}
