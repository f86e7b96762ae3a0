/*
 * Receives the outcome of a collect request and hands each outcome to the UI thread as a small
 * Runnable, because the icon and activity calls must run there. The tasks read the activity and
 * context back through this callback, and they read the shared NetworkStatus.collected flag.
 */
package com.pelvetor.bookstore.fragment.preview;

import android.content.Context;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model2.CollectionDocument;
import util.AppContext;

public class CollectCallback extends Callback2.CollectErrorCallback {
    public final PreViewActivity activity;
    public final Context context;

    public CollectCallback(PreViewActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onError(String errorMsg) {


        AppContext.runOnUiThread(new CollectIconTask(this));
    }

    @Override
    public void onFinish(ArrayList<CollectionDocument> data, String result) {


        // The raw result string is passed on unchanged, and CollectResultTask treats only "1" as
        // success.
        AppContext.runOnUiThread(new CollectResultTask(this, result, data));
    }

    @Override
    public void onCollectError(String... params) {


        AppContext.runOnUiThread(new CollectErrorTask(this));
    }
}
