/*
 * Relays a broadcast whose action equals downloadCompleteAction to every listener in the static
 * listeners list by calling its onDownloadComplete; broadcasts with other actions are ignored.
 */
package com.pelvetor.newshelf.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PdfPluginReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance, and listeners added from anywhere are
     * notified by whichever instance receives the broadcast.
     */
    public static ArrayList<DownloadCompleteListener> listeners = new ArrayList<PdfPluginReceiver.DownloadCompleteListener>();
    public static String downloadCompleteAction = "PDFPLUGIN_DOWNLOADCOMPLETE_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(downloadCompleteAction)) {
            if (listeners.size() > 0) {
                for (DownloadCompleteListener listener : listeners) {
                    listener.onDownloadComplete();
                }
            }
        }
    }

    public interface DownloadCompleteListener {
        void onDownloadComplete();
    }
}
