/*
 * Turns payment-result broadcasts into Handler messages. Each intent carries one of three values
 * under the "key" extra. onReceive maps them to message codes 210, 211 and 300 on the handler
 * given at construction. The static helpers build matching intents with the shared action.
 */
package com.pelvetor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class UserRechrgeBroadcastReceiver extends BroadcastReceiver {
	static public String action = "com.pelvetor.recharge.action";
	static public String extraKey = "key";
	static public String rechargeSuccess = "user_recharge_success";
	static public String buyMonthSuccess = "user_buymonth_success";
	static public String paySuccess = "user_pay_success";
	
	private Handler handler;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without extras, or with a missing or unknown key value, are ignored.
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		String key = bundle.getString(extraKey);
		if (key != null) {
			if (key.equals(rechargeSuccess)) {
				// The message is delivered on the handler's thread, so listeners react there and
				// not inside onReceive.
				Message msg = handler.obtainMessage();
				msg.what = 210;
				handler.sendMessage(msg);
			} else if (key.equals(buyMonthSuccess)) {
				Message msg = handler.obtainMessage();
				msg.what = 211;
				handler.sendMessage(msg);
			}
			// Although this is a separate if, the three key values differ, so one intent yields at
			// most one message.
			if (key.equals(paySuccess)) {
				Message msg = handler.obtainMessage();
				msg.what = 300;
				handler.sendMessage(msg);
			}		
		}
		
		
		
	}
	
	//通过handle来进行中转通知和分发
  	public UserRechrgeBroadcastReceiver(Handler handler){
  		this.handler=handler;
  	}
	
	/**
	 * Each helper sets one of the recognised key values, so a receiving instance maps it to 210,
	 * 211 or 300 respectively.
	 */
	public static void sendRechargeBroadcast(Context context) {
    	Intent intent = new Intent(action);
		intent.putExtra(extraKey, rechargeSuccess);
		context.sendBroadcast(intent);
	}
	
	public static void sendBuyMonthBroadcast(Context context) {
    	Intent intent = new Intent(action);
		intent.putExtra(extraKey, buyMonthSuccess);
		context.sendBroadcast(intent);
	}
	
	public static void sendPaySuccessBroadcast(Context context) {
    	Intent intent = new Intent(action);
		intent.putExtra(extraKey, paySuccess);
		context.sendBroadcast(intent);
	}
}
