/*
 * Receives the buy request's reply and posts it to the adapter's handler: errors go to
 * PurchaseErrorRunnable and results to PurchaseResultRunnable, both of which dismiss the loading
 * dialog.
 */
package com.pelvetor.bookshop.adapter;

import app.bookstore.api.Callback2;

import app.model3.DocumentResult;

public class PurchaseCallback extends Callback2.InfoCallback {
    public final PurchaseDialogListener dialogListener;

    public PurchaseCallback(PurchaseDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onError(String errMsg) {
        dialogListener.buyClickListener.adapter.handler.post(new PurchaseErrorRunnable(this));
    }

    @Override
    public void onFinish(final DocumentResult result) {
        dialogListener.buyClickListener.adapter.handler.post(new PurchaseResultRunnable(this, result));
    }

}
