/*
 * On each connectivity-change broadcast it stores the new network state on the application, then
 * calls every listener registered in the shared static list.
 */
package com.pelvetor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {

	private static String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";
	public static interface NetChangeListener {
		void onNetChange();
	}
	/**
	 * Shared static registry; listeners are called in list order on each matching broadcast.
	 */
	public static ArrayList<NetChangeListener> listeners = new ArrayList<NetBroadcastReceiver.NetChangeListener>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(connectivityAction)) {
			// The state is stored before any listener runs, so listeners can read
			// DocinApplication.mNetWorkState.
			DocinApplication.mNetWorkState = NetworkUtils.getNetworkState(context);
			if(listeners.size() > 0) {
				for(NetChangeListener listener : listeners) {
					listener.onNetChange();
				}
			}
		}
	}
	
}
