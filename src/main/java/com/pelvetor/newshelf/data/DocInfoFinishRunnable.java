/*
 * Main-thread step that passes the fetched document and the callback's activity to the callback's
 * launcher, doing nothing when no launcher was given.
 */
package com.pelvetor.newshelf.data;

import app.model3.DocumentDetail;

public class DocInfoFinishRunnable implements Runnable {
    public final DocInfoCallback callback;
    public final DocumentDetail document;

    public DocInfoFinishRunnable(DocInfoCallback callback, DocumentDetail detail) {
        super();
        this.callback = callback;
        document = detail;
    }

    @Override
    public void run() {
        if (callback.launcher != null) {
            callback.launcher.launch(callback.activity, document);
        }
    }
}
