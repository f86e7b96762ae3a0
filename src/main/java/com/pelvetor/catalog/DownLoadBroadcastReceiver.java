/*
 * Records the outcome of downloads reported by TestService broadcasts in two static flags: a value
 * of 404 sets isError and 100 sets isSuccess. Other values leave both flags as they were, and
 * nothing here resets them.
 */
package com.pelvetor.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvetor.service.TestService;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {
	public static boolean isSuccess = false;
	public static boolean isError = false;

	@Override
	public void onReceive(Context context, Intent dnIntent) {
		String action = dnIntent.getAction();
		if (TestService.DOCIN_ACTION_DOWN.equals(action)) {
			String id_intent = "";
			String value_intent = "";
			if(dnIntent != null)
			{
				id_intent = dnIntent.getStringExtra("id");
				String str_intent = id_intent.split("\\|")[1]+id_intent.split("\\|")[2];
				value_intent = Integer.toString(dnIntent.getIntExtra("value", 0));		
				String path_intent = dnIntent.getStringExtra("path");		
				
			}
			// Keeps the id text before the first '|', so "12|a|b" becomes "12".
			int index=Math.max(0, id_intent.indexOf("|"));
			id_intent=id_intent.substring(0,index);
			int intValue=Integer.parseInt(value_intent);			
			if(intValue==404)
			{
				isError=true;				
			}
			else if(intValue==100)
			{
				isSuccess=true;
			}			
		}		
	}
}
