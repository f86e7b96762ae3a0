/*
 * Finishes logout on the UI thread. When a network is present, it registers the device token for
 * notifications with "0". It then broadcasts the logout to the shelf and login listeners and ends
 * according to the flags from LogoutTask.
 */
package com.pelvetor.bookshop.home;

import android.content.Intent;

import com.pelvetor.broadcast.UserLoginBroadcastReceiver;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.hwangjr.rxbus.RxBus;

import app.bookstore.api.BookStoreApi;
import app.cloud.CloudSettings;
import app.push.DeviceTokenStore;
import util.Logger2;

public class PostLogoutTask implements Runnable {

    public final LogoutTask task;

    public PostLogoutTask(LogoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A network type of 0 skips the registration.
        if (CloudSettings.getNetworkType(task.fragment.activity) != 0) {
            String deviceToken = DeviceTokenStore.getDeviceToken();
            BookStoreApi.getInstance().registerNotification(new LogoutCallback(this), deviceToken, "0");
        }

        Intent intent = new Intent(DocinShelfFragment.USER_LOGOUT_ACTION);
        task.fragment.activity.sendBroadcast(intent);

        Intent intent4 = new Intent(UserLoginBroadcastReceiver.loginAction);
        intent4.putExtra(UserLoginBroadcastReceiver.keyExtra, UserLoginBroadcastReceiver.unloginSuccessValue);
        task.fragment.activity.sendBroadcast(intent4);

        // fromBrowser is checked first, so with both flags set no login screen opens. Every branch
        // dismisses the dialog, which also resets the header to logged-out.
        if (task.fromBrowser) {
            RxBus.get().post("com.pelvetor.newshelf.openin.autologin.RECEIVER", 0);
            task.fragment.dismissLogoutDialog();
        } else if (task.userInfoError) {
            Logger2.log("loginerror", "isUserInfoError");
            Intent intent5 = new Intent(task.fragment.activity, PhoneLoginActivity.class);
            task.fragment.activity.startActivity(intent5);
            task.fragment.dismissLogoutDialog();
        } else {
            task.fragment.dismissLogoutDialog();
        }

    }
}
