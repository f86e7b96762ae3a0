/*
 * Handles connectivity broadcasts. On each CONNECTIVITY_ACTION it recomputes availability, stores
 * it in the shared NetworkStatus.connected flag, then calls every listener in the static list in
 * insertion order. Other actions are ignored.
 */
package com.pelvetor.reader.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import network.NetworkStatus;
import util.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface NetChangeListener{
        void onNetChange(boolean connected);
    }

    public static ArrayList<NetChangeListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkStatus.connected = NetworkUtils.isNetworkAvailable(context);
            if (listeners.size() > 0){
                // Listeners must not add or remove list entries inside onNetChange, because the
                // for-each iterator over the ArrayList would then throw.
                for (NetChangeListener listener : listeners){
                    // Listeners receive the connectivity value stored above.
                    listener.onNetChange(NetworkStatus.connected);
                }
            }
        }
    }
}
