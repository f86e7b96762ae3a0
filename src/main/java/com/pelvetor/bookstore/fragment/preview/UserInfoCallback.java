/*
 * Loads the user profile ahead of a read purchase. A loaded profile goes to ReadBuyTask, which
 * calls userReadBuyDocument, and a failure posts UserInfoErrorTask; the error message itself is
 * not passed on.
 */
package com.pelvetor.bookstore.fragment.preview;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.model3.UserProfile;
import util.AppContext;

public class UserInfoCallback extends Callback2.SummaryCallback {
    public final PreViewActivity activity;
    public final UserAccountManager userAccountManager;

    public UserInfoCallback(PreViewActivity a, UserAccountManager account) {
        activity = a;
        userAccountManager = account;
    }

    @Override
    public void onError(String errorMsg) {


        AppContext.runOnUiThread(new UserInfoErrorTask(this));
    }

    @Override
    public void onFinish(UserProfile data) {


        AppContext.runOnUiThread(new ReadBuyTask(this, data));
    }
}
