/*
 * Opens the purchase download dialog on the UI thread, reading the profile and extra strings from
 * its ProductListCallback after the product list has been stored.
 */
package com.pelvetor.bookstore.fragment.preview;

public class PurchaseDialogTask implements Runnable {
    public final ProductListCallback callback;

    public PurchaseDialogTask(ProductListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.loadPurchaseDownloadDialog(callback.userProfile, callback.extraB, true, callback.extraC,
                callback.extraD, callback.extraE, callback.extraF);
    }
}
