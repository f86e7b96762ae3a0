/*
 * Reacts to the purchase confirmation dialog shown by BuyClickListener: confirming starts the buy
 * request, and cancelling only closes the dialog.
 */
package com.pelvetor.bookshop.adapter;

import android.app.Dialog;

import app.util.VerifyDialogs;

public class PurchaseDialogListener implements VerifyDialogs.DialogButtonListener {
    public final BuyClickListener buyClickListener;

    public PurchaseDialogListener(BuyClickListener buyClickListener) {
        this.buyClickListener = buyClickListener;
    }

    @Override
    public void onOKBtn(Dialog dialog) {
        dialog.dismiss();
        // The loading dialog stays up until PurchaseErrorRunnable or PurchaseResultRunnable
        // dismisses it.
        buyClickListener.adapter.loadingDialog.show();
        buyClickListener.adapter.netWorker.buyDocument(new PurchaseCallback(this), buyClickListener.adapter.controler.userAddress, buyClickListener.document.getDocument_id(), 1, 0);
    }

    @Override
    public void onCancelBtn(Dialog dialog) {
        dialog.dismiss();
    }
}
