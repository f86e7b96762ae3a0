/*
 * Redraws the collection icon on the UI thread after a collect error, using
 * NetworkStatus.collected: the on image when true and the off image when false.
 */
package com.pelvetor.bookstore.fragment.preview;

import com.pelvetor.docinreaderx3.R;

import network.NetworkStatus;

public class CollectErrorTask implements Runnable {
    public final CollectCallback callback;

    public CollectErrorTask(CollectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.ivCollection
                .setImageResource(NetworkStatus.collected ? R.drawable.activity_praise_on : R.drawable
                        .activity_praise_off);
    }
}
