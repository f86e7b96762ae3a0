package com.pelvetor.broadcast;

import android.content.Context;
import android.content.Intent;

import util.AppContext;

/**
 * App-wide broadcasts of the network layer, sent to this app only: the re-login prompt
 * (PopLoginDialogReceiver) when the server rejects the session or the user name, a change of the
 * cloud shelf, and a failed connection.
 */
public class BroadcastManager {

    /** PopLoginDialogReceiver.loginDialogAction. */
    public static final String ACTION_LOGIN_DIALOG = "com.pelvetor.login.dialog";
    public static final String ACTION_SHELF_CHANGED = "com.pelvetor.shelf.changed";
    public static final String ACTION_CONNECT_ERROR = "com.pelvetor.network.error";

    private static final BroadcastManager INSTANCE = new BroadcastManager();

    public static BroadcastManager getInstance() {
        return INSTANCE;
    }

    private void send(String action) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The session is no longer valid (server results 1003 / 1006): ask the user to log in. */
    public void sendBroadcast() {
        send(ACTION_LOGIN_DIALOG);
    }

    public void notifyUserNameError() {
        send(ACTION_LOGIN_DIALOG);
    }

    public void notifyChanged() {
        send(ACTION_SHELF_CHANGED);
    }

    public void notifyConnectError() {
        send(ACTION_CONNECT_ERROR);
    }

    public void sendErrorBroadcast() {
        send(ACTION_CONNECT_ERROR);
    }
}
