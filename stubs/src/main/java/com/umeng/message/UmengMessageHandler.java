// Stand-in for Umeng push's UmengMessageHandler (push service, not served by the registry).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithNotificationMessage(Context context, UMessage message) {}
}
