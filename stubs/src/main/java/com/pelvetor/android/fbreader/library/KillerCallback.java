package com.pelvetor.android.fbreader.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* Stand-in for the FBReader/ZLibrary text engine, which is not rebuilt here: the reader pings it on resume; the engine's library screen it closed is not here, so it does nothing. */
public class KillerCallback extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
