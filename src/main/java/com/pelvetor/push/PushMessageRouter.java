/*
 * Opens a screen for a tapped push message. With no recorded last activity it starts the splash
 * screen. Otherwise it starts the home screen, except that type "0" is ignored and type "6" first
 * calls clearActivity on the application. Either way, the message extras are copied into the
 * intent.
 */
package com.pelvetor.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.splash.SplashActivity;
import com.umeng.message.entity.UMessage;

public class PushMessageRouter {
	private Context context;
	private UMessage message;
	
	public PushMessageRouter(Context context, UMessage message) {
		this.context = context;
		this.message = message;
	}
	
	/**
	 * 返回值：true - 未启动新界面，false - 已启动新界面
	 */
	public boolean routePushMessage() {
		boolean result = true;
		
		if(DocinApplication.getInstance().getLastActivity() == null) {
			Intent intent = new Intent(context, SplashActivity.class);
			// NEW_TASK lets startActivity work from a context that may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			
	        for (String key : message.extra.keySet()) {
	            if (key.equals("type")) {
	            	// The type extra becomes an int under PUSH_TYPE; a non-numeric value makes
	            	// parseInt throw NumberFormatException out of this method.
	            	bundle.putInt("PUSH_TYPE", Integer.parseInt(message.extra.get(key)));
	            } else {
	            	bundle.putString(key, message.extra.get(key));
	            }
	        }
	        
	        intent.putExtras(bundle);
			
			context.startActivity(intent);
			result = false;
		} else {
			if("0".equals(message.extra.get("type"))) {
				return result;
			} else if("6".equals(message.extra.get("type"))) {
				DocinApplication.getInstance().clearActivity();
			}
			
			// Example: extras {type: "6", id: "42"} clear the activities and the reader state,
			// then start home with PUSH_TYPE 6 and id "42", returning false.
			DocinApplication.getInstance().clearMMbookreader();
			Intent intent = new Intent(context, DocinHomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Bundle bundle = new Bundle();	// 赋值到Intent中数据传值
			
            for (String key : message.extra.keySet()) {
	            if (key.equals("type")) {
	            	bundle.putInt("PUSH_TYPE", Integer.parseInt(message.extra.get(key)));
	            } else {
	            	bundle.putString(key, message.extra.get(key));
	            }
	        }
	        
	        intent.putExtras(bundle);	// 传值
			
			context.startActivity(intent);
			
			result = false;
		}
		
		return result;
	}

}
