/*
 * Applies a purchase result on the adapter's handler thread. It always dismisses the loading
 * dialog. Only when the result and its document are present does it act on the status: success and
 * already-bought mark the document paid and collected and relabel the button, insufficient balance
 * opens the recharge screen, and failure only shows a toast.
 */
package com.pelvetor.bookshop.adapter;

import android.app.Activity;
import android.content.Intent;

import app.common.util.ActivityTransition;

import app.model3.DocumentDetail.DocumentState;

import app.model3.DocumentResult;

import app.statistics.StatsConfig;

import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;

import util.ToastUtil;

public class PurchaseResultRunnable implements Runnable {
    public final PurchaseCallback callback;
    public final DocumentResult result;

    public PurchaseResultRunnable(PurchaseCallback callback, DocumentResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Dismissed before the null check, so a null result still closes the dialog but shows no
        // toast.
        callback.dialogListener.buyClickListener.adapter.loadingDialog.dismiss();
        if (result != null && result.getDocument() != null) {
            // Status values other than 0 to 3 change nothing beyond the dismissed dialog.
            switch (result.getStatus()) {
                case 0: //购买成功
                    ToastUtil.show("购买成功");
                    // With pay set, the next tap on the button takes BuyClickListener's download
                    // branch instead of asking to buy again.
                    callback.dialogListener.buyClickListener.document.setPay(true);

                    callback.dialogListener.buyClickListener.document.real_document_id = result.getDocument().real_document_id;
                    callback.dialogListener.buyClickListener.document.invoice_id = result.getDocument().invoice_id;

                    callback.dialogListener.buyClickListener.document.documentState = DocumentState.COLLECTIONED;
                    callback.dialogListener.buyClickListener.holder.action.setText("下载");
                    UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(callback.dialogListener.buyClickListener.adapter.mContext);
                    break;
                case 1: //购买失败
                    ToastUtil.show("购买失败，请重新购买");
                    break;
                case 2: //余额不足,请先充值
                    ToastUtil.show("余额不足,请先充值");
                    ActivityTransition.startActivityAnimated(new Intent(callback.dialogListener.buyClickListener.adapter.mContext, RechargeListActivity.class), (Activity) callback.dialogListener.buyClickListener.adapter.mContext);
                    StatsConfig.pageSource = StatsConfig.PageSource.PDocumentKitDetail;
                    break;
                case 3: //已购买过此文档
                    ToastUtil.show("已购买过此文档");
                    // Unlike status 0, this case copies neither the real document id nor the
                    // invoice id and sends no recharge broadcast.
                    callback.dialogListener.buyClickListener.document.setPay(true);
                    callback.dialogListener.buyClickListener.document.documentState = DocumentState.COLLECTIONED;
                    callback.dialogListener.buyClickListener.holder.action.setText("下载");
                    break;
            }
        }
    }
}
