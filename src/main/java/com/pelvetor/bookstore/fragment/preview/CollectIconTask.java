/*
 * Runs on the UI thread after a general request error and redraws the collection icon from
 * NetworkStatus.collected, the same rule the other failure paths use.
 */
package com.pelvetor.bookstore.fragment.preview;

import com.pelvetor.docinreaderx3.R;

import network.NetworkStatus;

public class CollectIconTask implements Runnable {
    public final CollectCallback callback;

    public CollectIconTask(CollectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.ivCollection
                .setImageResource(NetworkStatus.collected ? R.drawable.activity_praise_on : R.drawable
                        .activity_praise_off);
    }
}
