/*
 * Sends and receives a broadcast asking the hosting screen to locate an album, turning it into a
 * handler message with what 310. Sender and receiver agree only through the static action, key and
 * value strings.
 */
package com.pelvetor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import util.Logger2;

public class AlbumLocateBroadcastReceiver extends BroadcastReceiver {
    public static String locateAction = "com.pelvetor.album.locate.action";
    public static String keyExtra = "key";
    public static String locateValue = "album_locate";
    public Handler handler;

    public AlbumLocateBroadcastReceiver(Handler hdl) {
        this.handler = hdl;
    }

    /**
     * Sent with context.sendBroadcast and no package set, so the receiver must be registered for
     * locateAction to see it.
     */
    public static void sendLocateBroadcast(Context context) {
        Intent successIntent = new Intent(locateAction);
        successIntent.putExtra(keyExtra, locateValue);
        context.sendBroadcast(successIntent);
    }

    /**
     * The action is not checked here: any intent reaching this receiver with the key set to
     * locateValue triggers the message. A missing bundle or key returns quietly.
     */
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String value = bundle.getString(keyExtra);
        if (value == null) {
            return;
        }
        if (value.equals(locateValue)) {
            Logger2.log("loginreceiver", "有声小说定位");
            // handler is used without a null check, so the constructor must be given a non-null
            // one.
            Message message = handler.obtainMessage();
            message.what = 310;
            handler.sendMessage(message);
        }
    }
}
