/*
 * Continues a read purchase on the UI thread with the loaded profile and the account manager's
 * userAddress, which is read from the field when the task runs.
 */
package com.pelvetor.bookstore.fragment.preview;

import app.model3.UserProfile;

public class ReadBuyTask implements Runnable {
    public final UserInfoCallback callback;
    public final UserProfile userProfile;

    public ReadBuyTask(UserInfoCallback callback, UserProfile userProfile) {
        this.callback = callback;
        this.userProfile = userProfile;
    }

    @Override
    public void run() {
        callback.activity.userReadBuyDocument(userProfile, callback.userAccountManager.userAddress);
    }
}
