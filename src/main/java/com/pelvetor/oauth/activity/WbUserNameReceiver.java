/*
 * Passes the Weibo user name carried by a broadcast on to a listener, acting only on the user-name
 * action defined by WeiboUserNameFetcher.
 */
package com.pelvetor.oauth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.share.WeiboUserNameFetcher;

public class WbUserNameReceiver extends BroadcastReceiver{
    public UserNameListener listener;

    public WbUserNameReceiver(UserNameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the name comes from the userName extra and is null if the
        // extra is absent.
        if (TextUtils.equals(intent.getAction(), WeiboUserNameFetcher.USER_NAME_ACTION)) {
            if (listener != null) {
                listener.onUserName(intent.getStringExtra("userName"));
            }
        }
    }

    public interface UserNameListener {
        public void onUserName(String userName);
    }

}
