/*
 * Ends a failed buy request on the handler's thread by dismissing the loading dialog shown in
 * PurchaseDialogListener.onOKBtn and showing a failure toast.
 */
package com.pelvetor.bookshop.adapter;

import util.ToastUtil;

public class PurchaseErrorRunnable implements Runnable {
    public final PurchaseCallback callback;

    public PurchaseErrorRunnable(PurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialogListener.buyClickListener.adapter.loadingDialog.dismiss();
        ToastUtil.show("购买失败");
    }
}
