/*
 * Loads the user profile ahead of a download purchase and moves both outcomes to the UI thread.
 * Success posts DownloadBuyTask with the profile; failure posts a toast task and drops the error
 * message. The tasks read the activity and account manager from this callback.
 */
package com.pelvetor.bookstore.fragment.preview;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.model3.UserProfile;
import util.AppContext;

public class UserDownloadInfoCallback extends Callback2.SummaryCallback {
    public final PreViewActivity activity;
    public final UserAccountManager userAccountManager;

    public UserDownloadInfoCallback(PreViewActivity a, UserAccountManager account) {
        activity = a;
        userAccountManager = account;
    }

    @Override
    public void onError(String errorMsg) {


        AppContext.runOnUiThread(new DownloadUserInfoErrorTask(this));
    }

    @Override
    public void onFinish(UserProfile data) {


        AppContext.runOnUiThread(new DownloadBuyTask(this, data));
    }
}
