/*
 * Receives the reply to the collect request started by BuyClickListener and posts each outcome as
 * a runnable on the adapter's handler, so toasts and view changes run on that handler's thread.
 * Both error kinds end in the same failure toast; onFinish passes the response code and documents
 * to DownloadSuccessRunnable.
 */
package com.pelvetor.bookshop.adapter;

import app.bookstore.api.Callback2;

import app.model2.CollectionDocument;

import java.util.ArrayList;

public class DownloadListCallback extends Callback2.CollectErrorCallback {
    public final BuyClickListener buyClickListener;

    public DownloadListCallback(BuyClickListener buyClickListener) {
        this.buyClickListener = buyClickListener;
    }

    @Override
    public void onCollectError(final String... msg) {
        buyClickListener.adapter.handler.post(new CollectErrorRunnable(this));
    }

    @Override
    public void onError(String errMsg) {
        buyClickListener.adapter.handler.post(new DownloadErrorRunnable(this));
    }

    @Override
    public void onFinish(final ArrayList<CollectionDocument> documents, final String responseCode) {
        buyClickListener.adapter.handler.post(new DownloadSuccessRunnable(this, responseCode, documents));
    }
}
