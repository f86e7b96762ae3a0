/*
 * Receives the count result of the notification registration that PostLogoutTask makes during
 * logout, logs its status, and does nothing on error.
 */
package com.pelvetor.bookshop.home;

import app.bookstore.api.Callback2;
import util.Logger2;

public class LogoutCallback extends Callback2.CountCallback {

    public final PostLogoutTask task;

    public LogoutCallback(PostLogoutTask task) {
        this.task = task;
    }

    @Override
    public void onCount(int status) {
        Logger2.log("logout", "status: " + status);
    }

    @Override
    public void onError(String errorMessage) {
    }
}
