/*
 * Receives a user-info load result and moves to the UI thread. Success runs
 * UserStateSuccessRunnable, and an error shows the network-error state through NetErrorRunnable
 * only for a first load, so refresh-mode errors are silent. The fields carry the activity, mode
 * and account to those runnables.
 */
package com.pelvetor.bookshop.plusvip.activity;

import app.account.UserAccountManager;
import app.model3.UserProfile;
import app.bookstore.api.Callback2;
import util.AppContext;

public class UserStateCallback extends Callback2.SummaryCallback {
    public final PlusVipProductsActivity activity;
    public final boolean refresh;
    public final UserAccountManager userAccount;

    public UserStateCallback(PlusVipProductsActivity activity, boolean refresh, UserAccountManager userAccount) {
        this.activity = activity;
        this.refresh = refresh;
        this.userAccount = userAccount;
    }

    @Override
    public void onFinish(UserProfile object) {
        AppContext.runOnUiThread(new UserStateSuccessRunnable(UserStateCallback.this));
    }

    @Override
    public void onError(String msg) {
        if (!refresh) {
            AppContext.runOnUiThread(new NetErrorRunnable(this));
        }
    }
}
