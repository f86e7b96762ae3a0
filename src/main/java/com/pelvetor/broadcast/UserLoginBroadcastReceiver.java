/*
 * Turns login state broadcasts into handler messages: the login success value posts what 110 and
 * the unlogin value posts what 111. Only the key extra is checked, not the action.
 */
package com.pelvetor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class UserLoginBroadcastReceiver extends BroadcastReceiver {
    public static String loginAction = "com.pelvetor.login.action";
    public static String keyExtra = "key";
    public static String loginSuccessValue = "login_success";
    public static String unloginSuccessValue = "unlogin_success";
    public Handler handler;

    public UserLoginBroadcastReceiver(Handler hdl) {
        this.handler = hdl;
    }

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // A missing bundle or key, or any other value, posts nothing.
        String value = bundle.getString(keyExtra);
        if (value == null) {
            return;
        }
        if (value.equals(loginSuccessValue)) {
            // The handler given to the constructor must be non-null, and each matching intent
            // sends exactly one message.
            Message message = handler.obtainMessage();
            message.what = 110;
            handler.sendMessage(message);
        } else if (value.equals(unloginSuccessValue)) {
            Message message = handler.obtainMessage();
            message.what = 111;
            handler.sendMessage(message);
        }
    }
}
