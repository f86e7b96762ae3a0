/*
 * Broadcaster whose action is DocinSplitDownloadReceiver's simple class name; the inherited send()
 * fires it with no extras.
 */
package com.pelvetor.broadcast;

import android.content.Context;

public class DocinSplitDownloadBroadcastSender extends DocinBroadcastSender {
    public DocinSplitDownloadBroadcastSender(Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return DocinSplitDownloadReceiver.class.getSimpleName();
    }
}
