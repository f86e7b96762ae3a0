/*
 * Maps purchase broadcasts to handler messages: the purchase success value becomes what 272 and
 * the download notify value becomes what 273. sendDownloadNotify posts through the application's
 * LocalBroadcastManager, so the receiver must be registered with that manager to get it.
 */
package com.pelvetor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

public class DocumentPurchaseReceiver extends BroadcastReceiver {
    public static String purchaseAction = "com.pelvetor.document.purchase.action";
    public static String keyExtra = "key";
    public static String purchaseSuccessValue = "document_purchase_success";
    public static String downloadNotifyValue = "document_download_notify";
    public Handler handler;

    public DocumentPurchaseReceiver(Handler hdl) {
        this.handler = hdl;
    }

    /**
     * A local broadcast is delivered only inside this app's process.
     */
    public static void sendDownloadNotify() {
        Intent successIntent = new Intent(purchaseAction);
        successIntent.putExtra(keyExtra, downloadNotifyValue);
        DocinApplication.getInstance().getLocalBroadcastManager().sendBroadcast(successIntent);
    }

    /**
     * This receiver also checks the action. An intent with no extras, another action or an empty
     * key value returns before any message is obtained.
     */
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String action = intent.getAction();
        if (!purchaseAction.equals(action)) {
            return;
        }
        String value = bundle.getString(keyExtra);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        Message message = handler.obtainMessage();
        if (value.equals(purchaseSuccessValue)) {
            message.what = 272;
        } else if (value.equals(downloadNotifyValue)) {
            message.what = 273;
        }
        handler.sendMessage(message);
    }
}
