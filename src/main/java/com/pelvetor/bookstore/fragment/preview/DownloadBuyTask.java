/*
 * Continues the download purchase on the UI thread once the user profile has loaded, handing the
 * profile and the account manager's userAddress to the activity.
 */
package com.pelvetor.bookstore.fragment.preview;

import app.model3.UserProfile;

public class DownloadBuyTask implements Runnable {
    public final UserDownloadInfoCallback callback;
    public final UserProfile userProfile;

    public DownloadBuyTask(UserDownloadInfoCallback callback, UserProfile data) {
        this.callback = callback;
        userProfile = data;
    }

    @Override
    public void run() {
        callback.activity.userDownloadBuyDocument(userProfile, callback.userAccountManager.userAddress);
    }
}
