// Stand-in for Umeng push's UmengNotificationClickHandler (push service, not served by the registry).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void launchApp(Context context, UMessage message) {}

    public void dealWithCustomAction(Context context, UMessage message) {}
}
