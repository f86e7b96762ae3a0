/*
 * Applies a finished collect response on the UI thread. A result of exactly "1" adds the returned
 * documents to the activity and starts its survey step, and any other result redraws the icon from
 * NetworkStatus.collected.
 */
package com.pelvetor.bookstore.fragment.preview;

import com.pelvetor.docinreaderx3.R;

import java.util.ArrayList;

import network.NetworkStatus;

public class CollectResultTask implements Runnable {
    public final CollectCallback callback;
    public final String result;

    /**
     * Raw list as received by CollectCallback.onFinish, passed unchanged to insertBook.
     */
    public final ArrayList documents;

    public CollectResultTask(CollectCallback callback, String result, ArrayList documents) {
        this.callback = callback;
        this.result = result;
        this.documents = documents;
    }

    @Override
    public void run() {
        // The comparison is an exact string match, so values such as " 1" or "01" take the else
        // branch.
        if (result.equals("1")) {
            //收藏成功
            callback.activity.insertBook(callback.context, documents);
            callback.activity.activeSurveyByCollect();
        } else {
            callback.activity.ivCollection
                    .setImageResource(NetworkStatus.collected ? R.drawable.activity_praise_on : R.drawable
                            .activity_praise_off);
        }
    }
}
