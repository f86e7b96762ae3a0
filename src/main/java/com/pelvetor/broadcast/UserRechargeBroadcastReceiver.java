/*
 * Broadcasts and receives payment outcomes under one action, with the key extra telling them
 * apart: recharge success posts what 210, a monthly purchase posts 211 and a pay success posts
 * 300. Each send helper restricts delivery to this app's package, so only the app's own registered
 * receivers get the intent.
 */
package com.pelvetor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class UserRechargeBroadcastReceiver extends BroadcastReceiver {
    public static String rechargeAction = "com.pelvetor.recharge.action";
    public static String keyExtra = "key";
    /**
     * Optional extra carrying result data; only sendRechargeSuccessWithData sets it.
     */
    public static String extraKey="extra_key";
    public static String rechargeSuccessValue = "user_recharge_success";
    public static String buyMonthSuccessValue = "user_buymonth_success";
    public static String paySuccessValue = "user_pay_success";
    public Handler handler;

    public UserRechargeBroadcastReceiver(Handler hdl) {
        this.handler = hdl;
    }

    public static void sendRechargeSuccessBroadcast(Context context) {
        Intent successIntent = new Intent(rechargeAction);
        successIntent.setPackage(context.getPackageName());
        successIntent.putExtra(keyExtra, rechargeSuccessValue);
        context.sendBroadcast(successIntent);
    }
    /**
     * Builds the same intent as sendRechargeSuccessBroadcast plus the result data, which onReceive
     * moves into message.obj.
     */
    public static void sendRechargeSuccessWithData(Context context,String result_data){
        Intent successIntent = new Intent(rechargeAction);
        successIntent.setPackage(context.getPackageName());
        successIntent.putExtra(keyExtra, rechargeSuccessValue);
        successIntent.putExtra(extraKey, result_data);
        context.sendBroadcast(successIntent);
    }
    public static void sendBuyMonthBroadcast(Context context) {
        Intent successIntent = new Intent(rechargeAction);
        successIntent.setPackage(context.getPackageName());
        successIntent.putExtra(keyExtra, buyMonthSuccessValue);
        context.sendBroadcast(successIntent);
    }

    public static void sendPaySuccessBroadcast(Context context){
        Intent successIntent = new Intent(rechargeAction);
        successIntent.setPackage(context.getPackageName());
        successIntent.putExtra(keyExtra, paySuccessValue);
        context.sendBroadcast(successIntent);
    }

    /**
     * Only the extras are checked, not the action. With no bundle or no key the method returns
     * without a message.
     */
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String value = bundle.getString(keyExtra);
        if (value == null) {
            return;
        }
        if (value.equals(rechargeSuccessValue)) {
            Message message = handler.obtainMessage();
            message.what = 210;
            // obj is left unset when the data is missing or empty, so the handler must allow null.
            // Example: sendRechargeSuccessWithData(ctx, "") gives a 210 message with no obj.
            String result_data=bundle.getString(extraKey);
            if(!TextUtils.isEmpty(result_data)) {
                message.obj=result_data;
            }
            handler.sendMessage(message);
        } else if (value.equals(buyMonthSuccessValue)) {
            Message message = handler.obtainMessage();
            message.what = 211;
            handler.sendMessage(message);
        }
        // This is a separate if rather than another else branch, but the three values differ, so
        // one intent still produces at most one message.
        if (value.equals(paySuccessValue)) {
            Message message = handler.obtainMessage();
            message.what = 300;
            handler.sendMessage(message);
        }
    }
}
